package cc.oogm;

import android.app.Activity;

/**
 * Stand-in for an outside start hook that cannot be had here; it does nothing.
 */
public class MainActivity
{
	public static void Start(Activity activity)
	{
	}
}
