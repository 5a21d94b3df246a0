package com.torsara.utilities;

import com.stericson.RootTools.execution.Command;

import java.util.concurrent.CountDownLatch;

public class GetPackageIdCommand extends Command {
	private boolean _isSuccess;
	private String _errorMessage;
	private String _result;
	/**
	 * Released once by either commandTerminated or commandCompleted, which unblocks
	 * waitForCompletion.
	 */
	private final CountDownLatch _latch = new CountDownLatch(1);
	private final String _packageName;
	
	public GetPackageIdCommand(String packageName)
	{
		// Single-quote the name so the shell treats it as one literal argument
		super(0, new String[]{ "ps | grep '" + String.valueOf(packageName).replace("'", "'\\''") + "'" });
		_packageName = packageName;
	}
 
	@Override
	public void commandOutput(int id, String line)
	{
		// the second column of the ps output is the process id, the last one the process name
		String temp[] = line.split("\\s+");
		// The last column must match exactly, so grep hits on longer names or other columns are
		// ignored.
		if (temp.length > 1 && temp[temp.length - 1].equals(_packageName))
			_result = temp[1];
	}
 
	@Override
	public void commandTerminated(int id, String errorMessage) 
	{
		_isSuccess = false;
		_errorMessage = errorMessage;
		_latch.countDown();
	}
 
	@Override
	public void commandCompleted(int id, int exitCode) 
	{
		// A zero exit code with no matching line still counts as failure.
		_isSuccess = _result != null;
		_latch.countDown();
	}
 
	public boolean waitForCompletion()
	{
		try
		{
			_latch.await();
		}
		catch(Exception e)
		{
			// Interrupted before the command finished, so the result fields may be unset.
			return false;
		}
		return true;
	}
	
	public boolean isSuccess()
	{
		return _isSuccess;
	}
	
	public String getErrorMessage()
	{
		return _errorMessage;
	}
	
	public String getResult()
	{
		return _result;
	}
}
