/*
 * Shows the songs of one album named in the launching intent, with its art as a backdrop. onCreate
 * binds views in Initialize, then permissionmethod checks storage read permission where needed
 * before calling loadEverything, which reads the album extras, sets up the toolbar and art and
 * starts the loadSongs task. The album id, list view, adapter and empty-text view are static so
 * the static Update_Data can later reload the list through LoadSongs_New without holding the
 * activity.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import jn.app.mp3allinonepro.Adapter.SonglistAdapter;
import jn.app.mp3allinonepro.dataloaders.AlbumSongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;
import jn.app.mp3allinonepro.view.SquareImageViewH;

public class AlbumInfoActivity extends BaseActivity {

    /**
     * Intent extra keys; the launcher must put the id as a long and the name as a string.
     */
    public static final String ALBUM_EXTRA_ID = "album_id";
    public static final String ALBUM_EXTRA_NAME = "album_name";
    String albumName;
    ArrayList<Song> songs = new ArrayList<>();
    Toolbar toolbar;
    SquareImageViewH backdropImage;
    /**
     * Static, so it keeps the id of the last album opened; LoadSongs_New reads it, and opening
     * another album overwrites it.
     */
    static long albumId;
    static FastScrollRecyclerView songsRecyclerView;
    static SonglistAdapter songAdapter;
    static TextView emptyTextView;

    /**
     * Handed to Nammu when permission must be requested; a refusal closes the screen because
     * nothing can be loaded.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };
    private void loadEverything() {

        // getExtras() must not be null here; a missing id yields 0 because getLong defaults to 0.
        albumId = getIntent().getExtras().getLong(ALBUM_EXTRA_ID);
        albumName = getIntent().getExtras().getString(ALBUM_EXTRA_NAME);

        // toolbar was bound by Initialize, which onCreate runs first; if the layout has none, the
        // title setup is skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(albumName);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        backdropImage = (SquareImageViewH) findViewById(R.id.backdrop);
        // If the art cannot be loaded, Glide shows the default image instead.
        Glide.with(this).load(HilioUtils.getAlbumArtUri(albumId).toString()).dontAnimate().error(R.drawable.ic_default_image).into(backdropImage);
        // Both tasks run asynchronously, so the song list appears only when loadSongs finishes.
        new initQuickControls().execute(new String[0]);
        new loadSongs().execute("");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_info);
        // Initialize must run before permissionmethod, because loadEverything and both loading
        // tasks use the views it binds.
        Initialize();
        permissionmethod();
    }

    public void Initialize(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songsRecyclerView = (FastScrollRecyclerView) findViewById(R.id.list);
        songsRecyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        songsRecyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        songsRecyclerView.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        songsRecyclerView.setLayoutManager(mLayoutManager);
        songsRecyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        songsRecyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        emptyTextView = (TextView) findViewById(R.id.no_data_text);
        Constant.setFont(emptyTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }
    private void permissionmethod() {
        // When HilioUtils.isMarshmallow() is false, the runtime check is skipped and loading
        // starts at once.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }
    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            // permissionCallback fires once the user answers; onRequestPermissionsResult forwards
            // that answer to Nammu.
            Nammu.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // The adapter exists only after loadSongs has run its background step, so earlier calls do
        // nothing.
        if(songAdapter != null){
            songAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The home button enabled in loadEverything closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads the current album's songs from outside the activity; it does nothing until loadSongs
     * has created the adapter.
     */
    public static void Update_Data(Context context){
        if(songAdapter != null){
            new LoadSongs_New(context).execute("");
        }
    }

    /**
     * Static so it holds only a context, not the activity; it reads the static albumId and updates
     * the static views and adapter.
     */
    static class LoadSongs_New extends AsyncTask{
        ArrayList<Song> songs = new ArrayList<>();
        Context context;
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the result goes into this task's own list, not the
            // activity's.
            songs = AlbumSongLoader.getSongsForAlbum(context, albumId);
            return "Executed";
        }
        @Override
        protected void onPostExecute(Object result) {
            // With no songs, the adapter keeps its previous rows, but the list is hidden and the
            // empty text shown.
            if (songs.size() > 0) {
                songAdapter.Replace_list(songs);
                songsRecyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                songsRecyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
        public LoadSongs_New(Context context) {
            this.context = context;
        }
    }

    /**
     * First load: builds the adapter in the background and attaches it to the list on the main
     * thread.
     */
    private class loadSongs extends AsyncTask {
        public loadSongs() {
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Object doInBackground(Object[] params) {
            songs = AlbumSongLoader.getSongsForAlbum(AlbumInfoActivity.this, albumId);
            // The adapter is assigned here, before onPostExecute attaches it, so Update_Data and
            // onMetaChanged can already see it.
            AlbumInfoActivity.songAdapter = new SonglistAdapter(AlbumInfoActivity.this, songs, false, false, true, Constant.FROM_ALBUM_INFO);
            return "Executed";
        }
        @Override
        protected void onPostExecute(Object result) {
            songsRecyclerView.setAdapter(songAdapter);
            // Same visibility rule as LoadSongs_New: the list when songs exist, the empty text
            // otherwise.
            if (songs.size() > 0) {
                songsRecyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                songsRecyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
