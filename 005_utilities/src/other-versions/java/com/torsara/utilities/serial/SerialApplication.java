package com.torsara.utilities.serial;

import android.app.Application;
import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Application that holds a single serial port, opened on the first
 * /dev/ttyUSB device found.
 */

public class SerialApplication extends Application
{
	private SerialPort mSerialPort = null;
	static final int baudrate = 9600;
	private String path = null;

	/**
	 * Opens the serial port on first use and returns it.
	 * @throws SecurityException
	 * @throws IOException
	 * @throws InvalidParameterException
	 * @return The serial port
	 */
	public SerialPort getSerialPort()
			throws SecurityException, IOException, InvalidParameterException
	{
		// The port is opened once and reused. After closeSerialPort, the path is searched again on
		// the next call.
		if (mSerialPort == null)
		{
			this.path = getSerialPath();
			this.mSerialPort = new SerialPort(new File(this.path), baudrate, 0);
		}
		return mSerialPort;
	}

	/**
	 * Closes the serial port if it is open.
	 */
	public void closeSerialPort()
	{
		if (mSerialPort != null)
		{
			mSerialPort.close();
			// Clearing the field lets getSerialPort open a new port.
			mSerialPort = null;
		}
	}

	/**
	 * This method is used to get the usb device based on path string
	 * @return The path of the first /dev/ttyUSB0-9 device that exists, or an empty string
	 */
	private String getSerialPath()
	{
		String result = "";
		String USBPath = "/dev/ttyUSB";
		File f;
		
		// Checks /dev/ttyUSB0 through /dev/ttyUSB9 in order and takes the first that exists, so
		// the lowest number wins when several are present.
		for (int i = 0; i < 10; i++)
		{
			f = new File(USBPath + i);
			if(f.exists())
			{
				Log.d("getSerialPath()", "Found /dev/ttyUSB device");
				result = USBPath + i;
				return result;
			}
		}
		Log.d("getSerialPath()", "Cannot find /dev/ttyUSB device");
		return result;
	}
}
