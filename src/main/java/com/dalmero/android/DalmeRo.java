/*
 * Bridges an SDL-based app to Android device services. The activity registers a receiver for the
 * audio-becoming-noisy broadcast. A set of static helpers report the date, screen density, Wi-Fi
 * address, language, storage path, connectivity and audio state, or open a browser or hide the
 * app. The helpers reach the system through the SDLActivity instance, so they need that instance
 * to be set. The receiver and isHeadSetUnplugged share one static flag, which latches true on an
 * unplug event until resetHeadsetState clears it.
 */
package com.dalmero.android;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.libsdl.app.SDLActivity;

public class DalmeRo extends SDLActivity
{
	protected static AudioManager audioManager;
	protected static BroadcastReceiver receiverNoisy;
	/**
	 * Latched flag: NoisyReceiver sets it and only resetHeadsetState clears it, so several unplug
	 * events between checks read as one.
	 */
	protected static boolean headSetUnplugged;
	
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		
		// Setup runs after super.onCreate; when no activity instance is available, audioManager
		// stays null and isAudioModeNormal then returns false.
		if(mSingleton != null)
		{
			audioManager = (AudioManager)mSingleton.getSystemService(Context.AUDIO_SERVICE);
			receiverNoisy = new NoisyReceiver();
			mSingleton.registerReceiver(receiverNoisy, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		if(mSingleton != null) mSingleton.unregisterReceiver(receiverNoisy);
	}
	
	public static String GetDateFormatted(boolean weekday, boolean clock)
	{
		String format;
		// weekday takes precedence over clock, so weekday=true always includes the time; the three
		// cases give weekday with date and time, date and time, or date only, with month and
		// weekday names taken from the default locale.
		if(weekday)
			format = "EEEE, d. MMMM yyyy HH:mm";
		else if(clock)
			format = "d. MMMM yyyy HH:mm";
		else
			format = "d. MMMM yyyy";
		SimpleDateFormat formatText = new SimpleDateFormat(format, Locale.getDefault());
		return formatText.format(new Date());
	}
	
	public static int GetDPI()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)mSingleton.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.densityDpi;
	}
	
	public static String GetIP()
	{
		WifiManager wifiManager = (WifiManager)mSingleton.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// The address is stored with the first octet in the lowest byte
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
	
	public static String GetLocale()
	{
		return Locale.getDefault().getLanguage();
	}
	
	public static String GetStoragePath()
	{
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		int result = ContextCompat.checkSelfPermission(mSingleton, permission);
 
		// The request is asynchronous and its answer is not awaited, so the path is returned at
		// once whether or not access is granted; 1000 is the request code handed to the permission
		// result callback.
		if (result != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(mSingleton, new String[]{permission}, 1000);
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean HasInternetConnection()
	{
		ConnectivityManager cm	= (ConnectivityManager)mSingleton.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo netInfo		= cm.getActiveNetworkInfo();
		if(netInfo != null && netInfo.isConnected()) return true;
		return false;
	}
	
	public static boolean isAudioModeNormal()
	{
		if(audioManager != null && audioManager.getMode() == AudioManager.MODE_NORMAL) return true;
		return false;
	}
	
	public static boolean isHeadSetUnplugged()
	{
		return headSetUnplugged;
	}
	
	public static void MinimizeWindow()
	{
		mSingleton.moveTaskToBack(true);
	}
	
	public static void resetHeadsetState()
	{
		headSetUnplugged = false;
	}
	
	public static void OpenWebBrowser(String url)
	{
		Uri webPage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
		// Without this check startActivity would throw ActivityNotFoundException when no app
		// handles the URI; in that case the call does nothing.
		if (intent.resolveActivity(mSingleton.getPackageManager()) != null) {
			mSingleton.startActivity(intent);
		}
	}
	
	private class NoisyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the noisy action sets the flag; nothing here sets it back to false.
			if(action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
			{
				headSetUnplugged = true;
			}
		}
	}
}
