/*
 * Application subclass whose onCreate only runs the base implementation.
 */
package com.jalvevel.aresvirus;

import android.app.Application;

public class MainApplication extends Application 
{  
  @Override  
  public void onCreate() 
  {  
	  super.onCreate();
  }  
}
