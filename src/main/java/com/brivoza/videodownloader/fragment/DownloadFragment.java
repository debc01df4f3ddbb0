/*
 * Runs a three-step flow: enter a video URL, pick one media variant, then start the download.
 * Continue checks connectivity and a non-empty URL, shows a wait dialog, asks the host to prepare
 * a full-screen ad, and asks VideoControl to resolve the URL. Its callback stores the response and
 * refills the list shared with the adapter, then shows the media box. Tapping a row selects only
 * that item and reveals the download section. Start download combines the stored response with the
 * selected item into a DownloadVideo and hands it to the host. Clear returns every part of the
 * screen to step one.
 */
package com.brivoza.videodownloader.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.adapter.DownloadMediaListAdapter;
import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.control.VideoControl;
import com.brivoza.videodownloader.dialog.WaitDialog;
import com.brivoza.videodownloader.events.DownloadFragmentEvents;
import com.brivoza.videodownloader.events.HomeActivityEvents;
import com.brivoza.videodownloader.modal.DownloadMedia;
import com.brivoza.videodownloader.modal.DownloadVideo;
import com.brivoza.videodownloader.modal.VideoResponse;
import com.brivoza.videodownloader.util.AppData;
import com.brivoza.videodownloader.util.ExpandedListView;
import com.brivoza.videodownloader.util.MyDevice;
import com.brivoza.videodownloader.util.MyToasts;
import com.brivoza.videodownloader.util.StringUtils;
import com.brivoza.videodownloader.util.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment implements DownloadFragmentEvents{


    @SuppressWarnings("unused")
    private final String TAG = "DownloadFragment";

    private Context context;
    private View rootView;
    /**
     * Shown when a lookup starts and dismissed in the lookup callback, whether or not a response
     * arrived.
     */
    private WaitDialog waitDialog;

    // Task One
    private Button btnContinue;
    private EditText etURL;
    private ScrollView background_scroll;
    private LinearLayout layout_download_background;
    private LinearLayout layout_space;
    private RelativeLayout layout_progress;
    private TextView tvTaskOneTitle;
    private ImageView ivTaskOne;

    // Task Two
    private ImageView ivTaskTwo;
    private TextView tvTaskTwoTitle;
    private LinearLayout layout_select_media_content;
    private TextView tvVideoTitle;
    private TextView tvChanel;
    private TextView tvService;
    private ProgressBar progressBarLoading;
    private ImageView ivThumb;
    private ImageView ivUrlClear;

    // List View
    private ExpandedListView listView;

    // Help Box
    private LinearLayout layout_help;
    private TextView tvHelpTitle;
    private TextView tvHelpText;

    // Final Download Option
    private LinearLayout layout_final_download_background;
    private LinearLayout layout_final_download_content;
    private TextView tvTaskThreeTitle;
    private ImageView ivTaskThree;
    private Button btnStartDownload;

    // Data
    private List<DownloadMedia> downloadMedias = new ArrayList<>();
    /**
     * Null until a lookup succeeds and again after clear; startDownloadClicked stops with a URL
     * error while it is null.
     */
    private VideoResponse videoResponse;
    private DownloadMediaListAdapter listAdapter;

    // Parent Event
    private HomeActivityEvents parentEvents;


    public DownloadFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download, container, false);

        context = rootView.getContext();

        initComponents();

        return rootView;
    }


    private void initComponents() {
        etURL = rootView.findViewById(R.id.etURL);
        btnContinue = rootView.findViewById(R.id.btnContinue);
        waitDialog = new WaitDialog(context, "Please Wait...");
        background_scroll = rootView.findViewById(R.id.background_scroll);
        layout_space = rootView.findViewById(R.id.layout_space);
        layout_progress = rootView.findViewById(R.id.layout_progress);

        // The spacer and progress layouts start hidden; nothing else in this class makes them
        // visible.
        layout_space.setVisibility(View.GONE);
        layout_progress.setVisibility(View.GONE);

        // Font Type Face
        Typeface fontLight = Values.getFontLight(context);
        Typeface fontRegular = Values.getFontRegular(context);

        // Task One
        layout_download_background = rootView.findViewById(R.id.layout_download_background);
        tvTaskOneTitle = rootView.findViewById(R.id.tvTaskOneTitle);
        ivTaskOne = rootView.findViewById(R.id.ivTaskOne);
        ivTaskOne.setBackgroundResource(R.drawable.default_task_curcle_selected);
        tvTaskOneTitle.setTypeface(fontRegular);
        etURL.setTypeface(fontLight);
        btnContinue.setTypeface(fontLight);

        // Task Two
        layout_select_media_content = rootView.findViewById(R.id.layout_select_media_content);
        ivTaskTwo = rootView.findViewById(R.id.ivTaskTwo);
        tvTaskTwoTitle = rootView.findViewById(R.id.tvTaskTwoTitle);
        tvVideoTitle = rootView.findViewById(R.id.tvVideoTitle);
        tvChanel = rootView.findViewById(R.id.tvChanel);
        tvService = rootView.findViewById(R.id.tvService);
        progressBarLoading = rootView.findViewById(R.id.progressBarLoading);
        int color = ContextCompat.getColor(context, R.color.help_text_color);
        // SRC_IN keeps the spinner's shape but paints it in the help text colour.
        progressBarLoading.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivThumb = rootView.findViewById(R.id.ivThumb);
        ivUrlClear = rootView.findViewById(R.id.ivUrlClear);

        tvVideoTitle.setTypeface(fontRegular);
        tvChanel.setTypeface(fontLight);
        tvService.setTypeface(fontLight);
        tvTaskTwoTitle.setTypeface(fontRegular);

        // List View
        listView = rootView.findViewById(R.id.listView);
        listAdapter = new DownloadMediaListAdapter(context, downloadMedias);
        listView.setAdapter(listAdapter);

        // Help Box
        layout_help = rootView.findViewById(R.id.layout_help);
        tvHelpTitle = rootView.findViewById(R.id.tvHelpTitle);
        tvHelpText = rootView.findViewById(R.id.tvHelpText);
        tvHelpTitle.setTypeface(fontRegular);
        tvHelpText.setTypeface(fontLight);

        // Final Download Task
        layout_final_download_background = rootView.findViewById(R.id.layout_final_download_background);
        layout_final_download_content = rootView.findViewById(R.id.layout_final_download_content);
        tvTaskThreeTitle = rootView.findViewById(R.id.tvTaskThreeTitle);
        ivTaskThree = rootView.findViewById(R.id.ivTaskThree);
        btnStartDownload = rootView.findViewById(R.id.btnStartDownload);
        tvTaskThreeTitle.setTypeface(fontRegular);
        btnStartDownload.setTypeface(fontLight);



        // Listeners
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemMediaListItemSelected(position);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        btnStartDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadClicked();
            }
        });

        ivUrlClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearPressed();
            }
        });

        // Initial state: only the URL step and the help box are visible.
        hideDownloadOption();
        hideSelectMedia();
        showHelp();


        // Text stored under "incoming_txt" is used once. It fills the URL field, the key is
        // emptied so a later view creation does not resubmit it, and then the lookup starts
        // automatically.
        String text = AppData.getData(context, "incoming_txt");

        if(text!=null && !text.isEmpty()){
            etURL.setText(text);
            AppData.saveData(context, "incoming_txt", "");
            onContinueClicked();
        }
    }



    // Events
    @Override
    public void onClearPressed() {
        etURL.setText("");

        hideDownloadOption();
        hideSelectMedia();
        showHelp();

        // Change Elevation Level
        ViewCompat.setElevation(layout_download_background, 2.0f);

        ivTaskOne.setBackgroundResource(R.drawable.default_task_curcle_selected);
        ivTaskTwo.setBackgroundResource(R.drawable.default_task_curcle);
        ivTaskThree.setBackgroundResource(R.drawable.default_task_curcle);

        videoResponse = null;
    }

    /**
     * Checks three conditions in order: connectivity, a lookup result and a selected media item. A
     * failed check shows a toast and returns. Otherwise a DownloadVideo is filled from the
     * response (name, channel, service, thumb) and from the chosen item (text, URL, type, size),
     * given status 1 and passed to the host.
     */
    private void startDownloadClicked() {
        if(!MyDevice.isInternetOn(context)){
            MyToasts.showMessage(context, MyToasts.Message.INTERNET_ERROR);
            return;

        }else if(videoResponse == null){
            MyToasts.showMessage(context, MyToasts.Message.VIDEO_URL_ERROR);
            return;
        }

        DownloadMedia downloadMedia = getSelectedDownloadMedia();

        if(downloadMedia == null){
            MyToasts.showMessage(context, MyToasts.Message.SELECT_MEDIA_TO_DOWNLOAD);
            return;
        }

        // For example, filename "a/b" with filetype "mp4" gives "a_b.mp4". The save path is then
        // the stored "save_path" value, a separator, and that name.
        String fileName = toFileName(videoResponse.getFilename()+"."+downloadMedia.getFiletype());
        String savePath = AppData.getData(context, "save_path")+ File.separator+fileName;

        DownloadVideo video = new DownloadVideo();

        video.setName(videoResponse.getFilename());
        video.setChannel(videoResponse.getChannel());
        video.setService(videoResponse.getService());
        video.setThumb(videoResponse.getThumb());

        video.setDownloadText(downloadMedia.getText());
        video.setVideoURL(downloadMedia.getUrl());
        video.setFileType(downloadMedia.getFiletype());
        video.setSize(downloadMedia.getSize());

        video.setSavePath(savePath);
        video.setFileName(fileName);

        video.setStatus(1);

        parentEvents.onStartDownloadVideo(video);

    }

    /**
     * Replaces '/', '\\' and NUL with '_' so the name stays a single path component when appended
     * to the save folder. A bare "." or ".." becomes "_" or "__"; for example "clip/1.mp4" becomes
     * "clip_1.mp4".
     */
    private String toFileName(String name) {
        String result = name.replace('/', '_').replace('\\', '_').replace('\0', '_');

        if(result.equals(".") || result.equals("..")){
            result = result.replace('.', '_');
        }

        return result;
    }

    /**
     * Returns the first item marked selected, or null when no item is marked.
     * itemMediaListItemSelected keeps at most one item marked.
     */
    private DownloadMedia getSelectedDownloadMedia() {

        for(DownloadMedia downloadMedia : downloadMedias){
            if(downloadMedia.isSelected()){
                return downloadMedia;
            }
        }

        return null;
    }

    /**
     * Validation happens before the dialog opens, so a missing connection or an empty URL only
     * shows a toast. makeVideoRequest starts the lookup, and its result arrives in the overridden
     * onResponse; a null response means the lookup failed.
     */
    private void onContinueClicked() {
        String url = etURL.getText().toString();

        if(!MyDevice.isInternetOn(context)){
            MyToasts.showMessage(context, MyToasts.Message.INTERNET_ERROR);
            return;

        }else if(url.isEmpty()){
            MyToasts.showMessage(context, MyToasts.Message.ENTER_URL);
            return;
        }


        waitDialog.showMessageDialog();

        // The host is asked to prepare a full-screen ad on each lookup that passes validation.
        parentEvents.initFullScreenAd();

        new VideoControl() {
            @Override
            public void onResponse(VideoResponse response) {
                if(response != null){
                    videoResponse = response;

                    Log.i(TAG, response.toString());

                    // Change the TASK Status
                    ivTaskOne.setBackgroundResource(R.drawable.ic_task_done);
                    ivTaskTwo.setBackgroundResource(R.drawable.default_task_curcle_selected);

                    // Hide help Text
                    hideHelp();
                    // Show Select Media Box
                    showSelectMedia();

                    // Set Video information
                    String title = StringUtils.limitString(response.getFilename(), 42);
                    String chanel = StringUtils.limitString(response.getChannel(), 42);

                    tvVideoTitle.setText(title);
                    tvChanel.setText(chanel);
                    tvService.setText(response.getService());

                    // Cleared first so variants from a previous lookup do not stay in the list.
                    downloadMedias.clear();

                    for(DownloadMedia dm: response.getDownloadMedias()){
                        // The non-greedy pattern removes each "<...>" tag separately, so
                        // "<b>720p</b> MP4" becomes "720p MP4"; the next line then drops a fixed
                        // label prefix.
                        String str = dm.getText().replaceAll("\\<.*?>","");
                        str = str.replaceAll("YouTube Video ", "");

                        dm.setText(str);

                        downloadMedias.add(dm);
                    }

                    listAdapter.notifyDataSetChanged();

                    // The thumbnail loads asynchronously; its listener hides the loading spinner.
                    setImageThumbnail(response.getThumb());

                    // Change Elevation Level
                    ViewCompat.setElevation(layout_download_background, 0.0f);
                }else{
                    MyToasts.showMessage(context, MyToasts.Message.VIDEO_URL_ERROR);
                }

                waitDialog.dismiss();
            }
        }.makeVideoRequest(context, url);
    }



    /**
     * Uses the app-wide Volley ImageLoader. The spinner is hidden on every call of either
     * callback. Volley may call onResponse first with a null bitmap before the image is fetched,
     * and the null check skips the image update in that call.
     */
    private void setImageThumbnail(String url){
        ImageLoader imageLoader = VideoAppController.getInstance().getImageLoader();

        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Image Load Error: " + error.getMessage());

                progressBarLoading.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    // load image into imageview
                    ivThumb.setImageBitmap(response.getBitmap());
                }

                progressBarLoading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Gives single selection: the tapped position is marked and every other item is unmarked. For
     * example, three items with position 1 become false, true, false. Then step two is shown as
     * done, step three as current, and the download section is revealed.
     */
    private void itemMediaListItemSelected(int position) {
        for(int i=0; i<downloadMedias.size(); i++){
            DownloadMedia dm = downloadMedias.get(i);

            if(i==position){
                dm.setSelected(true);
            }else{
                dm.setSelected(false);
            }

            downloadMedias.set(i, dm);
        }

        listAdapter.notifyDataSetChanged();

        // Change the TASK Status
        ivTaskTwo.setBackgroundResource(R.drawable.ic_task_done);
        ivTaskThree.setBackgroundResource(R.drawable.default_task_curcle_selected);

        showDownloadOption();
    }


    // Utilities
    private void showHelp(){
        layout_help.setVisibility(View.VISIBLE);
    }

    private void hideHelp(){
        layout_help.setVisibility(View.GONE);
    }



    private void showSelectMedia(){
        layout_select_media_content.setVisibility(View.VISIBLE);
        ivTaskTwo.setVisibility(View.VISIBLE);
    }

    private void hideSelectMedia(){
        layout_select_media_content.setVisibility(View.GONE);
        ivTaskTwo.setVisibility(View.GONE);
    }


    private void showDownloadOption(){
        layout_final_download_background.setVisibility(View.VISIBLE);

        // A single 100 ms countdown delays the scroll, so it runs after the download section has
        // been made visible rather than in the same call.
        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                background_scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        };

        countDownTimer.start();
    }

    private void hideDownloadOption(){
        layout_final_download_background.setVisibility(View.GONE);
    }


    private void resetCheckTaskOptions(){
        ivTaskOne.setBackgroundResource(R.drawable.default_task_curcle_selected);
        ivTaskTwo.setBackgroundResource(R.drawable.default_task_curcle_selected);
        ivTaskThree.setBackgroundResource(R.drawable.default_task_curcle_selected);
    }

    /*
        Override Methods
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves parentEvents null.
        if (context instanceof HomeActivityEvents) {
            parentEvents = (HomeActivityEvents) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the host reference so the fragment holds no activity after detaching.
        parentEvents = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Tracking errors are swallowed so the fragment's resume continues.
        try {
            VideoAppController.getInstance().trackScreenView("Download Fragment");
        }catch (Exception ex){
            // Tracking failures are ignored
        }
    }



    @Override
    public void onIncomingTextReceived(String text) {
        // Incoming text from outside the activity
        if(etURL!=null && text!=null){
            etURL.setText(text);
        }
    }
}
