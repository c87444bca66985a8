package com.jalvevel.aresvirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric plays Android, which creates MainApplication from the manifest; the
 * launcher's intent starts MainActivity, and what the screen shows is printed. It tests nothing.
 * Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp
{
	@Test
	public void launch() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + " started " + intent.getComponent().getClassName());
		System.out.println("[" + shadowOf(dialog).getTitle() + "]");
		System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
		System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
	}
}
