/*
 * Loads key-value settings from the app's assets into one static Properties object and reads typed
 * values from it. loadProperties reads default.properties, overlays a file chosen by the
 * environment that Utilities read from its provider, then stores the merged set. A Utilities
 * instance must be built first so the environment is known. Getters dereference properties, which
 * stays null until loadProperties or setProperties runs.
 */
package com.torsara.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class AppSettings
{
	private static final String TAG = "AppSettings";
	private static Properties properties;
	private static Context context;
	
	private AppSettings(){}

	public static void setProperties(Properties theprops)
	{
		Log.v(TAG, "Setting AppSettings properties: " + theprops);
		properties = theprops;
	}
	
	/**
	 * A missing key passes null to parseInt, which throws NumberFormatException, as does any
	 * non-integer value.
	 */
	public static int getInt(String property)
	{
		return Integer.parseInt(properties.getProperty(property));
	}

	public static long getLong(String property)
	{
		return Long.parseLong(properties.getProperty(property));
	}
	
	public static String getString(String property)
	{
		return properties.getProperty(property);
	}

	/**
	 * A missing key, or any value other than "true" ignoring case, gives false.
	 */
	public static boolean getBoolean(String property)
	{
		return Boolean.parseBoolean(properties.getProperty(property));
	}
	
	public static void loadProperties(Context _context) 
	{
		Log.i("TAG", "Loading properties.");
		context = _context;
		AssetManager assetManager = context.getResources().getAssets();
		try
		{
			InputStream propFile = assetManager.open("default.properties");
			Properties config = new Properties();
			config.load(propFile);
			propFile.close();
			// With no environment, the overlay is skipped and only the defaults are stored.
			if (Utilities.getEduEnvironment() != null)
			{
				loadSecondaryProperties(config, assetManager);
			}
			else
			{
				Log.e(TAG, "Environment was null when loading default properties, what went wrong?");
			}
			setProperties(config);
		} 
		catch (IOException e) 
		{
			// On failure the previously stored properties are kept.
			Log.e(TAG, "Failed to open or set properties file!");
		}	
	}
	
	/**
	 * putAll lets environment values replace defaults that have the same key, while keys found
	 * only in the defaults survive. Any environment other than the three known names falls back to
	 * development.properties. On IOException, config is left as it was.
	 */
	public static void loadSecondaryProperties(Map config, AssetManager assetManager)
	{
		try
		{
			InputStream propFile = null;
			if ( "production".equals(Utilities.getEduEnvironment()) )
			{
				Log.i(TAG, "Getting production properties.");
				propFile = assetManager.open("production.properties");
			}
			else if( "development".equals(Utilities.getEduEnvironment()) )
			{
				Log.i(TAG, "Getting development properties.");
				 propFile = assetManager.open("development.properties");
			}
			else if ( "staging".equals(Utilities.getEduEnvironment()) )
			{
				Log.i(TAG, "Getting staging properties.");
				propFile = assetManager.open("staging.properties");
			}
			else
			{
				Log.e(TAG, "Unable to determine the environment type with environment " + Utilities.getEduEnvironment());
				propFile = assetManager.open("development.properties");
			}
			Properties newProps = new Properties();
			newProps.load(propFile);
			propFile.close();
			config.putAll(newProps);			
			
		} catch (IOException e)
		{
			Log.e(TAG, "IO Exception while loading secondary properties file.");
		}
	}
	
}
