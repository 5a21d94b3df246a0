/*
 * Makes the device node world read/writable with a root chmod, opens it through native code at the
 * given baud rate and flags, and wraps the returned descriptor in an input and an output stream.
 * The constructor's order matters: chmod, then native open, then streams. The native close()
 * reaches the descriptor through mFd.
 */
package android_serialport_api;

import android.util.Log;

import com.torsara.utilities.commands.RootCommand;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private static final String TAG = "SerialPort";

	/*
	 * Do not remove or rename the field mFd: it is used by native method close();
	 */
	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;
	private String _path;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {

		// The absolute path is used for the chmod and the native open, and is returned by getPath.
		this._path = device.getAbsolutePath();

		String command = "chmod 666 " + device.getAbsolutePath();
		try {
		    // wait for the chmod: the native open below needs its rights
		    new RootCommand(0, command) {
		        @Override
		        public void onOutput(String line) {
		        }
		    }.execute();
		} catch (Exception e) {
		    // Any failure of the root command is reported as a SecurityException that carries no
		    // message or cause.
		    throw new SecurityException();
		}

		// A null descriptor from the native open means the device could not be opened.
		mFd = open(_path, baudrate, flags);

		if (mFd == null) {
			Log.e(TAG, "native open returns null");
			throw new IOException();
		}

		// Both streams share the one descriptor, so reads and writes go to the same device.
		this.mFileInputStream = new FileInputStream(mFd);
		this.mFileOutputStream = new FileOutputStream(mFd);
	}


	public InputStream getInputStream() {return mFileInputStream;}


	public OutputStream getOutputStream() {return mFileOutputStream;}

	public String getPath() {
		return _path;
	}
	
	private native static FileDescriptor open(String path, int baudrate, int flags);
	public native void close();
	static {
		// This runs once when the class initializes, before any native open or close can be
		// called.
		System.loadLibrary("serial_port");
	}
}
