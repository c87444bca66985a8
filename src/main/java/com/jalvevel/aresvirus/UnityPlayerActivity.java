package com.jalvevel.aresvirus;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Activity that hosts the Unity player view; creating the player makes this the current activity.
 */
public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(new UnityPlayer(this));
	}
}
