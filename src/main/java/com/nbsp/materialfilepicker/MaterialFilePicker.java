package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

/**
 * Builder that opens FilePickerActivity for a result. The chosen file's absolute path comes back
 * in the extra FilePickerActivity.RESULT_FILE_PATH ("result_file_path") with RESULT_OK.
 */
public class MaterialFilePicker {
    private Activity activity;
    private Pattern filter;
    private int requestCode;
    private boolean showHidden;
    private String title;

    public MaterialFilePicker() {
    }

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Files whose name does not match are left out; folders are always listed.
     */
    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        this.showHidden = show;
        return this;
    }

    public MaterialFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_FILTER, filter);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        intent.putExtra(FilePickerActivity.ARG_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }
}
