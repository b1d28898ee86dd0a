/*
 * Shows the rows of the downloads table in a searchable list and hands the tapped song over to
 * MusicPlayActivity. onCreateView opens the shared download connection, builds a first
 * FilterListAdapter and installs the click handler. onResume, which runs after it, reloads the
 * rows, replaces the adapter and rebuilds the parallel string arrays. The click handler copies
 * those arrays into MusicPlayActivity's static fields. The options menu's search box lowercases
 * each query and passes it to whichever adapter is current. Almost every field is static, so all
 * instances of this fragment share it and other classes can read it.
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

import com.pritato.rainsounds.nature.relax.help.adapter.FilterListAdapter;
import com.pritato.rainsounds.nature.relax.help.database.DownloadDbHelper;
import com.pritato.rainsounds.nature.relax.help.database.Song;
import com.pritato.rainsounds.nature.relax.help.util.NetUtils;
import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists downloaded songs. On tap, it copies index-aligned parallel arrays into MusicPlayActivity's
 * static fields before starting that activity.
 */
public class DownloadFragment extends Fragment {

    public static ListView listView;
    public static DownloadDbHelper database;
    public static DownloadDbHelper.DownloadDbManager databaseConnection;
    public static FilterListAdapter adapter;
    public static TextView emptyView;
    /**
     * Third argument to every FilterListAdapter built here; nothing in this class assigns it, so
     * it stays at its default of 0 unless other code sets it.
     */
    public static int sortOrder;
    static NetUtils networkHelper;
    /**
     * Rows from getDownloads in the order it returns them; list positions in the click handler and
     * indexes into the arrays below both refer to this order.
     */
    public static List<Song> downloads;
    /**
     * Scratch lists that onResume recreates each time; each array below is the toArray result of
     * the list with the matching name.
     */
    public static ArrayList<String> catNameList;
    public static ArrayList<String> playlistList;
    public static ArrayList<String> idList;
    public static ArrayList<String> catIdList;
    public static ArrayList<String> urlList;
    public static ArrayList<String> titleList;
    public static ArrayList<String> durationList;
    public static ArrayList<String> descriptionList;
    public static String[] imageArray;
    public static String[] catNameArray;
    public static String[] playlistArray;
    public static String[] idArray;
    public static String[] catIdArray;
    public static String[] urlArray;
    public static String[] titleArray;
    public static String[] durationArray;
    public static String[] descriptionArray;
    static ArrayList<String> imageList;
    /**
     * The row most recently tapped, set by the click handler before the intent is built.
     */
    Song selectedItem;
    LinearLayout contentLayout;
    int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Without this call the host never calls onCreateOptionsMenu, and the search item would
        // not appear for this tab.
        setHasOptionsMenu(true);

        listView = (ListView) view.findViewById(R.id.lsv_fav);

        emptyView = (TextView) view.findViewById(R.id.textView1);
        database = new DownloadDbHelper(getActivity());
        // Shared connection opened here and closed in onPause and onDestroyView. isClosed guards
        // against closing it twice.
        databaseConnection = DownloadDbHelper.DownloadDbManager.INSTANCE;
        databaseConnection.open(getActivity());
        networkHelper = new NetUtils(getActivity());
        contentLayout = (LinearLayout) view.findViewById(R.id.linear);

        // A first load, so the list has rows as soon as the view exists; onResume loads again and
        // replaces this adapter.
        downloads = database.getDownloads();
        adapter = new FilterListAdapter(downloads, getActivity(), sortOrder);
        listView.setAdapter(adapter);

