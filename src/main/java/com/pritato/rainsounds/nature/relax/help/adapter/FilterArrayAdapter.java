/*
 * Shows SoundInfo rows as a remote picture plus a name in the asset font, and narrows them by
 * name. The constructor copies the given list into allItems. filter then rebuilds the caller's own
 * list from that copy and notifies the view. getView binds whatever that list holds after the
 * latest filter call.
 */
package com.pritato.rainsounds.nature.relax.help.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritato.rainsounds.nature.relax.R;
import com.pritato.rainsounds.nature.relax.help.imageloader.ImageLoader;
import com.pritato.rainsounds.nature.relax.help.model.SoundInfo;
import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter over SoundInfo rows with the same name filter as FilterListAdapter.
 */
public class FilterArrayAdapter extends ArrayAdapter<SoundInfo> {

    public ImageLoader imageLoader;
    private int layoutResId;
    private Activity activity;
    /**
     * This is the same list object the caller passed in, not a copy, so filter changes the
     * caller's list as well.
     */
    private List<SoundInfo> items;
    private SoundInfo currentItem;
    /**
     * Snapshot taken once in the constructor. Items added to the caller's list later are not in
     * it, so the next filter call drops them.
     */
    private ArrayList<SoundInfo> allItems;

    public FilterArrayAdapter(Activity activity, int resource, List<SoundInfo> items, int textViewResourceId) {
        super(activity, resource, items);
        this.activity = activity;
        layoutResId = resource;
        this.items = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        imageLoader = new ImageLoader(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;

        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the view's tag is reused.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutResId, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        // A position past the end returns the row unbound. For example, position 5 with 5 items
        // gives 5 + 1 > 5.
        if ((items == null) || ((position + 1) > items.size()))
            return view;

        currentItem = items.get(position);

        // The lookups run on every call, so a recycled holder is refilled each time.
        holder.picture = (ImageView) view.findViewById(R.id.picture);
        holder.text = (TextView) view.findViewById(R.id.text);

        // The image URL is the configured base with the item's image string appended.
        imageLoader.displayImage(ServerConfig.imagesUrl + this.currentItem.getImage().toString(), holder.picture);
        holder.text.setText(this.currentItem.getName().toString());
        // The font is loaded from the asset on each bind.
        Typeface myFont = Typeface.createFromAsset(this.activity.getAssets() , "type.ttf");
        holder.text.setTypeface(myFont);
        return view;
    }

    public class ViewHolder {

        public TextView text;
        public ImageView picture;

    }

    /**
     * Empty text restores every item. Otherwise only names containing the text, both lowercased in
     * the default locale, are kept; for example "RAIN" keeps "Heavy rain".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first keeps the filtered list from accumulating across calls.
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {

            for (SoundInfo item : allItems) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }
}
