/*
 * Binds a list of DownloadVideo entries to RecyclerView rows showing the shortened title and
 * channel, the service name and a thumbnail fetched through Volley's ImageLoader from
 * VideoAppController. Each holder sets its fonts once and remembers the position it was last bound
 * to. The asynchronous thumbnail callbacks compare that stored position with the one they were
 * started for and ignore results once the holder has been rebound. If obtaining the loader throws,
 * no thumbnails are requested and each row's spinner stays visible.
 */
package com.brivoza.videodownloader.adapter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.modal.DownloadVideo;
import com.brivoza.videodownloader.util.StringUtils;
import com.brivoza.videodownloader.util.Values;

import java.util.List;

public class DownloadVideoAdapter extends RecyclerView.Adapter<DownloadVideoAdapter.MyViewHolder> {

    private final String TAG = "DownloadVideoAdapter";

    private List<DownloadVideo> downloadVideos;
    private ImageLoader imageLoader;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoTitle, tvChanel, tvService;
        public ImageView ivThumb;
        public LinearLayout list_item_background;
        public ProgressBar progressBarLoading;

        public int errorColor;
        /**
         * Last position bound to this holder, rewritten on every bind and read by the image
         * callbacks to detect reuse.
         */
        public int position;

        /**
         * Resolved once per holder at creation, so binding a row does no font lookup.
         */
        private Typeface fontRegular, fontLight;

        public MyViewHolder(View view) {
            super(view);

            list_item_background = view.findViewById(R.id.list_item_background);
            tvVideoTitle = view.findViewById(R.id.tvVideoTitle);
            tvChanel = view.findViewById(R.id.tvChanel);
            tvService = view.findViewById(R.id.tvService);
            ivThumb = view.findViewById(R.id.ivThumb);
            progressBarLoading = view.findViewById(R.id.progressBarLoading);

            errorColor = ContextCompat.getColor(view.getContext(), R.color.error);
            fontLight = Values.getFontLight(view.getContext());
            fontRegular = Values.getFontRegular(view.getContext());

            tvVideoTitle.setTypeface(fontRegular);
            tvChanel.setTypeface(fontLight);
            tvService.setTypeface(fontLight);
        }
    }

    public DownloadVideoAdapter(List<DownloadVideo> downloadVideos) {
        this.downloadVideos = downloadVideos;
        // Any exception while getting the shared loader leaves imageLoader null, and
        // onBindViewHolder then skips thumbnail loading entirely.
        try {
            imageLoader = VideoAppController.getInstance().getImageLoader();
        } catch (Exception ex) {
            imageLoader = null;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so its layout parameters apply, with attachToRoot false because
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        DownloadVideo video = downloadVideos.get(position);

        // Title and channel both go through limitString with the same limit of 42 before display.
        String name = StringUtils.limitString(video.getName(), 42);
        String channel = StringUtils.limitString(video.getChannel(), 42);

        // Must be set before the image request starts, since a callback may arrive at once and
        // compares against this value.
        holder.position = position;

        holder.tvVideoTitle.setText(name);
        holder.tvChanel.setText(channel);
        holder.tvService.setText(video.getService());

        // A recycled holder drops the earlier item's thumbnail; the callbacks below apply only
        // while the holder still shows this position.
        holder.ivThumb.setImageDrawable(null);
        // Shown for every bind and hidden only by a callback, so with a null loader it stays
        // visible.
        holder.progressBarLoading.setVisibility(View.VISIBLE);
        if (imageLoader != null){
            // Volley's ImageLoader can call onResponse right away with isImmediate true, carrying
            // a cached bitmap or none, and call it again when the network load finishes.
            imageLoader.get(video.getThumb(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e(TAG, "Image Load Error: " + error.getMessage());
                    // The error is logged before the check, but the spinner is left alone if the
                    // holder now shows another position.
                    if (holder.position != position) return;
                    holder.progressBarLoading.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A late result for a rebound holder is dropped so it cannot overwrite the
                    // newer item's thumbnail.
                    if (holder.position != position) return;
                    // A null bitmap leaves the image cleared earlier in the bind empty.
                    if (response.getBitmap() != null) {
                        holder.ivThumb.setImageBitmap(response.getBitmap());
                    }
                    holder.progressBarLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return downloadVideos.size();
    }
}
