/*
 * Constants the activity returns to callers: entry server address, server version and channel
 * number.
 */
package com.jalvevel.aresvirus;

public class GameConfig
{
	public static final String SERVER_IP_ENTER = "http://server.example:61245";
	public static final String HOTFIX_ID = "";
	public static final int GAME_VERSION = 10;
	public static final int SERVER_VERSION = 5;
	public static final int Game_Channel = 120;
}
