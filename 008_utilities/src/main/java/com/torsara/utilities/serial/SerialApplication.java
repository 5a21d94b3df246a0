/*
 * Hands out serial ports on /dev/ttyUSB0 to /dev/ttyUSB9 and tracks which paths are open, so no
 * caller receives a path another caller holds until clean releases it. getSerialPort picks a free
 * path, opens it and records it, all under one lock, and clean removes the record.
 */
package com.torsara.utilities.serial;

import android.app.Application;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SerialApplication extends Application {


	private List<String> _activeConnections;
	private Object _lock;

	public SerialApplication() {
		_activeConnections = new ArrayList<String>();
		_lock = new Object();

	}

	public SerialPort getSerialPort(int baudrate) throws SecurityException,
			IOException, InvalidParameterException {
		SerialPort serialPort;
		// Choosing and recording the path under one lock keeps two concurrent callers from getting
		// the same device.
		synchronized (_lock) {
			String path = getSerialPath();
			serialPort = new SerialPort(new File(path), baudrate, 0);
			_activeConnections.add(path);
		}
		return serialPort;

	}

	public void clean(String path) {
		synchronized (_lock) {

			_activeConnections.remove(path);
		}
	}

	// First existing /dev/ttyUSB0..9 not already in use, or "" if none.
	private String getSerialPath() {
		String root = "/dev/ttyUSB";
		String target = "";
		for (int i = 0; i < 10; i++) {
			target = root + i;
			File serialFile = new File(target);

			if (serialFile.exists() && !_activeConnections.contains(target))
				return target;
		}

		return "";
	}
}
