/*
 * Lists Song rows as a remote picture plus a name in the asset font, and narrows them by name the
 * same way as the SoundInfo adapter. The constructor copies the given list into allItems. filter
 * rebuilds the caller's list from that copy and notifies the view. getCount and getView read that
 * list, so they follow the latest filter.
 */
package com.pritato.rainsounds.nature.relax.help.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritato.rainsounds.nature.relax.R;
import com.pritato.rainsounds.nature.relax.help.database.Song;
import com.pritato.rainsounds.nature.relax.help.imageloader.ImageLoader;
import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Activity activity;
    /**
     * This is the same list object the caller passed in, so filter changes the caller's list too.
     */
    private List<Song> items;
    /**
     * Copy taken at construction. filter always restores from it, not from the live list.
     */
    private ArrayList<Song> allItems;

    public ImageLoader imageLoader;

    public FilterListAdapter(List<Song> resources, Activity activity, int textViewResourceId) {
        this.activity = activity;
        this.items = resources;
        allItems = new ArrayList<>();
        allItems.addAll(resources);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {

        // The count follows the filtered list, not allItems.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data has to come from the list the caller
        // supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same song can get a different id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Every call inflates a new row and ignores the recycled view passed in.
        vi = inflater.inflate(R.layout.latest_lsv_item, null);

        holder.picture = (ImageView) vi.findViewById(R.id.picture);
        holder.text = (TextView) vi.findViewById(R.id.text);

        // The image URL is the configured base with the song's image string appended.
        imageLoader.displayImage(ServerConfig.imagesUrl + this.items.get(position).getImage().toString(), holder.picture);
        holder.text.setText(this.items.get(position).getName().toString());
            Typeface myFont = Typeface.createFromAsset(this.activity.getAssets(), "type.ttf");
holder.text.setTypeface(myFont);

        return vi;

    }

    class ViewHolder {

        public ImageView picture;
        public TextView text;
    }


    /**
     * Empty text restores all songs. Otherwise a song is kept when its lowercased name contains
     * the lowercased text; for example "storm" keeps "Thunderstorm".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (Song item : allItems) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