        // INVISIBLE rather than GONE keeps the content's layout space while the empty message
        // shows.
        if (downloads.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);

        } else {
            emptyView.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes downloads directly, so the row order of downloads and of the
                // list must match.
                selectedItem = downloads.get(position);
                // getMid must hold a decimal integer, or parseInt throws NumberFormatException.
                // The parsed value is sent as POSITION.
                int index = Integer.parseInt(selectedItem.getMid());
                ServerConfig.currentPath = selectedItem.getName();
                Intent i = new Intent(getActivity(), MusicPlayActivity.class);
                // POSITION carries the song's mid, not its row in the list: a row whose mid is "3"
                // sends 3 whichever row it sits in.
                i.putExtra("POSITION", index);
                // These arrays come from onResume, which runs after onCreateView, so they exist
                // before any item can be tapped. Each is in the same order as downloads.
                MusicPlayActivity.images = imageArray;
                MusicPlayActivity.catNames = catNameArray;
                MusicPlayActivity.songKeys = idArray;
                MusicPlayActivity.catIds = catIdArray;
                MusicPlayActivity.urls = urlArray;
                MusicPlayActivity.titles = titleArray;
                MusicPlayActivity.durations = durationArray;
                MusicPlayActivity.descriptions = descriptionArray;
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
        // super.onPause runs first and the connection is closed afterwards, each close guarded by
        // isClosed.
        super.onPause();
        if (!databaseConnection.isClosed()) {
            databaseConnection.close();
        }
    }

    /**
     * Reloads downloads and rebuilds the adapter so that changes made while paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        downloads = database.getDownloads();
        adapter = new FilterListAdapter(downloads, getActivity(), sortOrder);
        listView.setAdapter(adapter);

        if (downloads.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        // Fresh lists on every resume, so entries from an earlier resume never carry over into the
        // new arrays.
        imageList = new ArrayList<String>();
        catNameList = new ArrayList<String>();
        catIdList = new ArrayList<String>();
        idList = new ArrayList<String>();
        titleList = new ArrayList<String>();
        urlList = new ArrayList<String>();
        durationList = new ArrayList<String>();
        descriptionList = new ArrayList<String>();
        playlistList = new ArrayList<String>();

        // The arrays start at length 0. toArray allocates a new array whenever the list outgrows
        // the one passed in.
        imageArray = new String[imageList.size()];
        catNameArray = new String[catNameList.size()];
        idArray = new String[idList.size()];
        catIdArray = new String[catIdList.size()];
        urlArray = new String[urlList.size()];
        titleArray = new String[titleList.size()];
        durationArray = new String[durationList.size()];
        descriptionArray = new String[descriptionList.size()];
        playlistArray = new String[playlistList.size()];
        // For 3 downloads, each array filled here ends with 3 entries, and index i holds fields of
        // downloads.get(i). With no downloads they stay empty.
        for (int i = 0; i < downloads.size(); i++) {
            // For id, url, title and duration, String.valueOf stores the text "null" when a getter
            // returns null; image, category name and description are stored exactly as the getters
            // return them.
            Song item = downloads.get(i);
            imageList.add(item.getImage());
            // toArray runs inside the loop, so after each row the array has the list's current
            // length, growing 0, 1, 2 and so on.
            imageArray = imageList.toArray(imageArray);
            catNameList.add(item.getCatName());
            catNameArray = catNameList.toArray(catNameArray);
            idList.add(String.valueOf(item.getMid()));
            idArray = idList.toArray(idArray);
            urlList.add(String.valueOf(item.getUrl()));
            urlArray = urlList.toArray(urlArray);
            titleList.add(String.valueOf(item.getName()));
            titleArray = titleList.toArray(titleArray);
            durationList.add(String.valueOf(item.getDuration()));
            durationArray = durationList.toArray(durationArray);
            descriptionList.add(item.getDesc());
            descriptionArray = descriptionList.toArray(descriptionArray);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        // The search item is looked up twice: once for its action view, the SearchView, and once
        // as the MenuItem that the focus listener collapses.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);
        // Losing focus collapses the search item and clears the query without submitting it.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                String text = newText;
                // Filtering receives lower-case text in the default locale.
                text = text.toLowerCase(Locale.getDefault());
                // adapter is static and null until some onCreateView has built one; the check
                // skips filtering in that case rather than throwing.
                if (adapter != null)
                    adapter.filter(text);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView takes no default
                // action.
                return true;
            }
        });
    }

}
