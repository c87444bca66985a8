package cn.m4399.operate;

/**
 * Stand-in for the 4399 SDK's signed-in account.
 */
public class User
{
	private final String mUid;
	private final String mNick;
	private final int mState;

	public User(String uid, String nick, int state)
	{
		mUid = uid;
		mNick = nick;
		mState = state;
	}

	public String getUid()
	{
		return mUid;
	}

	public String getNick()
	{
		return mNick;
	}

	public int getState()
	{
		return mState;
	}
}
