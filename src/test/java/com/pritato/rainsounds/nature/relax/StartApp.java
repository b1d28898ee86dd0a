package com.pritato.rainsounds.nature.relax;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: starts the catalogue server stand-in, opens
 * MainActivity as the launcher does and prints what the main screen shows. Not one of the tests:
 * run it with mvn -q test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startServer();
		MainActivity main = Host.startMain();
		System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabHost);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.println("Tab " + i + ": " + ((TextView) tabs.getChildAt(i)).getText());
		}
		ListView rows = Host.list(main, R.id.lsv_latest);
		System.out.println("ALL MUSIC rows:");
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + Host.rowText(rows, i));
		}
	}
}
