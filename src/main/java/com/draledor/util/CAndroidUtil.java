/*
 * Static helpers for uptime, a hashed device ID, clipboard copy, lowercase hex MD5 and this app's
 * version name and code. Each method that needs a Context gets it from GetContext, which looks up
 * the running Application by reflection on first use and caches it in a static field.
 */
package com.draledor.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CAndroidUtil 
{
	/**
	 * Filled by the first successful GetContext call; if the reflection lookup fails it stays
	 * null, so the next call tries again.
	 */
	private static Context CONTEXT_INSTANCE = null;

	public static int GetTimeSincePhoneLaunch()
	{
		// elapsedRealtime counts milliseconds since boot, including deep sleep; integer division
		// drops the remainder, e.g. 65432 ms gives 65.
		return (int)(SystemClock.elapsedRealtime() / 1000);
	}
	
	public static String GetDeviceSingleID()
	{
		// Both parts start empty so the hash still runs if a lookup throws; if GetAndroidId throws
		// after the serial was read, the serial is still used.
		String szSerialNumber = "";
		String szAndroidID = "";
		try
		{
			szSerialNumber = GetSerialNumber();
			szAndroidID = GetAndroidId();
		}
		catch (Exception ex)
		{
		}
		
		// Android ID comes first; when both parts are empty, md5 returns an empty string rather
		// than a hash.
		return md5(szAndroidID + szSerialNumber);
	}
	
	public static String GetAndroidId()
	{
		return Settings.Secure.getString(GetContext().getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	
	public static String GetSerialNumber()
	{
		return android.os.Build.SERIAL;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyTextToClipboard(String szData) throws Exception
    {
    	ClipboardManager clipboardManager = (ClipboardManager)GetContext().getSystemService(Context.CLIPBOARD_SERVICE);
    	ClipData clipData = ClipData.newPlainText("data", szData);
    	clipboardManager.setPrimaryClip(clipData);
    }
	
	public static String md5(String szSrcData)
	{
		// Null or empty input returns an empty string without hashing.
		if (TextUtils.isEmpty(szSrcData))
			return "";
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] result = digest.digest(szSrcData.getBytes());
			
			String szData = "";
			for(byte b : result){
				// Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255 and prints as
				// "ff" rather than "ffffffff".
				int number = b & 0xff;
				
				String szHex = Integer.toHexString(number);
				// Pads one-digit values, e.g. 10 gives "a" and then "0a", so the 16 digest bytes
				// always give 32 hex characters.
				if (szHex.length() == 1)
					szHex = "0" + szHex;
				
				szData += szHex;
			}
			return szData;
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String GetVersionName()
	{
		PackageInfo info  = getPackageInfo();
		return info.versionName;
	}
	
	public static int GetVersionCode()
	{
		PackageInfo info  = getPackageInfo();
		return info.versionCode;
	}
	
	private static PackageInfo getPackageInfo()
	{
		Context context = GetContext();
		try {
			// Looks up this app's own package; any exception is printed and null is returned to
			// the caller.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static Context GetContext()
	{
		// Double-checked: the outer test skips the lock once the context is cached, and the inner
		// test stops a second thread from repeating the lookup.
		if (CONTEXT_INSTANCE == null)
		{
			synchronized (CAndroidUtil.class) 
			{
				if (CONTEXT_INSTANCE == null)
				{
					try {
						// Obtain the Application through the hidden ActivityThread API
						Class<?> activityThread = Class.forName("android.app.ActivityThread");
						// currentActivityThread is static, hence the null receiver; getApplication
						// on the result gives this process's Application.
						Object thread = activityThread.getMethod("currentActivityThread").invoke(null);  
						Object app = thread.getClass().getMethod("getApplication").invoke(thread);
						CONTEXT_INSTANCE = (Context) app;
					} 
					catch (Exception e) 
					{  
						e.printStackTrace();  
					}  
				}
			}
		}
		
		return CONTEXT_INSTANCE;
	}
}
