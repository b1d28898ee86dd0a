/*
 * Loads a list of sounds from a server, shows it with a search box, and opens the player for a
 * tapped item. onCreateView starts LoadTracksTask only when a network is up. The task shows a
 * blocking dialog, downloads the response off the UI thread, then parses the "Online Mp3" array
 * into latestItems. It copies each item's fields into parallel string arrays and only then sets
 * the adapter, so items can be tapped only after parsing. A tap writes the choice into
 * ServerConfig statics and gives the arrays to MusicPlayActivity statics before starting it.
 */
package com.pritato.rainsounds.nature.relax;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pritato.rainsounds.nature.relax.help.adapter.FilterArrayAdapter;
import com.pritato.rainsounds.nature.relax.help.model.SoundInfo;
import com.pritato.rainsounds.nature.relax.help.util.DialogHelper;
import com.pritato.rainsounds.nature.relax.help.util.NetUtils;
import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

public class LatestFragment extends Fragment {
	ListView listView;
	List<SoundInfo> latestItems;
	NetUtils networkHelper;
	private SoundInfo selectedItem;
	DialogHelper dialogHelper = new DialogHelper();
	private int currentItem;
	FilterArrayAdapter adapter;
	int position = 0;
	// ListView Item:
	ArrayList<String> images, catNames,shares, ids, catIds,urls,titles,durations,descriptions;
	/**
	 * Parallel arrays: after parsing, index i of each holds one field of latestItems.get(i), and
	 * MusicPlayActivity reads them by that index.
	 */
	String[] imageArray, catNameArray,shareArray,idArray, catIdArray,urlArray,titleArray,durationArray,descriptionArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_latest, container, false);
		setHasOptionsMenu(true);

	
		listView = (ListView) view.findViewById(R.id.lsv_latest);
		latestItems = new ArrayList<SoundInfo>();
		
		images = new ArrayList<String>();
		catNames = new ArrayList<String>();
		ids = new ArrayList<String>();
		catIds = new ArrayList<String>();
		titles = new ArrayList<String>();
		urls = new ArrayList<String>();
		durations = new ArrayList<String>();
		descriptions = new ArrayList<String>();
		shares = new ArrayList<String>();
		// Zero-length arrays make each later toArray call allocate a new array sized to its list.
		imageArray = new String[images.size()];
		catNameArray = new String[catNames.size()];
		urlArray = new String[urls.size()];
		catIdArray = new String[catIds.size()];
		titleArray = new String[titles.size()];
		durationArray = new String[durations.size()];
		descriptionArray = new String[descriptions.size()];
		idArray = new String[ids.size()];
		shareArray = new String[shares.size()];
		
		// Fetching the track list Json Array:
		networkHelper = new NetUtils(getActivity());
		// With no network the lists stay empty and no adapter is set.
		if (NetUtils.isNetworkConnected(getActivity())) {
			new LoadTracksTask().execute(new String[]{ServerConfig.latestApiUrl});
		} else {
			showToast("No Network Connection!!!");
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {

				// mid holds the item's "id" field and is sent as the POSITION extra. The
				// name holds "mp3_title" and becomes currentPath.
				selectedItem = latestItems.get(position);
				int mid=selectedItem.getMid();
				String name=selectedItem.getName();
				// currentIndex is the list position, while the POSITION extra below is the item's
				// mid, so the two values usually differ.
				ServerConfig.currentIndex = position;
				Log.e("POS", ""+mid);
				Log.e("FAVPOS", ""+ServerConfig.currentIndex);
				ServerConfig.currentSound = String.valueOf(mid);
				ServerConfig.currentImage ="";
				ServerConfig.currentPath =name;
				Log.e("NAME", name);
				Intent i = new Intent(getActivity(), MusicPlayActivity.class);
				i.putExtra("POSITION",mid);
				// The arrays go through static fields, not the Intent, so the player sees the
				// lists from the latest parse.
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


	public void setupAdapter(){
		// The adapter wraps latestItems itself, and the search filter works on it through
		// adapter.filter.
		adapter = new FilterArrayAdapter(getActivity(),R.layout.latest_lsv_item, latestItems, currentItem);
		listView.setAdapter(adapter);		
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	

	

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so views are touched only in the first and last.
	 */
	private class LoadTracksTask extends AsyncTask<Object, Object, Object> {
		ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object... params) {
			// execute received a String[] as its whole varargs array, so params is a String[] at
			// runtime and this cast succeeds.
			return fetchData((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			parseResponse((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected String fetchData(String... urls) {
			// Only the first URL is fetched.
			return NetUtils.fetchUrl(urls[0]);
		}

		protected void parseResponse(String response) {
			super.onPostExecute(response);
			// A fragment that has left its activity (a rotation, the screen closed) takes no
			// answer: its dialog went with the old window and a new view fetches its own list.
			if (getActivity() == null) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null or empty body shows both a toast and an alert, sets no adapter and leaves the
			// list empty.
			if (response == null || response.length() == 0) {
				showToast("Server Connection Error");
				dialogHelper.showAlert(getActivity(), "Server Connection Error", "May Server Under Maintaines Or Low Network", false);
			} else {

				JSONArray jsonArray = null;
				try {
					JSONObject jObj = new JSONObject(response);
					jsonArray = jObj.getJSONArray("Online Mp3");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						SoundInfo soundItem = new SoundInfo();
						// getInt and getString throw JSONException when a key is missing or has
						// the wrong type, which ends the loop at that element.
						soundItem.setMid(jsonObject.getInt("id"));
						soundItem.setCatId(jsonObject.getInt("cat_id"));
						soundItem.setCatName(jsonObject.getString("category_name"));
						soundItem.setName(jsonObject.getString("mp3_title"));
						soundItem.setUrl(jsonObject.getString("mp3_url"));
						soundItem.setShare(jsonObject.getString("share_url"));
						soundItem.setDesc(jsonObject.getString("mp3_description"));
						soundItem.setDuration(jsonObject.getString("mp3_duration"));
						soundItem.setImage(jsonObject.getString("mp3_thumbnail"));
						latestItems.add(soundItem);
					}

				} catch (JSONException e) {
					// On a parse error, items added before the bad element stay in latestItems and
					// are still copied and shown, with the server error toast.
					e.printStackTrace();
					showToast("Server Connection Error");
				}

				// Each toArray call gets an array one shorter than its list, so it returns a new
				// array. With three items, the third call gets a length-2 array and returns a
				// length-3 one.
				for (int i = 0; i < latestItems.size(); i++) {
					selectedItem = latestItems.get(i);
					images.add(selectedItem.getImage());
					imageArray = images.toArray(imageArray);
					catNames.add(selectedItem.getCatName());
					catNameArray = catNames.toArray(catNameArray);
					// Ids are stored as strings, and this array reaches the player as songKeys.
					ids.add(String.valueOf(selectedItem.getMid()));
					idArray = ids.toArray(idArray);
					catIds.add(String.valueOf(selectedItem.getCatId()));
					catIdArray = catIds.toArray(catIdArray);
					urls.add(String.valueOf(selectedItem.getUrl()));
					urlArray = urls.toArray(urlArray);
					titles.add(String.valueOf(selectedItem.getName()));
					titleArray = titles.toArray(titleArray);
					durations.add(String.valueOf(selectedItem.getDuration()));
					durationArray = durations.toArray(durationArray);
					descriptions.add(selectedItem.getDesc());
					descriptionArray = descriptions.toArray(descriptionArray);
					shares.add(selectedItem.getShare());
					shareArray = shares.toArray(shareArray);
				}
				// Runs after a parse error too, showing the items parsed so far, or an empty list.
				setupAdapter();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// attach to menu XML
		inflater.inflate(R.menu.menu_search, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the search field and clears its text without submitting
				// it.
				if (!hasFocus) {
					MenuItemCompat.collapseActionView(searchItem);
					searchView.setQuery("", false);
					
				}
			}
		});

		// assign listeners to search box
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String text) {
				// The adapter stays null until the task finishes, so typing before the list
				// arrives filters nothing.
				String mQuery = text.toString().toLowerCase(Locale.getDefault());
				
				if(adapter != null){
					adapter.filter(mQuery);

				}    
				// Returning false lets SearchView carry out its default handling of the change.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// Returning true marks a submit as handled, so pressing enter does nothing beyond
				// the filtering already done while typing.
				return true;
			}

		});
	}

}
