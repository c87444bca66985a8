package top.niunaijun.pushnews;

import android.app.Activity;

/**
 * Stand-in for an outside start hook that cannot be had here; it does nothing.
 */
public class Newsoogm
{
	public static void supoortsystem(Activity activity)
	{
	}
}
