/*
 * Unity host activity that puts the OperateCenter SDK behind a one-time consent dialog and
 * connects game requests to it. onCreate installs the activity as the default uncaught-exception
 * handler, shows the agreement if the av_loginaccept flag in the av_sdk preferences is unset, then
 * calls InitSDK, which proceeds only once that flag is true. Accepting the dialog writes the flag
 * and calls InitSDK again. Public methods expose login, payment, exit and config values, and
 * results go back through UnitySendMessage to the CSendMessageHelper object.
 */
package com.jalvevel.aresvirus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;

import com.unity3d.player.UnityPlayer;
import com.draledor.util.CAndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import top.niunaijun.pushnews.Newsoogm;

public class MainActivity extends UnityPlayerActivity implements Thread.UncaughtExceptionHandler 
{
    /**
     * Nickname from the last successful login, returned by GetAccountName; empty until a login
     * succeeds.
     */
    private String m_szAccountName = "";
    /**
     * Null until InitSDK runs with consent recorded, so the SDK-facing methods below depend on
     * that having happened first.
     */
    OperateCenter mOpeCenter;
    /**
     * Handler that was in place before this activity replaced it; errors are passed on to it after
     * logging.
     */
    private Thread.UncaughtExceptionHandler m_defaultHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
       cc.oogm.MainActivity.Start(this);
       Newsoogm.supoortsystem(this);
       super.onCreate(savedInstanceState);
       // From here on, uncaught exceptions on any thread are logged by uncaughtException below,
       // then handed to the handler that was set before.
       m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
       Thread.setDefaultUncaughtExceptionHandler(this);
       // The dialog does not block, so on first launch InitSDK on the next line returns at once
       // and runs later from the accept button.
       RequestLoginAcceptAgreement();
       InitSDK();
    }
    
    private void InitSDK()
    {
       // Same preference file and key that the consent dialog writes; without consent the SDK is
       // never configured.
       if (!getSharedPreferences("av_sdk", MODE_PRIVATE).getBoolean("av_loginaccept", false)) 
       {
    	   return;
       }
       
       mOpeCenter = OperateCenter.getInstance();
       OperateConfig config = new OperateConfig.Builder(MainActivity.this)
                            .setDebugEnabled(false)
                            .setGameKey("129749")
                            .setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                            .setPopLogoStyle(OperateConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
                            .setPopWinPosition(OperateConfig.PopWinPosition.POS_LEFT)
                            .compatNotch(false)
                            .build();
       mOpeCenter.setConfig(config);
       // onInitFinished sends nothing. Both account listeners first report a logout, then report a
       // switch: on logout only when it was an account switch, on switch completion only when the
       // new user is logged in.
       mOpeCenter.init(MainActivity.this, new OperateCenter.OnInitGlobalListener() 
       {
           @Override
           public void onInitFinished(boolean isLogin, User user) 
           {
           }
           @Override
           public void onUserAccountLogout(boolean isSwitchAccount) 
           {
        	   OnSDKLogoutCallback();
        	   if(isSwitchAccount)
        	   {
        		   OnSDKSwitchAccountCallback();
        	   }
           }
           @Override
           public void onSwitchUserAccountFinished(boolean isLogin, User user)
           {
        	   OnSDKLogoutCallback();
        	   if(isLogin)
        	   {
        		   OnSDKSwitchAccountCallback();
        	   }
           }
       });
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // The SDK is set up only once the agreement is accepted.
        if (mOpeCenter == null) 
        {
            return;
        }
        // The quit result is ignored during teardown because the listener is empty.
        mOpeCenter.shouldQuitGame(MainActivity.this, new OperateCenter.OnQuitGameListener() 
        {
            @Override
            public void onQuitGame(boolean success) 
            {
            }
        });
    }
    
    private void RequestLoginAcceptAgreement() 
    {
        try 
        {
            final SharedPreferences sp = this.getSharedPreferences("av_sdk", MODE_PRIVATE);
            boolean accept = sp.getBoolean("av_loginaccept", false);
            // Already accepted: returns without showing anything.
            if (!accept) 
            {
                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setTitle("声明与条款");
                String szContent = "感谢您体验本游戏!<br>本游戏客户端是由示例公司运营的游戏类应用。请您开始游戏前仔细阅读并同意";
                szContent += "<a href='https://www.company.example/service_agreement.html'>《示例公司用户服务协议》</a>";
                szContent += "和";
                szContent += "<a href='https://www.company.example/privacy_policy.html'>《示例隐私政策》</a>";
                szContent += "和";
                szContent += "<a href='https://law.company.example/zh-cn/child_privacy_policy.html'>《示例公司儿童用户隐私政策》</a>";
                szContent += "，我们将严格遵守相关法律法规和隐私政策以保护您的个人隐私。<br><br>";
                szContent += "为了提供更好的游戏体验，需要联网以及调用您的如下权限，收集必要的信息：<br>";
                szContent += "*获取手机信息权限用于登录及区分用户<br>";
                szContent += "*获取外部存储权限用于保存用户账号、游戏数据<br>";
                szContent += "如果您不同意调用以上必要权限或功能，不同意我们收集并使用以上信息，可能导致游戏无法正常运行，您可以选择前往【手机设置】→【权限管理】关闭授权以终止服务。";
                // Html.fromHtml renders the br tags and anchors, but the links become tappable
                // only after the movement method is set on the message view further down.
                build.setMessage(Html.fromHtml(szContent));
                build.setPositiveButton("同意", new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // commit writes synchronously, so the flag is stored before InitSDK reads
                        // it back.
                        sp.edit().putBoolean("av_loginaccept", true).commit();
                        InitSDK();
                    }
                });
                build.setNegativeButton("拒绝", new DialogInterface.OnClickListener() 
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // Refusing opens a second non-cancellable dialog: the first button calls
                        // RequestLoginAcceptAgreement again, which rebuilds the agreement because
                        // the flag is still false, and the second ends the process.
                        AlertDialog dig = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("警告")
                                .setMessage("不同意声明内容的话，将无法进行游戏")
                                .setPositiveButton("返回查看", new DialogInterface.OnClickListener() 
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) 
                                    {
                                              RequestLoginAcceptAgreement();
                                    }
                                })
                                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() 
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) 
                                    {
                                        System.exit(0);
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        dig.show();
                        // Dialog buttons exist only after show(), so the styling has to follow it.
                        dig.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#0AE2E7"));
                        dig.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        dig.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.parseColor("#D0D0D0"));
                        dig.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                    }
                });
                // Not cancellable, so back or tapping outside cannot dismiss it; the user must
                // choose one of the two buttons.
                build.setCancelable(false);
                AlertDialog dig = build.create();
                dig.show();
                dig.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#0AE2E7"));
                dig.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                dig.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.parseColor("#D0D0D0"));
                dig.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                // The message TextView is also available only after show(); without
                // LinkMovementMethod the anchors would render but not open.
                TextView textView = dig.findViewById(android.R.id.message);
                textView.setLinksClickable(true);
                textView.setClickable(true);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
       } 
       catch (Exception ex) 
       {
           // An exception here leaves consent unrecorded, so the SDK stays uninitialised for this
           // launch.
           ex.printStackTrace();
       }
     }
    
    private void OnSDKLoginCallback(String szUserID)
    {
    	// Every SDK result goes to the CSendMessageHelper game object by method name; login passes
    	// the user ID as the argument.
    	UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKLoginCallback", szUserID);
    }
    
    private void OnSDKLogoutCallback()
    {
    	UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKLogoutCallback", "");
    }
    
    private void OnSDKBindAccoutCallback()
    {
    	UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKBindAccountCallback", "");
    }
    
    private void OnSDKSwitchAccountCallback()
    {
    	UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKSwitchAccountCallback", "");
    }
    
    private void OnSDKPaySuccCallback()
    {
    	// Success and failure share one method name: "1" means success, and any other text is the
    	// failure message.
    	UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKPayCallback", "1");
    }
    
    private void OnSDKPayFailCallback()
    {
    	UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKPayCallback", "支付失败");
    }
    
    private void OnRequestExitGameByGame()
	{
    	UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnRequestExitGameByGame", "");
	}
    
    public String GetVersionName()
    {
    	return CAndroidUtil.GetVersionName();
    }
    
    public void ShowToast(String szData)
    {
    	Toast.makeText(getApplicationContext(), szData, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Collects only the permissions among external storage read, write and phone state that are
     * not yet granted. If any are missing, an explanation dialog appears first, and its OK button
     * requests them all together with request code 1.
     */
    private void RequestPermission()
    {
    	final List<String> permissionList = new ArrayList<>();
    	
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
    	{
    		permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
        {
        	permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) 
        {
        	permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        
        if (!permissionList.isEmpty()) 
        {
        	try
        	{
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle("权限声明");
        		builder.setMessage("游戏基本功能将使用您如下权限：\n·电话：获取设备标识码以识别玩家\n·存储：用于游戏的存档与读档\n拒绝权限会导致游戏无法正常运行");
        		builder.setPositiveButton("好的", new DialogInterface.OnClickListener() 
        		{
        			@Override
        			public void onClick(DialogInterface dialog, int which)
        			{
        				String[] permissins = permissionList.toArray(new String[permissionList.size()]);
        				ActivityCompat.requestPermissions(MainActivity.this, permissins, 1);
        			}
				});
        		builder.create().show();
        	}
        	catch (Exception ex)
        	{
   			 	ex.printStackTrace();
        	}
        }
    }
    
    public void RequestPay(String szPayInfo,int number)
    {
    	try
    	{
    		// szPayInfo must be JSON with an int "je" amount plus "mark" and "productName"
    		// strings; bad JSON or a missing key throws, and the exception is only printed, so no
    		// pay callback reaches the game.
    		JSONObject jsonObject = new JSONObject(szPayInfo);
    		int money = jsonObject.getInt("je");
    		String mark = jsonObject.getString("mark");
    		String productName = jsonObject.getString("productName");
    		// success alone decides the callback; state and msg are not passed on.
    		mOpeCenter.recharge(MainActivity.this,money,mark,productName, new OperateCenter.OnRechargeFinishedListener() {
    			@Override
    			public void onRechargeFinished(boolean success, int state,String msg)
    			{
    				if(success == true)
    				{
    					OnSDKPaySuccCallback();
    				}
    				else
    				{
    					OnSDKPayFailCallback();
    				}
    			}
    		});
    	}
    	catch (Exception ex)
    	{
   			 ex.printStackTrace();
    	}
    }
    
    /**
     * This method and the Can/Is/Need methods below return fixed answers regardless of SDK state.
     */
    public boolean CanLoginBySDK()
    {
    	return true;
    }
    
    public void RequestLogin(boolean isLogout)
    {
    	// An already logged-in account is reported at once without a dialog; otherwise the SDK
    	// login runs, and only a successful result is sent, so a failed login sends nothing.
    	if (mOpeCenter.isLogin()) 
    	{
    		User user = mOpeCenter.getCurrentAccount();
    		m_szAccountName = user.getNick();
    		OnSDKLoginCallback(user.getUid());
        } 
    	else 
        {
    		mOpeCenter.login(MainActivity.this,new OperateCenter.OnLoginFinishedListener()
    		{
    			@Override
    			public void onLoginFinished(boolean success, int state, User user)
    			{
    				if(success == true)
    				{
						m_szAccountName = user.getNick();
						OnSDKLoginCallback(user.getUid());
    				}
    			}
    		});
        }
    }
    
    public void RequestLogout()
    {
    	mOpeCenter.logout();
    }
    
    public boolean CanShowLogout()
    {
    	return true;
    }
    
    public void RequestShowUserCenter()
    {
    }
    
    public boolean CanShowUserCenter()
    {
    	return false;
    }
    
    public void RequestBindAccount()
    {
    }
    
    public boolean IsBindedAccount()
    {
    	return true;
    }
    
    public String GetAccountName()
	{
		return m_szAccountName;
	}
    
    public void OnServerLoginCallback(String szMessage)
    {
	}
    
    /**
     * Ends the activity and then the whole process.
     */
    public void RequestUpdateFromStore()
    {
    	finish();
        System.exit(0);
    }
    
    public String GetBuglyAppID()
	{
		return "";
	}
	
	public boolean IsExistHotFixID()
	{
			return false;
	}
	
	public void RequestHotFix()
	{
	
	}
	
	/**
	 *  获取当前渠道
	 */
	public int GetChannel()
	{
		return GameConfig.Game_Channel;
	}
	
	/**
	 *  获取当前正式服版本
	 */
	public int GetServerVersion()
	{
		return GameConfig.SERVER_VERSION;
	}
	
	/**
	 * 获取登入服务器的IP地址
	 */
	public String GetServerIP_Enter()
	{
		return GameConfig.SERVER_IP_ENTER;
	}
	
	/**
	 * 打开应用时间限制
	 */
	public int GetLimitPlayTimeSecond()
	{
		return 9999999;
	}
     
    public void RequestExit()
    {
    	// The process exits only when the SDK reports success; otherwise the game keeps running.
    	mOpeCenter.shouldQuitGame(MainActivity.this, new OperateCenter.OnQuitGameListener() 
    	{
            @Override
            public void onQuitGame(boolean success) 
            {
                if (success) 
                {
                    MainActivity.this.finish();
                    System.exit(0);
                }
            }
        });
    }
    
    /**
     * Builds JSON with the current account's uid and state; any exception while reading the
     * account leaves the empty string as the result.
     */
    public String GetSDKCheckLoginData()
    {
		String szUserInfo = "";
		JSONObject jsonObject = new JSONObject();
		try
		{
			User mUser = mOpeCenter.getCurrentAccount();
			jsonObject.put("uid", mUser.getUid());
			jsonObject.put("state", mUser.getState());
			szUserInfo = jsonObject.toString();
		}
		catch (Exception ex)
		{
		}
		return szUserInfo;
	}
    
    /**
     * Logs the error, then hands it to the earlier handler, which on Android ends the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) 
    {
          // Logs only the message at info level under the AresVirus tag; the full trace goes to
          // standard error on the next line.
          Log.i("AresVirus", "uncaughtException =" + throwable.getMessage());
          throwable.printStackTrace();
          // Null when no handler was installed before; then the exception is only logged.
          if (m_defaultHandler != null)
          {
              m_defaultHandler.uncaughtException(thread, throwable);
          }
    }

	public boolean NeedShowPayType()
	{
		return false;
	}

	public boolean IsAdult()
	{
		return true;
	}
	
}
