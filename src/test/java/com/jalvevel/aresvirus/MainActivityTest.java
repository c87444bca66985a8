/*
 * Drives MainActivity under Robolectric against the stubbed sign-in SDK and Unity player. It
 * covers the agreement dialogs, SDK setup, sign-in, logout, payment, exit and the fixed channel
 * answers. Messages meant for the game's scripts are read back from the log tag Unity, where the
 * UnityPlayer stub writes them. Each test resets the OperateCenter singleton first. The helpers
 * build on each other in order: launch, accept the agreement, then sign in. System.exit is caught
 * by a temporary security manager.
 */
package com.jalvevel.aresvirus;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.draledor.util.CAndroidUtil;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The messages MainActivity should send to the game's scripts, in the object.method(message)
	 * form the UnityPlayer stub logs. LOGIN carries u1, the uid the helpers sign in with.
	 */
	private static final String LOGIN = "CSendMessageHelper.OnSDKLoginCallback(u1)";
	private static final String LOGOUT = "CSendMessageHelper.OnSDKLogoutCallback()";
	private static final String SWITCH = "CSendMessageHelper.OnSDKSwitchAccountCallback()";

	/**
	 * The stub SDK singleton for this test. MainActivity gets the same instance from getInstance,
	 * so setting its public fields here steers the activity's SDK calls.
	 */
	private OperateCenter sdk;

	@Before
	public void setUp()
	{
		// Drops the singleton left by the previous test, so the account, listener and test
		// switches start fresh before this test's instance is taken.
		OperateCenter.reset();
		sdk = OperateCenter.getInstance();
	}

	private static MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static MainActivity launchAgreed()
	{
		MainActivity activity = launch();
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		return activity;
	}

	/**
	 * Signs in as u1 by setting the stub's next account before RequestLogin. It then clears the
	 * log, so a test sees only the messages its own steps cause.
	 */
	private MainActivity signedIn()
	{
		MainActivity activity = launchAgreed();
		sdk.accountToSignIn = new User("u1", "nick", 3);
		activity.RequestLogin(false);
		ShadowLog.clear();
		return activity;
	}

	private static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		// Runs what the click posted to the main looper, so any dialog it opens or message it
		// sends exists before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(AlertDialog dialog)
	{
		return shadowOf(dialog).getTitle().toString();
	}

	/** What reached the game's scripts, in order. */
	private static List<String> unity()
	{
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			sent.add(item.msg);
		return sent;
	}

	/** Runs the action up to System.exit(0), which a security manager refuses. */
	private static void assertExits(Runnable action)
	{
		System.setSecurityManager(new SecurityManager()
		{
			// Lets every other permission check pass, including the one that
			// setSecurityManager(null) makes in the finally block; only exit is refused.
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			action.run();
			fail("the process did not exit");
		}
		catch (SecurityException expected)
		{
			assertEquals("exit 0", expected.getMessage());
		}
		finally
		{
			// Removes the manager so later tests and the test runner can exit normally.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void firstLaunchShowsTheAgreementOverTheUnityPlayer()
	{
		MainActivity activity = launch();

		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("声明与条款", title(dialog));
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("同意", dialog.getButton(BUTTON_POSITIVE).getText());
		assertEquals("拒绝", dialog.getButton(BUTTON_NEGATIVE).getText());
		TextView message = dialog.findViewById(android.R.id.message);
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		// The agreement text must hold three links, which the LinkMovementMethod checked above
		// makes tappable.
		assertEquals(3, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
		assertNull(activity.mOpeCenter);
		assertNull(sdk.getListener());
	}

	@Test
	public void agreeingStoresTheFlagAndSetsUpTheSdkThenLaterLaunchesAskNoMore()
	{
		MainActivity activity = launchAgreed();

		assertTrue(activity.getSharedPreferences("av_sdk", Context.MODE_PRIVATE).getBoolean("av_loginaccept", false));
		assertSame(sdk, activity.mOpeCenter);
		assertEquals("129749", sdk.getConfig().gameKey);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, sdk.getConfig().orientation);
		assertTrue(sdk.getListener() != null);

		// Counts the dialogs shown so far; a later launch with the stored flag must add none.
		int shown = ShadowDialog.getShownDialogs().size();
		// With a fresh SDK instance, the later launch has to set the SDK up again by itself.
		OperateCenter.reset();
		MainActivity later = launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals("129749", later.mOpeCenter.getConfig().gameKey);
		assertTrue(later.mOpeCenter.getListener() != null);
	}

	@Test
	public void refusingWarnsThenGoesBackToTheAgreementOrQuits()
	{
		MainActivity activity = launch();
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE);

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("警告", title(warning));
		assertFalse(shadowOf(warning).isCancelable());
		click(warning, BUTTON_POSITIVE);
		assertEquals("声明与条款", title(ShadowAlertDialog.getLatestAlertDialog()));

		// Refusing the agreement a second time brings the warning back, and refusing the warning
		// then ends the process with status 0.
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE);
		assertExits(() -> click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE));
		// The agreement flag is never written.
		assertFalse(activity.getSharedPreferences("av_sdk", Context.MODE_PRIVATE).contains("av_loginaccept"));
		assertNull(activity.mOpeCenter);
	}

	@Test
	public void requestLoginSendsTheSignedInUid()
	{
		MainActivity activity = launchAgreed();
		sdk.accountToSignIn = new User("u1", "nick", 3);

		activity.RequestLogin(false);

		assertEquals(Arrays.asList(LOGIN), unity());
		assertEquals("nick", activity.GetAccountName());
	}

	@Test
	public void requestLoginReportsAnAccountAlreadySignedInAndNothingForAFailedSignIn()
	{
		MainActivity activity = launchAgreed();
		// With no account set on the stub, sign-in fails and nothing reaches Unity.
		activity.RequestLogin(false);
		assertEquals(Arrays.asList(), unity());
		assertEquals("", activity.GetAccountName());

		sdk.accountToSignIn = new User("u1", "nick", 3);
		activity.RequestLogin(false);
		// The stub now fails any new sign-in, so the LOGIN below shows that RequestLogin reports
		// the account that is already signed in.
		sdk.accountToSignIn = null;
		ShadowLog.clear();
		activity.RequestLogin(false);
		assertEquals(Arrays.asList(LOGIN), unity());
	}

	@Test
	public void requestLogoutSignsOutAndTellsUnity()
	{
		MainActivity activity = signedIn();

		activity.RequestLogout();

		assertFalse(sdk.isLogin());
		assertEquals(Arrays.asList(LOGOUT), unity());
	}

	@Test
	public void accountEventsReportLogoutAndASwitchOnlyWhenFlagged()
	{
		launchAgreed();
		OperateCenter.OnInitGlobalListener listener = sdk.getListener();

		// A logout flagged as an account switch sends LOGOUT then SWITCH; an unflagged one sends
		// only LOGOUT.
		listener.onUserAccountLogout(true);
		assertEquals(Arrays.asList(LOGOUT, SWITCH), unity());
		ShadowLog.clear();
		listener.onUserAccountLogout(false);
		assertEquals(Arrays.asList(LOGOUT), unity());
		ShadowLog.clear();
		// A finished switch sends SWITCH after LOGOUT only when its first argument is true.
		listener.onSwitchUserAccountFinished(true, new User("u2", "other", 1));
		assertEquals(Arrays.asList(LOGOUT, SWITCH), unity());
		ShadowLog.clear();
		listener.onSwitchUserAccountFinished(false, null);
		assertEquals(Arrays.asList(LOGOUT), unity());
	}

	@Test
	public void requestPaySendsOneWhenPaidAndAFailureTextWhenNot()
	{
		MainActivity activity = launchAgreed();
		String order = "{\"je\":6,\"mark\":\"m1\",\"productName\":\"gems\"}";

		// pays is still false here, so this call gives the failure text. On success Unity gets 1,
		// not the stub's message, which would be paid 6.
		activity.RequestPay(order, 1);
		sdk.pays = true;
		activity.RequestPay(order, 1);

		assertEquals(Arrays.asList("CSendMessageHelper.OnSDKPayCallback(支付失败)", "CSendMessageHelper.OnSDKPayCallback(1)"), unity());
	}

	@Test
	public void requestPayWithoutAnAmountSendsNothing()
	{
		MainActivity activity = launchAgreed();
		sdk.pays = true;

		// The order JSON has no je amount, so nothing is sent even though the stub would pay.
		activity.RequestPay("{\"mark\":\"m1\",\"productName\":\"gems\"}", 1);

		assertEquals(Arrays.asList(), unity());
	}

	@Test
	public void requestExitEndsTheProcessOnlyWhenTheQuitPromptSaysYes()
	{
		MainActivity activity = launchAgreed();
		sdk.quits = false;
		activity.RequestExit();
		assertFalse(activity.isFinishing());

		sdk.quits = true;
		// When the prompt answers yes, the activity must finish and exit with status 0.
		assertExits(activity::RequestExit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void requestUpdateFromStoreClosesAndEndsTheProcess()
	{
		MainActivity activity = launchAgreed();

		assertExits(activity::RequestUpdateFromStore);

		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkLoginDataIsTheAccountsUidAndStateOrEmpty()
	{
		assertEquals("", launchAgreed().GetSDKCheckLoginData());
		// Once signed in, the answer is the account's uid and state as JSON; the 3 comes from the
		// User built in signedIn.
		assertEquals("{\"uid\":\"u1\",\"state\":3}", signedIn().GetSDKCheckLoginData());
	}

	@Test
	public void channelAnswersAreFixed()
	{
		MainActivity activity = launchAgreed();

		assertEquals(120, activity.GetChannel());
		assertEquals(5, activity.GetServerVersion());
		assertEquals(GameConfig.SERVER_IP_ENTER, activity.GetServerIP_Enter());
		assertEquals(9999999, activity.GetLimitPlayTimeSecond());
		assertEquals("", activity.GetBuglyAppID());
		assertFalse(activity.IsExistHotFixID());
		assertTrue(activity.CanLoginBySDK());
		assertTrue(activity.CanShowLogout());
		assertFalse(activity.CanShowUserCenter());
		assertTrue(activity.IsBindedAccount());
		assertFalse(activity.NeedShowPayType());
		assertTrue(activity.IsAdult());
		activity.RequestHotFix();
		activity.RequestShowUserCenter();
		activity.RequestBindAccount();
		// None of these four calls sends anything to the game's scripts.
		activity.OnServerLoginCallback("ok");
		assertEquals(Arrays.asList(), unity());
	}

	@Test
	public void closingBeforeTheAgreementIsAcceptedDoesNotCrash()
	{
		// Destroys the activity while mOpeCenter is still null, because the agreement was never
		// accepted.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
	}

	@Test
	public void versionComesFromTheManifest()
	{
		// The expected name is the manifest's versionName, read both by the activity and by
		// CAndroidUtil.
		assertEquals("1.0.10", launch().GetVersionName());
		assertEquals("1.0.10", CAndroidUtil.GetVersionName());
		assertEquals(GameConfig.GAME_VERSION, CAndroidUtil.GetVersionCode());
	}

	@Test
	public void showToastShowsTheText()
	{
		launch().ShowToast("hello");

		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncaughtExceptionsOnAnyThreadAreLoggedThenHandedToTheEarlierHandler() throws Exception
	{
		List<Throwable> handed = new ArrayList<>();
		// Set before launch, so it is the earlier handler that the activity's own handler must
		// pass exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		launch();
		Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
		thread.start();
		// join waits until the thread has died, and by then the chain of uncaught-exception
		// handlers has run.
		thread.join();

		// The activity's handler logs, under the tag AresVirus, the text "uncaughtException ="
		// followed by the message.
		assertEquals("uncaughtException =boom", ShadowLog.getLogsForTag("AresVirus").get(0).msg);
		assertEquals("boom", handed.get(0).getMessage());
	}
}
