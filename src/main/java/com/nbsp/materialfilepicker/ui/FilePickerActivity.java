/*
 * Browses folders from the external storage directory down and returns one chosen file to the
 * caller. onCreate reads the launch extras and opens the start folder; open rebuilds the entries
 * list and the list view's labels for one folder; onItemClick and onBackPressed either call open
 * again or finish. The entries list and the adapter's label list are kept index-aligned, so a
 * tapped list position picks its File directly.
 */
package com.nbsp.materialfilepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import jn.app.mp3allinonepro.R;

/**
 * Lists the folders and the matching files of one folder, starting at external storage. A folder
 * opens, ".." and back go up (back leaves at the start folder), and a file is returned to the
 * caller as its absolute path.
 */
public class FilePickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String ARG_TITLE = "arg_title";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private Pattern filter;
    private boolean showHidden;
    private File startDir;
    private File currentDir;
    private final List<File> entries = new ArrayList<>();
    private TextView pathView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        // A missing extra gives null here, and a null filter lets every non-hidden file through in
        // open.
        filter = (Pattern) getIntent().getSerializableExtra(ARG_FILTER);
        showHidden = getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, false);
        ((TextView) findViewById(R.id.file_picker_title)).setText(getIntent().getStringExtra(ARG_TITLE));
        pathView = (TextView) findViewById(R.id.file_picker_path);
        listView = (ListView) findViewById(R.id.file_picker_list);
        listView.setOnItemClickListener(this);
        // startDir is the floor of navigation: ".." is offered only below it, and back at this
        // folder leaves the screen.
        startDir = Environment.getExternalStorageDirectory();
        open(startDir);
    }

    /**
     * Each call replaces currentDir and the whole contents of entries, so it is the only place the
     * shown folder changes.
     */
    private void open(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder; the empty array turns that into an
        // empty listing instead of a crash.
        for (File file : files == null ? new File[0] : files) {
            // matches() must cover the whole name, so ".*\\.mp3" accepts "a.mp3" but not
            // "a.mp3.bak"; folders skip the filter but not the hidden check.
            if ((showHidden || !file.isHidden())
                    && (file.isDirectory() || filter == null || filter.matcher(file.getName()).matches())) {
                entries.add(file);
            }
        }
        // Folders first, then by name ignoring case.
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Example: folder "b" sorts before file "A.txt", and files "a.txt" and "B.txt"
                // keep that order despite case.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            // Labels are built after sorting so each label sits at the same index as its File; the
            // "/" suffix marks folders.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        // ".." goes in at index 0 of both lists together to keep them aligned, and it maps to the
        // parent folder.
        if (!dir.equals(startDir)) {
            entries.add(0, dir.getParentFile());
            names.add(0, "..");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built from names, so this position indexes entries directly, including
        // ".." at 0.
        File file = entries.get(position);
        if (file.isDirectory()) {
            open(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // File.equals compares paths, so back at the start folder ends the activity and anywhere
        // deeper moves up one level.
        if (currentDir.equals(startDir)) {
            super.onBackPressed();
        } else {
            open(currentDir.getParentFile());
        }
    }
}
