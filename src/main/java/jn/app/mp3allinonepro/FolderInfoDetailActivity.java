/*
 * Shows the songs of one folder, whose path and name arrive as intent extras, with the folder name
 * as the toolbar title. After the storage permission is confirmed, loadEverything reads the
 * extras, sets up the toolbar and starts the background task loadSongs. That task reads the
 * folder's songs off the main thread and builds the adapter, then attaches it in onPostExecute.
 * The folder path, list view, adapter and empty-state text are static. This lets the static
 * Update_Data reload the folder from any context through LoadSongs_New, but only after an adapter
 * exists. An empty result hides the list and shows the no-data text.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import jn.app.mp3allinonepro.Adapter.SonglistAdapter;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class FolderInfoDetailActivity extends BaseActivity {
    public static final String FOLDER_EXTRA_PATH = "folder_path";
    public static final String FOLDER_EXTRA_NAME = "folder_name";
    /**
     * This is static so that LoadSongs_New can reload the same folder. Each loadEverything
     * overwrites it with the latest folder.
     */
    static String folderPath;
    private Toolbar toolbar;
    /**
     * The whole list is replaced in the background by loadSongs, and onPostExecute reads its size.
     */
    ArrayList<Song> songs = new ArrayList<>();
    /**
     * These views are static so that the static loader can reach them. The most recently created
     * instance of this activity sets them.
     */
    static FastScrollRecyclerView songRecyclerView;
    static SonglistAdapter songAdapter;
    private String FOLDER_NAME;
    static TextView noDataText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_info);
        Initialize();
        permissionmethod();
    }



    /**
     * This must run before any loading, because both loaders' onPostExecute use these views.
     */
    public void Initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songRecyclerView = (FastScrollRecyclerView) findViewById(R.id.list);
        songRecyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        songRecyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        songRecyclerView.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        songRecyclerView.setLayoutManager(linearLayoutManager);
        songRecyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        songRecyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        noDataText = (TextView) findViewById(R.id.no_data_text);
        noDataText.setText(getResources().getString(R.string.no_data_text_songs));
        Constant.setFont(noDataText,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }


    private void permissionmethod() {
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }
    private void loadEverything() {
        // getExtras() must be non-null. The path picks the folder to list, and the name is used
        // only as the title.
        folderPath = getIntent().getExtras().getString(FOLDER_EXTRA_PATH);
        FOLDER_NAME = getIntent().getExtras().getString(FOLDER_EXTRA_NAME);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if(getSupportActionBar()!=null) {
                getSupportActionBar().setTitle(FOLDER_NAME);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // Both tasks run asynchronously, and the song list appears once loadSongs reaches
        // onPostExecute.
        new initQuickControls().execute();
        new loadSongs().execute("");
    }
    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            Nammu.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
        }
    }
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {
            FolderInfoDetailActivity.this.finish();
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private class loadSongs extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... f_url) {
            // The adapter is built here in the background and attached later on the main thread in
            // onPostExecute. Constant.FROM_FOLDER_INFO is passed as the source of the list.
            songs = SongLoader.getSongListInFolder(FolderInfoDetailActivity.this, folderPath);
            songAdapter = new SonglistAdapter(FolderInfoDetailActivity.this, songs, false, false,false, Constant.FROM_FOLDER_INFO);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter is attached even for an empty folder, so a later Update_Data fills the
            // shown list. An empty folder shows the no-data text and hides the list.
            songRecyclerView.setAdapter(songAdapter);
            if (songs.size() > 0) {
                noDataText.setVisibility(View.GONE);
                songRecyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                songRecyclerView.setVisibility(View.GONE);
            }

        }
    }
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // The adapter is null until the first loadSongs finishes, so an early metadata change is
        // ignored.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity directly, without calling onBackPressed.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * This does nothing until the first loadSongs has created the adapter. Otherwise it reloads
     * the folder in the static folderPath, using mContext.
     */
    public static void Update_Data(Context mContext) {
        if(songAdapter!=null) {
            new LoadSongs_New(mContext).execute("");
        }
    }
    static class LoadSongs_New extends AsyncTask<String, String, String> {
        /**
         * Each task fills its own list, and only the adapter's contents are replaced.
         */
        ArrayList<Song> songs =new ArrayList<>();
        Context context;
        public LoadSongs_New(Context mContext) {
            context =mContext;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... f_url) {
            songs = SongLoader.getSongListInFolder(context,folderPath);
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            if (songs.size() > 0) {
                // The adapter is refreshed only for a non-empty result. An empty folder keeps the
                // old items in the adapter but hides the list.
                songAdapter.Replace_list(songs);
                noDataText.setVisibility(View.GONE);
                songRecyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                songRecyclerView.setVisibility(View.GONE);
            }
        }
    }

}
