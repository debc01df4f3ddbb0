/*
 * Supplies ListView rows for a list of DownloadMedia items, each showing the item's text beside a
 * circle image. The circle and text are red for a selected item and black otherwise. getView
 * inflates media_list_view_item only when no row is handed back for reuse. It caches that row's
 * views, colors and light font in a ViewHolder stored as the row's tag, and every call, new row or
 * reused, ends by repopulating that holder from the item at the requested position.
 */
package com.brivoza.videodownloader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.modal.DownloadMedia;
import com.brivoza.videodownloader.util.Values;

import java.util.List;

public class DownloadMediaListAdapter extends BaseAdapter {

    private final String TAG = "DownloadMediaListAdapter";

    private Context context;
    private Typeface fontLight;
    /**
     * Held by reference, so getCount, getItem and getView always read the caller's current list
     * contents.
     */
    private List<DownloadMedia> downloadMedias;

    public DownloadMediaListAdapter(Context context, List<DownloadMedia> downloadMedias) {
        this.context = context;
        this.downloadMedias = downloadMedias;
        // Looked up once per adapter and applied to each newly inflated row's text view.
        fontLight = Values.getFontLight(context);
    }

    @Override
    public int getCount() {
        return downloadMedias.size();
    }

    @Override
    public Object getItem(int location) {
        return downloadMedias.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        DownloadMedia media = downloadMedias.get(position);

        // A null convertView means no row is available for reuse, so a row and its holder are
        // built; otherwise the holder saved in the row's tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters declared on the layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.media_list_view_item, null);

            viewHolder = new ViewHolder();
            viewHolder.ivCurcle = convertView.findViewById(R.id.ivCurcle);
            viewHolder.tvText = convertView.findViewById(R.id.tvText);

            // Colors are resolved once per new row and kept in the holder, so populate never needs
            // the context.
            viewHolder.selectedColor = ContextCompat.getColor(context, R.color.red);
            viewHolder.hintColor = ContextCompat.getColor(context, R.color.black);

            viewHolder.setFont(fontLight);

            // The tag is what lets the else branch recover this holder when the row comes back for
            // reuse.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and reused rows alike, so a reused row never keeps the previous item's text
        // or selection state.
        viewHolder.populate(media);

        return convertView;
    }

    public static class ViewHolder {
        ImageView ivCurcle;
        TextView tvText;

        int selectedColor, hintColor;

        void setFont(Typeface f) {
            tvText.setTypeface(f);
        }

        void populate(DownloadMedia media) {

            // Both branches set background, text and color, so no state from an earlier item
            // survives on a reused row.
            if (media.isSelected()) {
                ivCurcle.setBackgroundResource(R.drawable.default_task_curcle_selected);
                tvText.setText(media.getText());
                tvText.setTextColor(selectedColor);
            } else {
                ivCurcle.setBackgroundResource(R.drawable.default_task_curcle);
                tvText.setText(media.getText());
                tvText.setTextColor(hintColor);
            }
        }
    }

}
