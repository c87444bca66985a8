package cn.m4399.operate;

import android.content.Context;

/**
 * Stand-in for the 4399 SDK's settings; it keeps only the game key and the orientation.
 */
public class OperateConfig
{
	public enum PopLogoStyle { POPLOGOSTYLE_ONE }

	public enum PopWinPosition { POS_LEFT }

	public String gameKey;
	public int orientation;

	public static class Builder
	{
		private final OperateConfig mConfig = new OperateConfig();

		public Builder(Context context)
		{
		}

		/**
		 * This stub ignores the debug, logo, window and notch settings and keeps only gameKey and
		 * orientation.
		 */
		public Builder setDebugEnabled(boolean enabled)
		{
			return this;
		}

		public Builder setGameKey(String gameKey)
		{
			mConfig.gameKey = gameKey;
			return this;
		}

		public Builder setOrientation(int orientation)
		{
			mConfig.orientation = orientation;
			return this;
		}

		public Builder setPopLogoStyle(PopLogoStyle style)
		{
			return this;
		}

		public Builder setPopWinPosition(PopWinPosition position)
		{
			return this;
		}

		public Builder compatNotch(boolean compat)
		{
			return this;
		}

		public OperateConfig build()
		{
			return mConfig;
		}
	}
}
