/*
 * Shows a WebView that opens a fixed page with JavaScript enabled and logs each finished page
 * load. The view and WebView are built in onCreateView. The WebView is paused when the fragment
 * detaches and resumed on a later attach if it already exists. Each resume records a screen view
 * with the app controller.
 */
package com.brivoza.videodownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.app.VideoAppController;

public class BrowseFragment extends Fragment {

    private final String TAG = "BrowseFragment";

    private View rootView;
    private Context context;

    private WebView webView;

    public BrowseFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);

        context = rootView.getContext();

        initComponents();

        return rootView;
    }


    private void initComponents() {
        webView = rootView.findViewById(R.id.webview);

        webView.loadUrl("http://www.dailymotion.com/in");

        webView.getSettings().setJavaScriptEnabled(true);

        // Installing any WebViewClient makes link navigation load inside this WebView instead of
        // handing the URL to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Page Finished: "+url);
            }
        });
    }


    @Override
    public void onDetach() {
        webView.onPause();

        super.onDetach();
    }


    @Override
    public void onAttach(Context context) {
        // The WebView is still null on the first attach because onCreateView runs after onAttach;
        // only a view from an earlier creation is resumed here.
        if(webView != null){
            webView.onResume();
        }
        super.onAttach(context);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Tracking errors are swallowed so a failing tracker cannot break the fragment's resume.
        try {
            VideoAppController.getInstance().trackScreenView("Browse Fragment");
        }catch (Exception ex){
            // Tracking failures are ignored
        }
    }
}
