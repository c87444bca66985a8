package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the 4399 sign-in and payment SDK, which is not rebuilt here. It has no screens:
 * nobody signs in, nothing is paid and the quit prompt says yes, unless a test's own call sets
 * the public fields below.
 */
public class OperateCenter
{
	private static OperateCenter sInstance;

	// Test side: the account the next sign-in gives, whether a recharge pays, the quit answer.
	public User accountToSignIn;
	public boolean pays;
	public boolean quits = true;

	private OperateConfig mConfig;
	private OnInitGlobalListener mListener;
	private User mUser;

	public static synchronized OperateCenter getInstance()
	{
		if (sInstance == null)
			sInstance = new OperateCenter();
		return sInstance;
	}

	/** Test side: forgets the sign-in, the listener and the test settings. */
	public static synchronized void reset()
	{
		sInstance = null;
	}

	public void setConfig(OperateConfig config)
	{
		mConfig = config;
	}

	/** Test side: what the game set up the SDK with. */
	public OperateConfig getConfig()
	{
		return mConfig;
	}

	/** Test side: the listener the SDK's own screens report account events to. */
	public OnInitGlobalListener getListener()
	{
		return mListener;
	}

	public void init(Context context, OnInitGlobalListener listener)
	{
		mListener = listener;
		listener.onInitFinished(isLogin(), mUser);
	}

	public void login(Activity activity, OnLoginFinishedListener listener)
	{
		mUser = accountToSignIn;
		listener.onLoginFinished(mUser != null, mUser != null ? 0 : 1, mUser);
	}

	public boolean isLogin()
	{
		return mUser != null;
	}

	public User getCurrentAccount()
	{
		return mUser;
	}

	public void logout()
	{
		mUser = null;
		mListener.onUserAccountLogout(false);
	}

	public void recharge(Activity activity, int je, String mark, String productName, OnRechargeFinishedListener listener)
	{
		listener.onRechargeFinished(pays, pays ? 0 : 1, pays ? "paid " + je : "unpaid");
	}

	public void shouldQuitGame(Activity activity, OnQuitGameListener listener)
	{
		listener.onQuitGame(quits);
	}

	public interface OnInitGlobalListener
	{
		void onInitFinished(boolean isLogin, User user);

		void onUserAccountLogout(boolean isSwitchAccount);

		void onSwitchUserAccountFinished(boolean isLogin, User user);
	}

	public interface OnLoginFinishedListener
	{
		void onLoginFinished(boolean success, int state, User user);
	}

	public interface OnRechargeFinishedListener
	{
		void onRechargeFinished(boolean success, int state, String msg);
	}

	public interface OnQuitGameListener
	{
		void onQuitGame(boolean success);
	}
}
