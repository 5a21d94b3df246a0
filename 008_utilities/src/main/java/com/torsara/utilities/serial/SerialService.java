/*
 * Runs serial reading for an Android service. startUp opens ports through the SerialApplication
 * and starts one ReadThread per port, and each thread passes received bytes, with its device
 * index, to the subclass's onDataReceived. onCreate must run before startUp, because it sets
 * mApplication. One lock guards the device list and is shared by startUp and both end methods; end
 * stops every device, and onDestroy calls it.
 */
package com.torsara.utilities.serial;

import android.app.Service;

import com.torsara.utilities.AppSettings;
import com.torsara.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public abstract class SerialService extends Service {
	
	protected class ReadThread extends Thread {
		
		
		private InputStream _inputStream;
		private int _device;

		public ReadThread(InputStream inputStream, int device) {
			_inputStream = inputStream;
			_device = device;
		}

		@Override
		public void run() {
			super.run();
			// Interruption is checked only before each read, so a thread stops once its pending
			// read returns.
			while (!isInterrupted()) {
				int size;
				try {
					// A fresh 64-byte buffer on each pass lets onDataReceived keep the array; only
					// the first size bytes are valid.
					byte[] buffer = new byte[64];
					if (_inputStream == null)
						return;
					size = _inputStream.read(buffer);
					if (size < 0)
						return;
					if (size > 0) {
						onDataReceived(_device, buffer, size);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	
	protected List<SerialDevice> _serialDeviceArray;
	protected SerialApplication mApplication;
	protected Utilities utilities;
	private Object _lock;
	
	public SerialService() {
		_serialDeviceArray = new ArrayList<SerialDevice>();
		_lock = new Object();
	}

	protected void startUp(int baudrate, int numberOfDevices) throws InvalidParameterException, SecurityException, IOException {
		synchronized(_lock) {
			// Only the missing devices are opened: with 2 open and numberOfDevices 5, indices 2, 3
			// and 4 are added; with 5 or more open, nothing is added.
			int totalNumber = numberOfDevices - _serialDeviceArray.size();
			int currentPosition = _serialDeviceArray.size();
			for(int i = 0; i < totalNumber; i++) {
				SerialDevice serialDevice = new SerialDevice(currentPosition + i, mApplication.getSerialPort(baudrate));
				ReadThread readThread = new ReadThread(serialDevice.getInputStream(), currentPosition + i);
				serialDevice.setReadThread(readThread);
				readThread.start();
				_serialDeviceArray.add(serialDevice);
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		utilities = new Utilities(this);
        Utilities.updateVersionDatabase();
        AppSettings.loadProperties(this);
		// The cast fails unless the app's Application class is SerialApplication.
		mApplication = (SerialApplication) getApplication();
	}
	
	protected abstract void onDataReceived(int device, byte[] buffer, int size);
	
	@Override
	public void onDestroy() {
		end();
		super.onDestroy();
	}
	
	public void end() {
		synchronized(_lock) {
			for(SerialDevice serialDevice : _serialDeviceArray) {
				// Release the path before cleanup() drops the serial port.
				mApplication.clean(serialDevice.getSerialPort().getPath());
				serialDevice.cleanup();
			}
			_serialDeviceArray.clear();
		}
	}

	public void end(SerialDevice currentDevice) {
		synchronized(_lock) {
			if(_serialDeviceArray.contains(currentDevice)) {
				mApplication.clean(currentDevice.getSerialPort().getPath());
				currentDevice.cleanup();
				_serialDeviceArray.remove(currentDevice);
			}
		}
	}
}
