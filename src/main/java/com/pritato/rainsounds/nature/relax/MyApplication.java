/*
 * Application subclass whose startup only runs the default onCreate.
 */
package com.pritato.rainsounds.nature.relax;

import android.app.Application;

public class MyApplication extends Application{
	 @Override
	    public void onCreate() {
	        super.onCreate();
	    }
}
