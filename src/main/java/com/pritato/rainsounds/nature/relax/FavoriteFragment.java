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
public class FavoriteFragment extends Fragment {

    public static ListView favoritesListView;
    public static DownloadDbHelper database;
    public static DownloadDbHelper.DownloadDbManager databaseConnection;
    public static FilterListAdapter adapter;
    public static TextView emptyView;
    public static int sortOrder;
    static NetUtils settings;
    public static List<Song> favorites;
    public static ArrayList<String> pathList;
    public static ArrayList<String> playlistList;
    public static ArrayList<String> idList;
    public static ArrayList<String> categoryList;
    public static ArrayList<String> typeList;
    public static ArrayList<String> volumeList;
    public static ArrayList<String> rateList;
    public static ArrayList<String> extraList;
    public static String[] titleArray;
    public static String[] pathArray;
    public static String[] playlistArray;
    public static String[] idArray;
    public static String[] categoryArray;
    public static String[] typeArray;
    public static String[] volumeArray;
    public static String[] rateArray;
    public static String[] extraArray;
    static ArrayList<String> titleList;
    Song selectedItem;
    LinearLayout contentLayout;
    int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        setHasOptionsMenu(true);

        favoritesListView = (ListView) view.findViewById(R.id.lsv_fav);

        emptyView = (TextView) view.findViewById(R.id.textView1);
        database = new DownloadDbHelper(getActivity());
        // Shared connection opened here and closed in onPause and onDestroyView. isClosed guards
        // against closing it twice.
        databaseConnection = DownloadDbHelper.DownloadDbManager.INSTANCE;
        databaseConnection.open(getActivity());
        settings = new NetUtils(getActivity());
        contentLayout = (LinearLayout) view.findViewById(R.id.linear);

        favorites = database.getDownloads();
        adapter = new FilterListAdapter(favorites, getActivity(), sortOrder);
        favoritesListView.setAdapter(adapter);

        // INVISIBLE rather than GONE keeps the content's layout space while the empty message
        // shows.
        if (favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);

        } else {
            emptyView.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = favorites.get(position);
                // getMid must hold a decimal integer, or parseInt throws NumberFormatException.
                // The parsed value is sent as POSITION.
                int index = Integer.parseInt(selectedItem.getMid());
                ServerConfig.currentPath = selectedItem.getName();
                Intent i = new Intent(getActivity(), MusicPlayActivity.class);
                i.putExtra("POSITION", index);
                // These arrays come from onResume, which runs after onCreateView, so they exist
                // before any item can be tapped. Each is in the same order as favorites.
                MusicPlayActivity.images = titleArray;
                MusicPlayActivity.catNames = pathArray;
                MusicPlayActivity.songKeys = idArray;
                MusicPlayActivity.catIds = categoryArray;
                MusicPlayActivity.urls = typeArray;
                MusicPlayActivity.titles = volumeArray;
                MusicPlayActivity.durations = rateArray;
                MusicPlayActivity.descriptions = extraArray;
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
        favorites = database.getDownloads();
        adapter = new FilterListAdapter(favorites, getActivity(), sortOrder);
        favoritesListView.setAdapter(adapter);

        if (favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        titleList = new ArrayList<String>();
        pathList = new ArrayList<String>();
        categoryList = new ArrayList<String>();
        idList = new ArrayList<String>();
        volumeList = new ArrayList<String>();
        typeList = new ArrayList<String>();
        rateList = new ArrayList<String>();
        extraList = new ArrayList<String>();
        playlistList = new ArrayList<String>();

        // The arrays start at length 0. toArray allocates a new array whenever the list outgrows
        // the one passed in.
        titleArray = new String[titleList.size()];
        pathArray = new String[pathList.size()];
        idArray = new String[idList.size()];
        categoryArray = new String[categoryList.size()];
        typeArray = new String[typeList.size()];
        volumeArray = new String[volumeList.size()];
        rateArray = new String[rateList.size()];
        extraArray = new String[extraList.size()];
        playlistArray = new String[playlistList.size()];
        // For 3 favorites, each array filled here ends with 3 entries, and index i holds fields of
        // favorites.get(i). With no favorites they stay empty.
        for (int i = 0; i < favorites.size(); i++) {
            Song item = favorites.get(i);
            titleList.add(item.getImage());
            titleArray = titleList.toArray(titleArray);
            pathList.add(item.getCatName());
            pathArray = pathList.toArray(pathArray);
            idList.add(String.valueOf(item.getMid()));
            idArray = idList.toArray(idArray);
            typeList.add(String.valueOf(item.getUrl()));
            typeArray = typeList.toArray(typeArray);
            volumeList.add(String.valueOf(item.getName()));
            volumeArray = volumeList.toArray(volumeArray);
            rateList.add(String.valueOf(item.getDuration()));
            rateArray = rateList.toArray(rateArray);
            extraList.add(item.getDesc());
            extraArray = extraList.toArray(extraArray);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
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
