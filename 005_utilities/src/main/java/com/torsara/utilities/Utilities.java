/*
 * Static hub for device and deployment info. Building an instance stores the Context and system
 * services in static fields, then blocks while a background thread reads deployment values from a
 * content provider and from a root-shell command. Static getters then expose those values along
 * with Wi-Fi, memory, CPU and storage figures. Other helpers log through switchable flags, record
 * the app version in a provider, repeat broadcasts and probe connectivity. Many static methods
 * read fields that the constructor sets, so an instance should exist before they are called.
 */
package com.torsara.utilities;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.torsara.utilities.commands.GetCIdCommand;
import com.torsara.utilities.commands.GetPackageIdCommand;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class Utilities 
{

	/**
	 * Shared by all instances, and each construction overwrites it. updateVersionDatabase,
	 * setEduInfo and sendAliveHeartbeat read it.
	 */
	private static  Context context;

	/**
	 * Set only by the setup thread and null until then. A later lookup that finds nothing leaves
	 * earlier values in place.
	 */
	private static String 
			eduId, eduToken, eduName, tvSet, eduEnvironment, 
			sdId, timeZone;
	

	private static final DateTimeFormatter fmt =  ISODateTimeFormat.dateTimeNoMillis();	
	/**
	 * Per-instance latch with a count of 1, released by the setup thread so the constructor can
	 * wait on it.
	 */
	private CountDownLatch countDownLatch;
	private static WifiManager wifiManager;
	private static ActivityManager activityManager;
	
	/**
	 * Error and info logging start on and debug starts off. logE, logD and logI check these flags.
	 */
	private static boolean 
		logError = true,
		logDebug = false,
		logInfo = true;
	
	public Utilities(Context context) 
	{		
		Utilities.context = context;
		countDownLatch = new CountDownLatch(1);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		runSetup();
		try 
		{
			// Blocks until runSetup's thread finishes both lookups. An interrupt only prints the
			// trace, so construction can return with the fields unset.
			countDownLatch.await();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Runs on its own thread so the caller does not wait. It reads the static context, so an
	 * instance must exist first. Any exception is only logged.
	 */
	public static void updateVersionDatabase()
	{
		Log.i("Utilities", "Attempting to add to version database.");
		Thread dbUpdateThread = new Thread(new Runnable()
		{
			public void run() 
			{
				try
				{
					ContentValues values = new ContentValues();
					Uri appUri = Uri.parse("content://com.torsara.apps");

					values.put("APPLICATION", context.getPackageName());
					values.put("VERSION", context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode);
					values.put("TIME", fmt.print(new DateTime()));
					Cursor cur = context.getContentResolver().query(appUri, null, "APPLICATION='" + context.getPackageName()+"'", null, null);

					// If one or more rows already exist for this package, they are all updated.
					// Otherwise a single new row is inserted.
					if(cur.getCount() > 0)
					{	
						Log.i("Utilities", "Found " + context.getPackageName() + " in database, updating now.");
						context.getContentResolver().update(appUri, values, "APPLICATION='" + context.getPackageName()+"'", null);
					}
					else
					{
						Log.i("Utilities", "Could not find " +  context.getPackageName() + " in database, inserting now.");
						context.getContentResolver().insert(appUri, values);
					}
					cur.close();
					Log.i("Utilities", "Successfully added current version of " + context.getPackageName() + " to the database.");
				} 
				catch (Exception e)
				{
					Log.e("Utilities", "Error: " + e);
				}
			}
		});
		dbUpdateThread.start();
	}


	/**
	 * Reads only the first row. A null or empty cursor leaves every field unchanged.
	 */
	private static void setEduInfo()
	{
		Log.i("Utilities", "Setting Edu info.");		
		try 
		{
			Uri eduUri = Uri.parse("content://com.torsara.edusetup");
			Cursor cur = context.getContentResolver().query(eduUri, null, null, null, null);
			if ( cur != null && cur.moveToFirst() )
			{
				eduId = cur.getString(cur.getColumnIndex("EDU_ID"));
				eduToken = cur.getString(cur.getColumnIndex("EDU_TOKEN"));
				eduName = cur.getString(cur.getColumnIndex("EDU_NAME"));
				tvSet = cur.getString(cur.getColumnIndex("TV_SET"));
				eduEnvironment = cur.getString(cur.getColumnIndex("ENVIRONMENT"));
				// TIME_ZONE is optional: getColumnIndex returns -1 when the column is absent, so
				// timeZone is then left as it was.
				if (cur.getColumnIndex("TIME_ZONE") != -1)
				{
					timeZone = cur.getString(cur.getColumnIndex("TIME_ZONE"));
				}
				cur.close();
			}
		} 
		catch (Exception e)
		{
			Log.e("Utilities", "There was an exception in getting EDU info. " + e);
		}
	}
	
	/**
	 * Waits for the root-shell command to finish. On failure it logs the error at info level, or
	 * "Unknown error." when there is none, and leaves sdId unchanged.
	 */
	private void setSDID()
	{
		String errorMessage;
		String methodName = "[Method: getCId]";
        try
        {
			GetCIdCommand command = new GetCIdCommand();
			RootTools.getShell(true).add(command);
			command.waitForCompletion();
			if ( !command.isSuccess() )
			{
				errorMessage = command.getErrorMessage();
				if ( errorMessage == null ) errorMessage = "Unknown error.";
				Log.i("Utilities", methodName + errorMessage);
			}
			else
			{
				sdId = command.getResult();
			}

		} 
        catch (Exception e) 
        {
			Log.i("Utilities", methodName +  e);
		}		
	}
	
	public static String getEduId()
	{
		return eduId;
	}

	public static String getEduToken() 
	{
		return eduToken;
	}

	public static String getEduName() 
	{
		return eduName;
	}

	public static String getTvSet()
	{
		return tvSet;
	}

	public static String getEduEnvironment() 
	{
		return eduEnvironment;
	}
	
	public static String getSdId() 
	{
		return sdId;
	}
	
	public static String getTimeZone() 
	{
		return timeZone;
	}
	
	/**
	 * Until an instance exists, wifiManager is null and a fixed fallback is returned: "No network"
	 * here and in getMac, 0 in getRssi and null in getIpAddress.
	 */
	public static String getSsid()
	{
		if ( wifiManager != null )
		{
			return wifiManager.getConnectionInfo().getSSID();
		}
		return "No network";	
	}
	
	public static long getRssi()
	{
		if ( wifiManager != null )
		{
			return wifiManager.getConnectionInfo().getRssi();
		}
		return 0;	
	}
	
	@SuppressWarnings("deprecation")
	public static String getIpAddress()
	{
		if ( wifiManager != null )
		{
			return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());   
		}   
		return null;  
	}
	
	public static String getMac()
	{
		if ( wifiManager != null )
		{
			return wifiManager.getConnectionInfo().getMacAddress();
		}
		return "No network";	
	}
		
	/**
	 * Call to get the current available memory in the 
	 * system.  Return value is in kB
	 */
	public static long getAndroidAvailableMemory()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return (mi.availMem / 1024);
	}
	
	
	/**
	 * Skips the first line of /proc/meminfo and keeps only the digits and dots of the second, so a
	 * line such as "MemFree: 123456 kB" gives 123456. If the read fails, available stays "" and
	 * parseLong throws NumberFormatException.
	 */
	public static long getLinuxAvailableMemory()
	{
		RandomAccessFile reader = null;
		String available = "";
		try 
		{
			reader = new RandomAccessFile("/proc/meminfo", "r");
			reader.readLine();
			String[] tokens = reader.readLine().split(":");
			available = tokens[1].trim();
			available = available.replaceAll("[^\\d.]", "");
			reader.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return Long.parseLong(available);  
	}	
	
	/**
	 * Parses the first line the same way, so "MemTotal: 2048000 kB" gives 2048000.
	 */
	public static long getLinuxTotalMemory()
	{
		RandomAccessFile reader = null;
		String total = "";
		try
		{
			reader = new RandomAccessFile("/proc/meminfo", "r");
			String[] tokens = reader.readLine().split(":");
			total = tokens[1].trim();
			total = total.replaceAll("[^\\d.]", "");
			reader.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return Long.parseLong(total);
		
	}


	/**
	 * Samples the aggregate cpu line twice, 360 ms apart. The two spaces after "cpu" leave
	 * tokens[1] empty, so tokens[2..8] are user, nice, system, idle, iowait, irq and softirq. Busy
	 * time is the sum of all of these except idle (tokens[5]).
	 */
	public static float getCpuUsage() 
	{
		float cpuUsage = 0f;
		try 
		{
			RandomAccessFile reader =
					new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			String[] tokens = load.split(" ");
			long idle1 = Long.parseLong(tokens[5]);
			long cpu1 = Long.parseLong(tokens[2]) + Long.parseLong(tokens[3])
					+ Long.parseLong(tokens[4]) + Long.parseLong(tokens[6])
					+ Long.parseLong(tokens[7]) + Long.parseLong(tokens[8]);

			try 
			{
				Thread.sleep(360);
			} 
			catch (Exception e) {
			}

			reader.seek(0);
			load = reader.readLine();
			reader.close();
			tokens = load.split(" ");
			long idle2 = Long.parseLong(tokens[5]);
			long cpu2 = Long.parseLong(tokens[2]) + Long.parseLong(tokens[3])
					+ Long.parseLong(tokens[4]) + Long.parseLong(tokens[6])
					+ Long.parseLong(tokens[7]) + Long.parseLong(tokens[8]);

			// Busy ticks divided by all ticks in the interval. For example, busy 1000→1090 and
			// idle 3000→3270 give 90 / 360 = 0.25. An IOException leaves the result at 0.
			cpuUsage = (float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
		} 
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return cpuUsage;
	}
	
	public static boolean externalMemoryAvailable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Multiplies free blocks by the block size and divides by 1024 to give kB. For example,
	 * 1,000,000 blocks of 4096 bytes give 4,000,000.
	 */
	public static long getAvailableInternalStorageSize()
	{
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		@SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize();
		@SuppressWarnings("deprecation")
		long availableBlocks = stat.getAvailableBlocks();
		return (availableBlocks * blockSize) / 1024;
	}
	
	public static long getTotalInternalStorageSize()
	{
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		@SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize();
		@SuppressWarnings("deprecation")
		long totalBlocks = stat.getBlockCount();
		return (totalBlocks * blockSize) / 1024;
	}

	public static long getAvailableExternalStorageSize() 
	{
		// Returns 0 unless the storage is mounted read-write, since a read-only state does not
		// equal MEDIA_MOUNTED.
		if ( externalMemoryAvailable() )
		{
			File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath());
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getAvailableBlocks();
			return (availableBlocks * blockSize) / 1024;
		}
		else
		{
			return 0;
		}
	}

	public static long getTotalExternalStorageSize() 
	{
		if ( externalMemoryAvailable() )
		{
			File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath());
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long totalBlocks = stat.getBlockCount();
			return (totalBlocks * blockSize) / 1024;
		}
		else
		{
			return 0;
		}
	}
	
	public static void enableAllLogs()
	{
		logDebug = true;
		logError = true;
		logInfo = true;
	}
	
	/**
	 * Also silences errors, which are on by default.
	 */
	public static void disableAllLogs()
	{
		logDebug = false;
		logError = false;
		logInfo = false;
	}
	
	public static void enableDebugLogs()
	{
		logDebug = true;
	}
	
	public static void disableDebugLogs()
	{
		logDebug = false;
	}
	
	public static void enableInfoLogs()
	{
		logInfo = true;
	}
	
	public static void disableInfoLogs()
	{
		logInfo = false;
	}
	
	public static void enableErrorLogs()
	{
		logError = true;
	}
	
	public static void disableErrorLogs()
	{
		logError = false;
	}
	
	/**
	 * Passes the message to android.util.Log only when the matching flag is set, as do logD and
	 * logI.
	 */
	public static void logE(String tag, String msg)
	{
		if ( logError )
		{
			Log.e(tag, msg);
		}
	}
	
	public static void logD(String tag, String msg)
	{
		if ( logDebug )
		{
			Log.d(tag, msg);
		}
	}
	
	public static void logI(String tag, String msg)
	{
		if ( logInfo )
		{
			Log.i(tag, msg);
		}
	}
	
	/**
	 * Broadcasts the intent at once and then every 1000 ms on a new Timer thread. The Timer is not
	 * returned, so the caller cannot stop it.
	 */
	public static void sendAliveHeartbeat(final Intent intent)
	{
		final Timer heartBeatTimer = new Timer();
		heartBeatTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				context.sendBroadcast(intent);
			}
		}, 0, 1000);
	}
	
	/**
	 * Returns the command's result, or null when the command fails or throws. Errors are logged at
	 * info level, prefixed with the package name.
	 */
	public static String getPackageId(String packagename)
	{
		String errorMessage;
		String packageId = null;
		String methodName = String.format("[Method: getPackageId(%s)] ", packagename);
        try
        {
			GetPackageIdCommand command = new GetPackageIdCommand(packagename);
			RootTools.getShell(true).add(command);
			command.waitForCompletion();
			if ( !command.isSuccess() )
			{
				errorMessage = command.getErrorMessage();
				if ( errorMessage == null ) errorMessage = "Unknown error.";
				Log.i("Utilities", methodName + errorMessage);
			}
			else
			{
				packageId = command.getResult();
			}
		} 
        catch (Exception e) 
        {
        	Log.i("Utilities", methodName +  e);
		}
		return packageId;		
	}
	
	/**
	 * Null until the first instance is constructed.
	 */
	public static ActivityManager getActivityManager()
	{
		return activityManager;
	}


	public void runSetup()
	{
		Thread setupThread = new Thread(new Runnable(){
			@Override
			public void run() 
			{
				Utilities.setEduInfo();
				setSDID();
				// Counted down only after both lookups, so the waiting constructor sees both sets
				// of fields.
				countDownLatch.countDown();
			}
		});
		setupThread.start();
	}


	/**
	 * True only for an HTTP 200 response from the fixed URL. Any other code, a connect timeout
	 * after 5 seconds, or any exception gives false.
	 */
	public static boolean isOnline() 
	{
		try 
		{
			URL myUrl = new URL("https://google.com");
			URLConnection connection = myUrl.openConnection();
			connection.setConnectTimeout(5000);
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			int responseCode = -1;
			responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				return true;
			} 
			else 
			{
				httpConnection.disconnect();
				return false;
			}
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
