/*
 * Builds a list of the folders that hold audio files, read from the device's MediaStore audio
 * table, and shows it in a fast-scroll list or a folder-specific no-data text. onCreateView sets
 * up the list and then calls loaddata directly on the main thread. It does so when
 * HilioUtils.isMarshmallow() is false, or when Nammu reports READ_EXTERNAL_STORAGE as granted.
 * loaddata collects a map from each folder path to its last name segment and passes the map to
 * FolderListAdapter.
 */
package jn.app.mp3allinonepro.Fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.HashMap;

import jn.app.mp3allinonepro.Adapter.FolderListAdapter;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class FolderFragment extends Fragment {
    static FastScrollRecyclerView folderList;
    static TextView emptyText;
    /**
     * Keyed by full folder path, so each folder appears once however many audio files it holds.
     * The map is never cleared, so a second loaddata call adds to the entries already there.
     */
    HashMap<String, String> folders = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        Initialize(view);
        // On this branch without the permission, loaddata never runs and the list keeps its
        // inflated state.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loaddata();
        }
        return view;
    }

    public void Initialize(View view) {
        folderList = (FastScrollRecyclerView) view.findViewById(R.id.list);
        folderList.setPopupTextColor(getResources().getColor(R.color.listdivider));
        folderList.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        folderList.addItemDecoration(new DividerDecoration(getActivity()));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        folderList.setLayoutManager(llm);

        folderList.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        folderList.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        emptyText = (TextView) view.findViewById(R.id.no_data_text);
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        emptyText.setText(getResources().getString(R.string.no_data_text_folder));
    }

    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loaddata();
        }
    }

    private void loaddata() {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        // A null projection, selection and sort order asks for every column of every row, in the
        // provider's default order.
        Cursor cur = cr.query(uri, null, selection, selectionArgs, sortOrder);
        // moveToFirst is false for an empty result, so the loop body never runs on zero rows and
        // the empty text is shown below.
        if (cur != null && cur.moveToFirst()) {
            int dataColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
            do {
                String thisPath = cur.getString(dataColumn);
                // endsWith is case-sensitive, so a file named "song.MP3" is skipped, as are null
                // or empty paths.
                if (thisPath != null && !thisPath.isEmpty() && (thisPath.endsWith(".mp3") || thisPath.endsWith(".mp4") || thisPath.endsWith(".m4a") || thisPath.endsWith(".aac") || thisPath.endsWith(".ogg") || thisPath.endsWith(".wav"))) {
                    String parentPath = new File(thisPath).getParent();
                    // For example, "/storage/emulated/0/Music/a.mp3" has the parent
                    // "/storage/emulated/0/Music" and the name "Music". The path is the key, so
                    // same-named folders under different parents are listed apart.
                    String folder = parentPath.substring(parentPath.lastIndexOf("/") + 1);
                    folders.put(parentPath, folder);
                }
            } while (cur.moveToNext());
        }
        // The cursor is closed once all rows are read, before any view work.
        if (cur != null) {
            cur.close();
        }

        // A HashMap keeps no order of its own, so the folders reach FolderListAdapter in no
        // defined sequence.
        if (folders.size() > 0) {
            folderList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            folderList.setAdapter(new FolderListAdapter(folders));
        } else {
            folderList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
