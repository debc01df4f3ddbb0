/*
 * Stand-in for the nononsense file picker's FilePickerActivity, which no registry serves: a plain
 * folder picker. It opens at the START_PATH extra and lists its folders; a tap on one goes into
 * it, ".." goes up, and "Choose this folder" returns RESULT_OK with the folder's file Uri.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends Activity {
    private ArrayAdapter<String> adapter;
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = getIntent().getStringExtra("nononsense.intent.START_PATH");
        current = new File(start != null ? start : Environment.getExternalStorageDirectory().getPath());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button choose = new Button(this);
        choose.setText("Choose this folder");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
                finish();
            }
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                File next = "..".equals(name) ? current.getParentFile() : new File(current, name);
                if (next != null) {
                    current = next;
                    showFolder();
                }
            }
        });
        root.addView(choose);
        root.addView(list);
        setContentView(root);
        showFolder();
    }

    private void showFolder() {
        setTitle(current.getPath());
        List<String> names = new ArrayList<>();
        names.add("..");
        File[] children = current.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
