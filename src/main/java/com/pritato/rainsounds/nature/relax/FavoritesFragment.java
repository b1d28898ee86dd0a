/*
 * Shows the favorites table in a searchable list and, on a tap, sends the chosen song's mid as
 * POSITION to MusicPlayActivity along with parallel arrays of every favorite's fields.
 * onCreateView opens the shared FavoriteDbManager connection, builds the first adapter and
 * installs the click handler. onResume replaces the adapter and rebuilds the arrays, and onPause
 * and onDestroyView close the connection. The search box in the options menu narrows the current
 * adapter as the user types. Unlike DownloadFragment, its state is held in instance fields, so
 * each instance keeps its own list and arrays.
 */
package com.pritato.rainsounds.nature.relax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.pritato.rainsounds.nature.relax.help.adapter.FilterListAdapter;
import com.pritato.rainsounds.nature.relax.help.database.FavoriteDbHelper;
import com.pritato.rainsounds.nature.relax.help.database.Song;
import com.pritato.rainsounds.nature.relax.help.util.NetUtils;
import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

/**
 * Tab that lists favorites from the local database and opens MusicPlayActivity on a tap. The list
 * and the parallel string arrays are rebuilt on every resume, so they reflect favorites changed
 * while the fragment was paused.
 */
public class FavoritesFragment extends Fragment {

	/**
	 * Replaced on every onResume; the search listener reads this field each time text changes, so
	 * it always filters the adapter currently on the list.
	 */
	FilterListAdapter adapter;
	FavoriteDbHelper favoriteDb;
	ListView listView;
	LinearLayout contentLayout;
	/**
	 * Rows of the favorites table; the click handler indexes it by list position.
	 */
	List<Song> favorites;
	/**
	 * Third argument to FilterListAdapter; it is private and nothing here assigns it, so it is 0.
	 */
	private int layoutResId;
	NetUtils networkHelper;
	Song selectedFavorite;
	private FavoriteDbHelper.FavoriteDbManager databaseConnection;
	TextView emptyText;
	int position = 0;
	// ListView Item:
	ArrayList<String> images, catNames, shares, ids, catIds,
			urls, titles, durations, descriptions;
	/**
	 * Array forms of the lists above, rebuilt by onResume and handed to MusicPlayActivity's static
	 * fields on a tap.
	 */
	String[] imageArray, catNameArray, shareArray, idArray, catIdArray,
			urlArray, titleArray, durationArray, descriptionArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same layout as DownloadFragment, so both tabs find their list, empty message and
		// container under lsv_fav, textView1 and linear.
		View view = inflater.inflate(R.layout.fragment_favorite, container,
				false);
		// Needed for onCreateOptionsMenu to be called, which adds the search box.
		setHasOptionsMenu(true);

		listView = (ListView) view.findViewById(R.id.lsv_fav);
		emptyText = (TextView) view.findViewById(R.id.textView1);

		favoriteDb = new FavoriteDbHelper(getActivity());
		// databaseConnection is a shared singleton. It is opened here and closed in onPause and
		// onDestroyView, and both close calls check isClosed so a second close is skipped.
		databaseConnection = FavoriteDbHelper.FavoriteDbManager.INSTANCE;
		databaseConnection.open(getActivity());
		networkHelper = new NetUtils(getActivity());
		contentLayout = (LinearLayout) view.findViewById(R.id.linear);

