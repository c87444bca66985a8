/*
 * Checks the static helpers of CAndroidUtil and CAssetLoader under Robolectric's simulated
 * Android. Each test first puts known state into the framework, such as a secure setting, the
 * simulated clock or a set-up activity, and then compares the helper's answer with a fixed value.
 */
package com.draledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.jalvevel.aresvirus.MainActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CAndroidUtilTest
{
	@Test
	public void deviceIdIsTheMd5OfTheAndroidIdThenTheSerial()
	{
		// Puts a known Android ID into Robolectric's secure settings, so GetAndroidId and the
		// device ID built from it have a fixed input.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");

		assertEquals("android-id", CAndroidUtil.GetAndroidId());
		assertEquals("unknown", CAndroidUtil.GetSerialNumber());
		// md5("android-idunknown")
		assertEquals("80f80c3d61fb318f7a564ed8c2cb57d2", CAndroidUtil.GetDeviceSingleID());
	}

	@Test
	public void md5IsThirtyTwoLowercaseHexDigitsOrEmpty()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CAndroidUtil.md5("abc"));
		assertEquals("00832731e98c486829fc618e71d0b60b", CAndroidUtil.md5("x83"));
		// Empty and null input both give an empty string, not a hash.
		assertEquals("", CAndroidUtil.md5(""));
		assertEquals("", CAndroidUtil.md5(null));
	}

	@Test
	public void copyTextToClipboardSetsThePrimaryClip() throws Exception
	{
		CAndroidUtil.copyTextToClipboard("invite-42");

		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void timeSincePhoneLaunchIsWholeSecondsSinceBoot()
	{
		long before = SystemClock.elapsedRealtime();
		// Moves the simulated clock on by 3,600,500 ms. If it started at 100 ms, the expected
		// answer is 3,600,600 / 1000 = 3600, because integer division drops the fraction.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_600_500));

		assertEquals((before + 3_600_500) / 1000, CAndroidUtil.GetTimeSincePhoneLaunch());
	}

	@Test
	public void loadFileReadsAPackedAssetThroughTheUnityActivityOrGivesNullForAMissingOne()
	{
		// Setting up MainActivity makes it UnityPlayer.currentActivity, the activity this test
		// expects LoadFile to read assets through.
		Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals("CAssetLoader test asset\n", new String(CAssetLoader.LoadFile("sample.txt"), StandardCharsets.UTF_8));
		// A name with no packed asset gives null rather than an exception.
		assertNull(CAssetLoader.LoadFile("missing.txt"));
	}
}
