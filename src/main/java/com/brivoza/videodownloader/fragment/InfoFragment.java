/*
 * Info screen with three tappable text actions. Rate opens the app's store listing, falling back
 * to the store's web page. Share sends a fixed page link. It prefers an installed share target
 * whose activity class name contains "facebook", and otherwise opens the web sharer with the link
 * as its u parameter. Like opens the same page in the native app when that package is installed,
 * else in a browser. Each resume records a screen view.
 */
package com.brivoza.videodownloader.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.util.MyDevice;
import com.brivoza.videodownloader.util.MyToasts;

import java.util.List;

public class InfoFragment extends Fragment {

    @SuppressWarnings("unused")
    private final String TAG = "InfoFragment";
    /**
     * Package id inserted into both the market URI and the web store URL.
     */
    private static final String APP_PNAME = "com.brivoza.videodownloader";

    private View rootView;
    private Context context;

    private TextView tvRate;
    private TextView tvShare;
    private TextView tvLike;



    public InfoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        context = rootView.getContext();

        initComponents();

        return rootView;
    }



    private void initComponents() {
        tvRate = rootView.findViewById(R.id.tvRate);
        tvShare = rootView.findViewById(R.id.tvShare);
        tvLike = rootView.findViewById(R.id.tvLike);

        // Listeners
        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateClicked();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked();
            }
        });
    }



    // Events
    private void onLikeClicked() {
        // Unlike share, this starts the page intent without a connectivity check.
        context.startActivity(getFacebookIntent(context));
    }


    private void onShareClicked() {
        if (!MyDevice.isInternetOn(context)) {
            MyToasts.showMessage(context, MyToasts.Message.INTERNET_ERROR);
            return;
        }

        // Becomes true only when a matching share target is found below; it then decides between
        // the explicit send intent and the web sharer.
        boolean isFacebookAppFound = false;

        String urlToShare = "https://www.facebook.com/ExamplePage-0000000000000000";

        // Intent Send
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);

        // See if it can be handled by any application
        List<ResolveInfo> activityList = context.getPackageManager()
                .queryIntentActivities(shareIntent, 0);

        for (ResolveInfo app : activityList) {
            // The first activity whose class name contains "facebook" wins; break stops the search
            // there.
            if ((app.activityInfo.name).contains("facebook")) {
                isFacebookAppFound = true;

                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(
                        activity.applicationInfo.packageName, activity.name);

                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Setting an explicit component sends the intent straight to that activity, with
                // no chooser.
                shareIntent.setComponent(name);
                break;
            }
        }

        if (!isFacebookAppFound) {
            // The fixed link is appended as-is as the u parameter, and the result opens through
            // ACTION_VIEW.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+ urlToShare;

            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            context.startActivity(shareIntent);
        } else {
            context.startActivity(shareIntent);
        }
    }


    private void onRateClicked() {
        // Opens the store listing for the package named by APP_PNAME, or its web page when no
        // store app is installed.
        Uri uri = Uri.parse("market://details?id=" + APP_PNAME);

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
        }
    }


    /**
     * getPackageInfo throws when the named package is not installed. Any exception switches to the
     * https page URL, so the returned intent is always ACTION_VIEW with either the app-scheme or
     * the web URI.
     */
    public Intent getFacebookIntent(Context context) {

        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/ExamplePage-0000000000000000"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/ExamplePage-0000000000000000"));
        }

        return intent;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Tracking errors are swallowed so the fragment's resume continues.
        try {
            VideoAppController.getInstance().trackScreenView("Information Fragment");
        }catch (Exception ex){
            // Tracking failures are ignored
        }
    }


}
