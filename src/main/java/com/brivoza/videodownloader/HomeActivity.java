/*
 * Hosts the app's main screen, where five bottom-bar image buttons switch among fragments in one
 * container, and serves as the HomeActivityEvents callback target for those fragments. On creation
 * it sets up the ad SDK and stores a default save folder in AppData if none is set. It also saves
 * text shared in through a plain-text ACTION_SEND under "incoming_txt". A download request is kept
 * in downloadVideo while storage permissions are checked or requested, then checked against free
 * space and run by DownloadTask. When the task finishes, a dialog either reports failure or, on
 * OK, records the video in the database and notifies the visible fragment. Folder picks returned
 * to onActivityResult overwrite the saved path and are passed on to the settings fragment.
 */
package com.brivoza.videodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.db.DatabaseHandler;
import com.brivoza.videodownloader.dialog.PermissionExplainDialog;
import com.brivoza.videodownloader.events.DownloadFragmentEvents;
import com.brivoza.videodownloader.events.HomeActivityEvents;
import com.brivoza.videodownloader.events.SettingsFragmentEvents;
import com.brivoza.videodownloader.events.VideoListFragmentEvents;
import com.brivoza.videodownloader.fragment.BrowseFragment;
import com.brivoza.videodownloader.fragment.DownloadFragment;
import com.brivoza.videodownloader.fragment.InfoFragment;
import com.brivoza.videodownloader.fragment.SettingsFragment;
import com.brivoza.videodownloader.fragment.VideoListFragment;
import com.brivoza.videodownloader.modal.DownloadVideo;
import com.brivoza.videodownloader.task.DownloadTask;
import com.brivoza.videodownloader.util.AppData;
import com.brivoza.videodownloader.util.AppRater;
import com.brivoza.videodownloader.util.MyDevice;
import com.brivoza.videodownloader.util.MyToasts;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class HomeActivity extends AppCompatActivity implements HomeActivityEvents {
    private final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_STORAGE = 22;
    /**
     * Created with this activity at field initialization. initFullScreenAd and downloadVideo load
     * it, and onPostExecute shows it after each download finishes.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    private ImageView ivBrowse;
    private ImageView ivDownload;
    private ImageView ivVideoList;
    private ImageView ivSettings;
    private ImageView ivInfo;
    /**
     * Video held while storage permission is requested, so onRequestPermissionsResult can resume
     * it. It stays null until the first download request.
     */
    private DownloadVideo downloadVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.disableSplash();
        AppRater.app_launched(this);
        setContentView(R.layout.activity_home);
        // initData runs before initComponents, so a default save path is already stored when the
        // first fragment is loaded.
        initData();
        initComponents();
        String action = getIntent().getAction();
        String type = getIntent().getType();
        // Only a send intent whose type is exactly "text/plain" is handled; a normal launch or any
        // other shared type skips this.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(getIntent());
            }
        }
    }

    /**
     * Stores the shared text in AppData for later use. A missing EXTRA_TEXT stores nothing and
     * shows no toast.
     */
    private void handleSendText(Intent intent) {
        String txt = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (txt != null) {
            AppData.saveData(this, "incoming_txt", txt);
            Toast.makeText(this, "Text Received", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when no save_path has been stored yet. It saves a "Video Downloader" folder inside
     * the public Downloads directory as the default, then creates that folder.
     */
    private void initData() {
        String path = AppData.getData(this, "save_path");
        if (path.isEmpty()) {
            File mediaStorageDir = new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "Video Downloader");
            if (mediaStorageDir != null) {
                AppData.saveData(this, "save_path", mediaStorageDir.toString());
            }
            // The path is saved first; the folder is then created only if it does not already
            // exist.
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }
    }

    private void initComponents() {
        ivBrowse = findViewById(R.id.ivBrowse);
        ivDownload = findViewById(R.id.ivDownload);
        ivVideoList = findViewById(R.id.ivVideoList);
        ivSettings = findViewById(R.id.ivSettings);
        ivInfo = findViewById(R.id.ivInfo);
        // Each button works the same way: ACTION_DOWN shows the pressed icon, and ACTION_UP
        // selects the tab and loads its fragment. Returning true consumes the gesture, which is
        // what lets the view receive the later ACTION_UP.
        ivBrowse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) onBrowseTouchDown();
                else if (event.getAction() == MotionEvent.ACTION_UP) onBrowseTouchUp();
                return true;
            }
        });
        ivDownload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) onDownloadTouchDown();
                else if (event.getAction() == MotionEvent.ACTION_UP) onDownloadTouchUp();
                return true;
            }
        });
        ivVideoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) onVideoListTouchDown();
                else if (event.getAction() == MotionEvent.ACTION_UP) onVideoListTouchUp();
                return true;
            }
        });
        ivSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) onSettingsTouchDown();
                else if (event.getAction() == MotionEvent.ACTION_UP) onSettingsTouchUp();
                return true;
            }
        });
        ivInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) onInfoTouchDown();
                else if (event.getAction() == MotionEvent.ACTION_UP) onInfoTouchUp();
                return true;
            }
        });
        // Selecting the download tab here makes DownloadFragment the first screen shown.
        onDownloadTouchUp();
    }

    /**
     * Each TouchUp handler follows the same order: clear every tab, mark this one with the pressed
     * background and normal icon, reapply padding, then load its fragment.
     */
    private void onBrowseTouchUp() {
        resetBottomBar();
        ivBrowse.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivBrowse.setImageResource(R.drawable.ic_world);
        // Setting a background resource can reset a view's padding to the drawable's own padding.
        // Padding is therefore reapplied after every background or icon change to keep the icons
        // the same size.
        setPaddingToToolbarImages();
        loadBrowseFragment();
    }

    private void onBrowseTouchDown() {
        ivBrowse.setImageResource(R.drawable.ic_world_pressed);
        setPaddingToToolbarImages();
    }

    private void onDownloadTouchUp() {
        resetBottomBar();
        ivDownload.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivDownload.setImageResource(R.drawable.ic_download);
        setPaddingToToolbarImages();
        loadDownloadFragment();
    }

    private void onDownloadTouchDown() {
        ivDownload.setImageResource(R.drawable.ic_download_pressed);
        setPaddingToToolbarImages();
    }

    /**
     * Public and part of HomeActivityEvents, so fragments can switch to the video list tab as if
     * its button had been tapped.
     */
    @Override
    public void onVideoListTouchUp() {
        resetBottomBar();
        ivVideoList.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivVideoList.setImageResource(R.drawable.ic_video_list);
        setPaddingToToolbarImages();
        loadVideoListFragment();
    }

    public void onVideoListTouchDown() {
        ivVideoList.setImageResource(R.drawable.ic_video_list_pressed);
        setPaddingToToolbarImages();
    }

    private void onSettingsTouchUp() {
        resetBottomBar();
        ivSettings.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivSettings.setImageResource(R.drawable.ic_setings);
        setPaddingToToolbarImages();
        loadSettingsFragment();
    }

    private void onSettingsTouchDown() {
        ivSettings.setImageResource(R.drawable.ic_setings_pressed);
        setPaddingToToolbarImages();
    }

    private void onInfoTouchUp() {
        resetBottomBar();
        ivInfo.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivInfo.setImageResource(R.drawable.ic_info);
        setPaddingToToolbarImages();
        loadInfoFragment();
    }

    private void onInfoTouchDown() {
        ivInfo.setImageResource(R.drawable.ic_info_pressed);
    }

    /**
     * Returns all five buttons to the selector background. The caller then marks the selected one.
     */
    private void resetBottomBar() {
        ivBrowse.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivDownload.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivVideoList.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivSettings.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivInfo.setBackgroundResource(R.drawable.selector_toolbar_btn);
        setPaddingToToolbarImages();
    }

    private void setPaddingToToolbarImages() {
        int padding = getToolbarImagePadding();
        ivBrowse.setPadding(padding, padding, padding, padding);
        ivDownload.setPadding(padding, padding, padding, padding);
        ivVideoList.setPadding(padding, padding, padding, padding);
        ivSettings.setPadding(padding, padding, padding, padding);
        ivInfo.setPadding(padding, padding, padding, padding);
    }

    /**
     * Converts 16 dp to pixels, rounded to the nearest whole pixel. At density 2.0 this gives
     * 16*2.0+0.5 = 32.5, cast to 32; at density 1.5 it gives 24.5, cast to 24.
     */
    private int getToolbarImagePadding() {
        int padding_in_dp = 16;
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (padding_in_dp * scale + 0.5f);
    }

    /**
     * Gives fragments an Activity reference through the event interface.
     */
    @Override
    public Activity getHomeActivity() {
        return HomeActivity.this;
    }

    @Override
    public void onStartDownloadVideo(DownloadVideo video) {
        this.downloadVideo = video;
        boolean read_storage_granted = false;
        boolean write_storage_granted = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            read_storage_granted = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            write_storage_granted = true;
        if (read_storage_granted && write_storage_granted) {
            downloadVideo(video);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new PermissionExplainDialog(HomeActivity.this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    requestPermission();
                }
            }.showMessageDialog();
            Log.i(TAG, "Explain for the permission");
        } else {
            requestPermission();
        }
    }

    /**
     * getSize is parsed as a byte count and converted to MB. For example "52428800" gives
     * 52428800/1024/1024 = 50 MB, and the download is refused if that is at least the free MB at
     * the save path. If parsing or the space lookup throws, the exception is tracked and logged
     * and the download goes ahead without a space check.
     */
    private void downloadVideo(DownloadVideo video) {
        try {
            float availableSizeMB = MyDevice.megabytesAvailable(new File(video.getSavePath()));
            float fileSizeMB = (Float.parseFloat(video.getSize()) / 1024) / 1024;
            if (fileSizeMB >= availableSizeMB) {
                MyToasts.showMessage(this, MyToasts.Message.NOT_ENOUGH_SPACE);
                return;
            }
        } catch (Exception ex) {
            VideoAppController.getInstance().trackException(ex);
            Log.e(TAG, "Unable to convert storage size or file size:" + ex);
        }
        // Loads the ad before the task starts so it can be shown when the task finishes.
        startAppAd.loadAd();
        // Only the URL and file name are handed to DownloadTask. execute() runs it, and
        // onPostExecute handles the result on the UI thread.
        new DownloadTask(HomeActivity.this, video.getVideoURL(), video.getFileName()) {
            @Override
            protected void onPostExecute(String result) {
                // A non-null result is treated as failure and a null result as success.
                super.onPostExecute(result);
                // The ad is shown whether the download succeeded or failed.
                startAppAd.showAd();
                if (result != null) {
                    // Failure dialog; its OK button only closes it.
                    new LovelyStandardDialog(HomeActivity.this)
                            .setTopColorRes(R.color.red)
                            .setButtonsColorRes(R.color.black)
                            .setIcon(R.mipmap.ic_warning)
                            .setTitle("Oops Sorry")
                            .setMessage("We are unable to download some videos containing music.")
                            .setPositiveButtonText("   OK   ")
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                } else {
                    // Success dialog. It is not cancelable, so OK is the only way out, and OK is
                    // what records the download.
                    new LovelyStandardDialog(HomeActivity.this)
                            .setTopColorRes(R.color.green)
                            .setButtonsColorRes(R.color.black)
                            .setIcon(R.mipmap.ic_done)
                            .setCancelable(false)
                            .setTitle("Congratulations!")
                            .setMessage("Your video has been downloaded. You must go video list page or check the download directory to watch the video.")
                            .setPositiveButtonText("   OK   ")
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Marks the video with status 2 and inserts it. The row id
                                    // returned by addDownloadVideo is copied back onto the video
                                    // object.
                                    video.setStatus(2);
                                    long videoId = new DatabaseHandler(HomeActivity.this).addDownloadVideo(video);
                                    video.setId(videoId);
                                    // Refreshes the video list if it is the visible fragment, then
                                    // clears the download form if that fragment implements
                                    // DownloadFragmentEvents.
                                    onVideoDownloadComplete();
                                    Fragment current = getCurrentFragment();
                                    if (current instanceof DownloadFragmentEvents) {
                                        DownloadFragmentEvents df = (DownloadFragmentEvents) getCurrentFragment();
                                        df.onClearPressed();
                                    }
                                }
                            })
                            .show();
                }
            }
        }
                .execute();
    }

    /**
     * Initialize full screen ad before actual use
     */
    @Override
    public void initFullScreenAd() {
        startAppAd.loadAd();
    }

    /**
     * Requests read and write storage together under one request code. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_STORAGE);
    }

    @Override
    public void onVideoDownloadComplete() {
        // Forwards the event only when the fragment in the container implements
        // VideoListFragmentEvents; otherwise nothing happens.
        Fragment current = getCurrentFragment();
        if (current instanceof VideoListFragmentEvents) {
            VideoListFragmentEvents videoList = (VideoListFragmentEvents) getCurrentFragment();
            videoList.onVideoDownloadComplete();
        }
    }

    /**
     * Each load method does nothing if its fragment type is already visible. Otherwise it reuses a
     * fragment found under its tag, or creates a new one, and hands it to loadFragment with that
     * same tag.
     */
    @Override
    public void loadBrowseFragment() {
        if (!(getCurrentFragment() instanceof BrowseFragment)) {
            final String tag = "browse_fragment";
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new BrowseFragment();
            }
            loadFragment(fragment, tag);
        }
    }

    @Override
    public void loadDownloadFragment() {
        if (!(getCurrentFragment() instanceof DownloadFragment)) {
            final String tag = "download_fragment";
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new DownloadFragment();
            }
            loadFragment(fragment, tag);
        }
    }

    @Override
    public void loadVideoListFragment() {
        if (!(getCurrentFragment() instanceof VideoListFragment)) {
            final String tag = "video_list_fragment";
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new VideoListFragment();
            }
            loadFragment(fragment, tag);
        }
    }

    @Override
    public void loadSettingsFragment() {
        if (!(getCurrentFragment() instanceof SettingsFragment)) {
            final String tag = "settings_fragment";
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new SettingsFragment();
            }
            loadFragment(fragment, tag);
        }
    }

    @Override
    public void loadInfoFragment() {
        if (!(getCurrentFragment() instanceof InfoFragment)) {
            final String tag = "info_fragment";
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new InfoFragment();
            }
            loadFragment(fragment, tag);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is handled the same way, and any result other than RESULT_OK is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            // With multiple selection allowed, only the first chosen item is used. Newer SDKs read
            // it from ClipData; older ones read the first string from the
            // "nononsense.intent.PATHS" list.
            if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        // Only the first selected item is used
                        if (clip.getItemCount() > 0) {
                            uri = clip.getItemAt(0).getUri();
                            notifyFileSelectionToSettings(uri);
                        }
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                    if (paths != null) {
                        Iterator<String> iterator = paths.iterator();
                        if (iterator.hasNext()) {
                            String path = iterator.next();
                            uri = Uri.parse(path);
                            notifyFileSelectionToSettings(uri);
                        }
                    }
                }
            } else {
                // Single selection: the chosen location comes from getData.
                uri = data.getData();
                notifyFileSelectionToSettings(uri);
            }
        }
    }

    private void notifyFileSelectionToSettings(Uri uri) {
        // Appends "Video Downloader" to the chosen folder. If uriToFilePath returns
        // "/storage/emulated/0/Movies", the saved path is "/storage/emulated/0/Movies/Video
        // Downloader".
        String path = MyDevice.uriToFilePath(uri) + File.separator + "Video Downloader";
        // The path is saved even when settings is not visible; only a visible
        // SettingsFragmentEvents fragment is told of the change.
        AppData.saveData(this, "save_path", path);
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof SettingsFragmentEvents) {
            SettingsFragmentEvents sf = (SettingsFragmentEvents) currentFragment;
            sf.onFileSelected(path);
        }
    }

    /**
     * popBackStackImmediate(tag, 0) looks for a back stack entry named tag and pops everything
     * above it, leaving that entry on top. For example, with entries [download, browse, settings],
     * loading browse pops settings. If no entry has that name, the fragment is added to the
     * container, not swapped in, and recorded under tag.
     */
    private void loadFragment(Fragment fragment, String tag) {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        boolean fragmentPopped = getSupportFragmentManager().popBackStackImmediate(tag, 0);
        if (!fragmentPopped) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns the fragment most recently placed in fragment_container, which is the one on screen.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity instead of popping the fragment back stack.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the storage request code is handled; any other code falls through with no action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "RequestPermissionsResult: ermission granted");
                    // On a grant, resumes the stored video, or shows a URL error toast if none was
                    // stored.
                    if (downloadVideo != null) {
                        downloadVideo(downloadVideo);
                    } else {
                        MyToasts.showMessage(this, MyToasts.Message.VIDEO_URL_ERROR);
                    }
                } else {
                    Log.i(TAG, "RequestPermissionsResult:Permission denied");
                    MyToasts.showMessage(this, MyToasts.Message.PERMISSION_DENIED);
                }
                return;
            }
        }
    }
}
