/*
 * Runs the app's home screen: a toolbar with a custom title font, a banner ad, and a three-page
 * ViewPager paired with a MaterialTabHost, where a swipe selects the matching tab. The options
 * menu and the rate dialog send the user to the app's store listing or to a more-apps link.
 * Pressing back never leaves directly; it opens the rate dialog, whose "Later" button finishes the
 * activity. On destroy it stops PlayerService if the system reports it running.
 */
package com.pritato.rainsounds.nature.relax;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.neokree.materialtabs.MaterialTabHost;

@SuppressWarnings("deprecation")
public class MainActivity extends ActionBarActivity implements it.neokree.materialtabs.b{
	private ViewPager pager;
	private MainPagerAdapter pagerAdapter;
	MaterialTabHost tabHost;
	Toolbar mToolbar;
	AlertDialog rateDialog;
	/**
	 * Tab labels, added in this order, so the tab at index i sits over pager page i.
	 */
	private String [] tabTitles={"ALL MUSIC","DOWNLOAD","MY FAVORITES"};
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		 mToolbar=(Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(getString(R.string.app_name));
		setSupportActionBar(mToolbar);

		 Typeface mTitleFont = Typeface.createFromAsset(getAssets(), "type.ttf");

		// Finds the toolbar's title TextView by comparing each child's text with the activity
		// title and gives the first match the asset font; if none matches, nothing is restyled.
		for (int i = 0; i < mToolbar.getChildCount(); i++) {
	        View view = mToolbar.getChildAt(i);
	        if (view instanceof TextView) {
	            TextView tv = (TextView) view;
	            if (tv.getText().equals(getTitle())) {
	                tv.setTypeface(mTitleFont);
	                break;
	            }
	        }
	    }

		 mToolbar=(Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		adView =(AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	       .build();
	    adView.loadAd(adRequest);

		tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
		pager = (ViewPager) findViewById(R.id.pager);

		// init view pager
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// when user do a swipe the selected tab change
				tabHost.setSelectedNavigationItem(position);

			}
		});

		// insert all tabs from tabTitles
		for (String tab_name : tabTitles) {
			// Builds one tab per entry of tabTitles, in array order, each taking its label and
			// this activity.
			tabHost.a(tabHost.a()
					.a(tab_name)
					.a(this));
		}

	}

	@Override
	public void a(it.neokree.materialtabs.a tab) {
		// when the tab is clicked the pager swipe content to the tab position
		pager.setCurrentItem(tab.f());

	}

	@Override
	public void b(it.neokree.materialtabs.a mdTab) {

	}

	@Override
	public void c(it.neokree.materialtabs.a mdTab) {

	}
	@Override
	public
	boolean
	onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public
	boolean
	onOptionsItemSelected(MenuItem item)
	{
		// Stays true for the ids handled here, so the event counts as consumed; the overflow item
		// is consumed with no action, and other ids go to the superclass, whose answer is
		// returned.
		boolean ret = true;

		// Handle item selection
		switch (item.getItemId())
		{

			case R.id.menu_overflow:
				break;
			case R.id.menu_rateapp:

				final String appPackageName = getPackageName(); // package name of
				// the app

				try
				{
					// Tries the market: scheme first; when no installed app can open it,
					// startActivity throws ActivityNotFoundException and the same listing opens as
					// a web page instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				}
				catch (ActivityNotFoundException anfe)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				break;
			case R.id.menu_moreapp:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_app))));
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	/**
	 * Reports whether any running service has the given class's fully qualified name;
	 * Integer.MAX_VALUE asks for the whole list rather than a capped one.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void onDestroy(){

		// The static notification manager is reached only after the service is found running; its
		// notifications are cleared before the service is stopped.
		if(isServiceRunning(PlayerService.class)){
			PlayerService.notificationManager.cancelAll();
			stopService(new Intent(MainActivity.this,PlayerService.class));
			

		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed is not called, so back alone never closes this screen; only the
		// dialog's "Later" button finishes it.
		showRateDialog();


	}

	/**
	 * Builds a fresh dialog on every call and keeps it in rateDialog so the button listeners can
	 * dismiss it. The positive button, labelled "Later", dismisses and finishes; the negative,
	 * "Love it!", opens the store listing and leaves the activity open.
	 */
	public void showRateDialog()

	{
		rateDialog = new AlertDialog.Builder(this).create();

		rateDialog.setTitle("Rate app!");
		rateDialog.setMessage("If you like this app,Please rate 5* for us.\nThank you !!");
		rateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Later",
				new DialogInterface.OnClickListener()
				{

					@Override
					public
					void
					onClick(DialogInterface arg0, int arg1)
					{
						rateDialog.dismiss();
						finish();
					}

				});
		rateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Love it!",
				new DialogInterface.OnClickListener()
				{
					@Override
					public
					void
					onClick(DialogInterface arg0, int arg1)
					{

						// Same market-then-web fallback as the rate menu item.
						final String appPackageName = getPackageName(); // package name of
						// the app

						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + appPackageName)));
						}
						catch (ActivityNotFoundException anfe)
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id="
											+ appPackageName)));
						}
					}
				});
		rateDialog.show();
	}
}
