/*
 * Reads a named asset from the current Unity activity fully into a byte array. LoadFile opens the
 * stream and ReadTextBytes drains it.
 */
package com.draledor.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CAssetLoader 
{
	/**
	 * Reads a whole asset from the current Unity activity into memory, or returns null if it
	 * cannot be opened.
	 */
	public static byte[] LoadFile(String szName)
	{
		InputStream inputStream = null;
		try 
		{
			AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
			inputStream = assetManager.open(szName);
		}
		catch(IOException e)
		{
			Log.e("DraleDor", "AssetLoader LoadFile error:" + e.getMessage());
			return null;
		}
		
		return ReadTextBytes(inputStream);
	}
	
	private static byte[] ReadTextBytes(InputStream inputStream) 
	{
		ByteArrayOutputStream outputStream = null;
		try 
		{
			// available() only sizes the initial buffer; the loop reads 1024-byte chunks until
			// read returns -1, so the size estimate does not limit the result.
			int buffLen = inputStream.available();
			outputStream = new ByteArrayOutputStream(buffLen);
			
			byte[] readBuffer = new byte[1024];
			while (true) 
			{
				int nLen = inputStream.read(readBuffer);
				if (nLen == -1) 
				{
					outputStream.close();
					inputStream.close();
					break;
				}
				outputStream.write(readBuffer, 0, nLen);
			}
		}
		catch(IOException e)
		{
			Log.e("DraleDor", "AssetLoader ReadTextBytes error:" + e.getMessage());
		}
		// If a read fails partway, the bytes gathered so far are returned.
		return outputStream.toByteArray();
	}
}
