/*
 * Shows the settings screen: the current save path read from AppData, a site spinner filled from a
 * string array resource, and a button that opens a directory picker. onCreateView inflates the
 * layout and stores its context before initComponents runs, because every setup step reads
 * rootView and context. The picker is started for a result under PICK_FILE, and a chosen path
 * comes back through onFileSelected, which rewrites the label. A host activity implementing
 * HomeActivityEvents is kept in parentEvents between attach and detach.
 */
package com.brivoza.videodownloader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.events.HomeActivityEvents;
import com.brivoza.videodownloader.events.SettingsFragmentEvents;
import com.brivoza.videodownloader.util.AppData;
import com.brivoza.videodownloader.util.Values;
import com.nononsenseapps.filepicker.FilePickerActivity;

public class SettingsFragment extends Fragment implements SettingsFragmentEvents {
    /**
     * Request code passed to startActivityForResult so the picker's result can be matched to this
     * fragment's request.
     */
    public static final int PICK_FILE = 567;
    private final String TAG = "SettingsFragment";
    private Context context;
    private View rootView;
    private TextView textView, tvBrowse;
    private Button btnChangePath;
    private Spinner spinnerSite;
    private HomeActivityEvents parentEvents;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        context = rootView.getContext();

        initComponents();

        return rootView;
    }

    private void initComponents() {
        textView = rootView.findViewById(R.id.textView);
        tvBrowse = rootView.findViewById(R.id.tvBrowse);
        btnChangePath = rootView.findViewById(R.id.btnChangePath);
        // The label shows whatever is stored under the "save_path" key at the moment the view is
        // built.
        String path = AppData.getData(context, "save_path");
        tvBrowse.setText(path);

        final Typeface fontRegular = Values.getFontRegular(context);
        final Typeface fontLight = Values.getFontLight(context);
        textView.setTypeface(fontRegular);
        tvBrowse.setTypeface(fontLight);
        btnChangePath.setTypeface(fontLight);

        spinnerSite = rootView.findViewById(R.id.spinnerSite);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.browse_sites, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerSite.setAdapter(adapter);

        btnChangePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePickerIntent();
            }
        });
    }

    private void openFilePickerIntent() {
        Intent i = new Intent(context, FilePickerActivity.class);

        // Only one selection is allowed, the picker may create folders, and browsing starts at the
        // external storage root.
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
        i.putExtra("nononsense.intent.MODE", 1);
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());

        startActivityForResult(i, PICK_FILE);
    }

    @Override
    public void onFileSelected(final String selectedPath) {
        tvBrowse.setText(selectedPath);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // parentEvents is set only when the host implements HomeActivityEvents; otherwise it stays
        // null, so any use of it must check for null.
        if (context instanceof HomeActivityEvents) {
            parentEvents = (HomeActivityEvents) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        parentEvents = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics failures are swallowed so a tracking error cannot break resuming the screen.
        try {
            VideoAppController.getInstance().trackScreenView("Settings Fragment");
        } catch (Exception ignored) {
        }
    }
}
