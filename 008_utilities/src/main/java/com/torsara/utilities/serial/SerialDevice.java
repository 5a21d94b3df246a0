/*
 * Bundles one opened serial port with its index, its input and output streams, and the reader
 * thread that consumes the input. The streams are fetched once at construction. cleanup closes the
 * port, then both streams, then interrupts the reader, so setReadThread must have been called
 * first.
 */
package com.torsara.utilities.serial;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialDevice {
		
		private int _device;
		private SerialPort _serialPort;
		private InputStream _inputStream;
		private OutputStream _outputStream;
		private SerialService.ReadThread _readThread;
		
		public SerialDevice(int device, SerialPort serialPort) {
			_device = device;
			_serialPort = serialPort;
			_inputStream = _serialPort.getInputStream();
			_outputStream =  _serialPort.getOutputStream();
		}
		
		public void cleanup() {
			if(_serialPort != null) {
				_serialPort.close();
				_serialPort = null;
			}
			_serialPort = null;
			// Close failures are ignored so that the other stream still gets closed and the reader
			// is still interrupted.
			try {
				_inputStream.close();
			} catch(IOException e) {
			
			}
			try {
				_outputStream.close();
			} catch(IOException e) {
			
			}
			_readThread.interrupt();
		}
		
		public int getDevice() {
			return _device;
		}
		
		public SerialPort getSerialPort() {
			return _serialPort;
		}
		
		public void setSerialPort(SerialPort serialPort) {
			_serialPort = serialPort;
		}
		
		public InputStream getInputStream() {
			return _inputStream;
		}
		
		public OutputStream getOutputStream() {
			return _outputStream;
		}

		public void setReadThread(SerialService.ReadThread readThread) {
			_readThread = readThread;
			
		}

		public SerialService.ReadThread getReadThread() {
			return _readThread;
		}

	
}