		// First load so the list is filled as soon as the view exists; onResume loads again and
		// replaces this adapter.
		favorites = favoriteDb.getFavorites();
		adapter = new FilterListAdapter(favorites, getActivity(), layoutResId);
		listView.setAdapter(adapter);
		// With no favorites the empty message shows and the list container is hidden; otherwise it
		// is the reverse.
		if (favorites.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
		} else {
			emptyText.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				// position indexes favorites directly, so list rows and favorites must stay in the
				// same order.
				selectedFavorite = favorites.get(position);
				// getMid must hold a decimal integer string, or parseInt throws
				// NumberFormatException inside the click handler.
				int favPosition = Integer.parseInt(selectedFavorite.getMid());
				ServerConfig.currentPath = selectedFavorite.getName();
				Intent i = new Intent(getActivity(), MusicPlayActivity.class);
				// POSITION is the parsed mid, not the row: a favorite whose mid is "2" sends 2
				// wherever it appears in the list.
				i.putExtra("POSITION",favPosition);
				// The static fields get the arrays built by the last onResume. They are assigned
				// before startActivity so they are set when the new activity starts.
				MusicPlayActivity.images = imageArray;
				MusicPlayActivity.catNames = catNameArray;
				MusicPlayActivity.catIds = catIdArray;
				MusicPlayActivity.urls = urlArray;
				MusicPlayActivity.titles = titleArray;
				MusicPlayActivity.songKeys = idArray;
				MusicPlayActivity.durations = durationArray;
				MusicPlayActivity.descriptions = descriptionArray;
				MusicPlayActivity.shares = shareArray;
				startActivity(i);
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		if (!databaseConnection.isClosed()) {
			databaseConnection.close();
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// super.onPause runs first, then the connection is closed when still open.
		super.onPause();

		if (!databaseConnection.isClosed()) {
			databaseConnection.close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloaded here as well as in onCreateView, so returning from another screen shows the
		// current favorites.
		favorites = favoriteDb.getFavorites();
		adapter = new FilterListAdapter(favorites, getActivity(), layoutResId);
		listView.setAdapter(adapter);

		if (favorites.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
		} else {
			emptyText.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		}
		// New lists on each resume, so no entries from an earlier resume remain in the rebuilt
		// arrays.
		images = new ArrayList<String>();
		catNames = new ArrayList<String>();
		catIds = new ArrayList<String>();
		ids = new ArrayList<String>();
		titles = new ArrayList<String>();
		urls = new ArrayList<String>();
		descriptions = new ArrayList<String>();
		durations = new ArrayList<String>();
		shares = new ArrayList<String>();
		// These are zero-length arrays. toArray below returns a fresh array sized to the list
		// whenever the one passed is too small, so each assignment grows it by one: three
		// favorites leave imageArray with length 3.
		imageArray = new String[images.size()];
		catNameArray = new String[catNames.size()];
		idArray = new String[ids.size()];
		catIdArray = new String[catIds.size()];
		urlArray = new String[urls.size()];
		titleArray = new String[titles.size()];
		durationArray = new String[durations.size()];
		descriptionArray = new String[descriptions.size()];
		shareArray = new String[shares.size()];

		// Each array filled here gets one entry per favorite in list order, so index i lines up
		// with row i of favorites.
		for (int i = 0; i < favorites.size(); i++) {
			// For id, url, title and duration, String.valueOf turns a null from the getter into
			// the text "null"; image, category name and description are stored as returned.
			Song song = favorites.get(i);
			images.add(song.getImage());
			imageArray = images.toArray(imageArray);
			catNames.add(song.getCatName());
			catNameArray = catNames.toArray(catNameArray);
			ids.add(String.valueOf(song.getMid()));
			idArray = ids.toArray(idArray);
			urls.add(String.valueOf(song.getUrl()));
			urlArray = urls.toArray(urlArray);
			titles.add(String.valueOf(song.getName()));
			titleArray = titles.toArray(titleArray);
			durations.add(String.valueOf(song.getDuration()));
			durationArray = durations.toArray(durationArray);
			descriptions.add(song.getDesc());
			descriptionArray = descriptions.toArray(descriptionArray);

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// attach to menu XML
		inflater.inflate(R.menu.menu_search, menu);

		final SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();

		// The search item is fetched again as a MenuItem so the focus listener can collapse it.
		final MenuItem searchItem = menu.findItem(R.id.search);

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the search box and clears its text without submitting it.
				if (!hasFocus) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);

				}
			}
		});

		// assign listeners to search box
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String text) {
				// The query is lowercased with the device locale before it goes to the adapter's
				// filter.
				String mQuery = text.toString().toLowerCase(Locale.getDefault());

				if (adapter != null) {
					adapter.filter(mQuery);
				}
				// Returning false leaves SearchView's default handling of text changes in place.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// Returning true marks submit as handled, so SearchView takes no further action.
				return true;
			}

		});
	}
}
