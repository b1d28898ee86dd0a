/*
 * Gives a ViewPager one fragment per tab position. FragmentPagerAdapter calls getItem only for
 * positions that have no fragment yet.
 */
package com.pritato.rainsounds.nature.relax;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Three tabs: 0 is LatestFragment, 1 is DownloadFragment, 2 is FavoritesFragment.
 */
public class MainPagerAdapter extends FragmentPagerAdapter{

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch( position ){
		case 0:
			fragment = new LatestFragment();
			break;

		case 1:
			fragment = new DownloadFragment();
			break;
		case 2:
			fragment = new FavoritesFragment();
			break;

		// Any position outside 0 to 2 yields null. getCount limits the pager to those three
		// positions.
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
