/*
 * Lists downloaded videos from the local database in a RecyclerView and lets the user play or
 * delete them. loadVideoDataFromDatabase is the single refresh path: it refills downloadVideos in
 * place and toggles an empty-state help panel. It runs on creation, after a swipe delete, after an
 * undo and in onVideoDownloadComplete. A tap dispatches on the video's status, and a swipe in
 * either direction deletes the row's record and offers an undo snackbar that writes the same
 * object back. The views and adapter are built in onCreateView, so the refresh and callbacks
 * depend on it having run first.
 */
package com.brivoza.videodownloader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.adapter.DownloadVideoAdapter;
import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.db.DatabaseHandler;
import com.brivoza.videodownloader.events.VideoListFragmentEvents;
import com.brivoza.videodownloader.listener.ClickListener;
import com.brivoza.videodownloader.listener.RecyclerTouchListener;
import com.brivoza.videodownloader.modal.DownloadVideo;
import com.brivoza.videodownloader.util.MyToasts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements VideoListFragmentEvents {
    private final String TAG = "VideoListFragment";
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Cleared and refilled in place, never reassigned, because this same object is the one passed
     * to the adapter.
     */
    private List<DownloadVideo> downloadVideos = new ArrayList<>();

    private DownloadVideoAdapter videoAdapter;
    private LinearLayout background_layout, layout_help;

    public VideoListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        context = rootView.getContext();

        initComponents();

        return rootView;
    }

    private void initComponents() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        background_layout = rootView.findViewById(R.id.background_layout);
        layout_help = rootView.findViewById(R.id.layout_help);

        videoAdapter = new DownloadVideoAdapter(downloadVideos);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoAdapter);
        // Needs the adapter and both layouts assigned above, since it toggles the layouts and
        // notifies the adapter.
        loadVideoDataFromDatabase();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(final View view, final int position) {
                onDownloadVideoClicked(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Swipe to delete
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            // Dragging is disabled: the drag flags are 0 and onMove refuses every move, so only
            // left or right swipes are handled.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // remove item
                DownloadVideoAdapter.MyViewHolder mv = (DownloadVideoAdapter.MyViewHolder) viewHolder;
                // The row is found by the holder's stored position and deleted from the database.
                // The list is then reloaded from the database instead of removing the item
                // locally, so the list matches the stored rows.
                final DownloadVideo deletedVideo = downloadVideos.get(mv.position);
                new DatabaseHandler(context).deleteDownloadVideo(deletedVideo);

                loadVideoDataFromDatabase();
                // The deleted object is captured for the undo action because the list no longer
                // contains it after the reload.
                showUndoSnackBar(deletedVideo);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void onDownloadVideoClicked(final int position) {
        DownloadVideo video = downloadVideos.get(position);
        // Status 3 only logs a failure, 1 shows a still-downloading toast and 2 tries to play the
        // file; any other status does nothing.
        if (video.getStatus() == 3) {
            Log.i(TAG, "Download failed");
        } else if (video.getStatus() == 1) {
            MyToasts.showMessage(context, MyToasts.Message.VIDEO_IS_DOWNLOADING);
        } else if (video.getStatus() == 2) {

            File file = new File(video.getSavePath());
            // A completed record whose file no longer exists, for example after it was moved
            // outside the app, gets a toast instead of an intent.
            if (!file.exists()) {
                MyToasts.showMessage(context, MyToasts.Message.FILE_MOVED);
            } else {
                try {
                    Uri videoUrl;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        videoUrl = FileProvider.getUriForFile(
                                context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", new File(video.getSavePath()));
                    } else {
                        videoUrl = Uri.fromFile(new File(video.getSavePath()));
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUrl);
                    // Setting the MIME type makes the system offer video players to handle the
                    // URI.
                    intent.setDataAndType(videoUrl, "video/*");
                    // The player gets read access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    // Any failure, such as no app able to handle the intent, is logged and told.
                    Log.e(TAG, "Unable to play: " + ex);
                    MyToasts.showMessage(context, MyToasts.Message.UNABLE_TO_PLAY);
                }
            }
        }
    }

    private void loadVideoDataFromDatabase() {
        // Emptied first so repeated refreshes never duplicate rows.
        downloadVideos.clear();
        List<DownloadVideo> videoList = new DatabaseHandler(context).getAllDownloadVideos();
        for (DownloadVideo dv : videoList) downloadVideos.add(dv);

        // An empty result shows the help layout on the hint background; otherwise help is hidden
        // and the background is white. Both branches notify the adapter, so rows that were cleared
        // also disappear.
        if (downloadVideos.isEmpty()) {
            layout_help.setVisibility(View.VISIBLE);
            background_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.hint_back));
            videoAdapter.notifyDataSetChanged();
        } else {
            layout_help.setVisibility(View.GONE);
            background_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void showUndoSnackBar(final DownloadVideo deletedVideo) {
        Snackbar snackbar = Snackbar
                .make(rootView, "Video is removed!", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // undo is selected, restore the deleted item
                        if (deletedVideo != null) {
                            new DatabaseHandler(context).addDownloadVideo(deletedVideo);
                            loadVideoDataFromDatabase();
                        }
                    }
                });
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        View sbView = snackbar.getView();
        // The snackbar's message view is looked up by its support-library id to force white text.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onVideoDownloadComplete() {
        loadVideoDataFromDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking errors are ignored so resuming never fails because of analytics.
        try {
            VideoAppController.getInstance().trackScreenView("Video List Fragment");
        } catch (Exception ignored) {
        }
    }
}
