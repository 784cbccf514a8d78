/*
 * Shows the songs of one playlist, whose id and name come from the launching intent, in a
 * fast-scroll list with an empty-text fallback. onCreate builds the views first, then loads: on
 * Marshmallow and later only after Nammu confirms read-storage permission, and a refusal closes
 * the screen. Loading titles the toolbar and starts background tasks; loadUserCreatedPlaylist
 * builds the adapter on a worker thread and attaches it on the UI thread. The recycler, adapter,
 * empty text and playlist id are static, so the static Update_Data can reload the open playlist
 * from any context, dropping repeated song ids, once that first load has created the adapter.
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

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jn.app.mp3allinonepro.Adapter.SonglistAdapter;
import jn.app.mp3allinonepro.dataloaders.PlaylistSongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class PlaylistInfoActivity extends BaseActivity {

    /**
     * Intent extra keys read by loaddata; the launcher must put the playlist id as a long under
     * PLAYLIST_EXTRA_ID, because Bundle.getLong returns 0 when the key is absent.
     */
    public static final String PLAYLIST_EXTRA_NAME = "artist_name";
    public static final String PLAYLIST_EXTRA_ID = "artist_id";

    private String PLAYLIST_NAME;
    /**
     * Static so the static LoadSongs_New task can tell which playlist to reload; loaddata writes
     * it from the intent.
     */
    static long playlistId;
    private Toolbar toolbar;
    ArrayList<jn.app.mp3allinonepro.models.Song> songs = new ArrayList<jn.app.mp3allinonepro.models.Song>();
    /**
     * These views and the adapter are static so Update_Data can refresh the screen without an
     * activity reference; they hold whatever the most recently created instance assigned.
     */
    static FastScrollRecyclerView playlistRecycler ;
    static SonglistAdapter songAdapter;
    static TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_info);
        Initialize();
        permissionmethod();
    }
    /**
     * Must run before any loading, since both loading tasks show or hide playlistRecycler and
     * emptyText.
     */
    public void Initialize(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        playlistRecycler = (FastScrollRecyclerView)findViewById(R.id.list);
        playlistRecycler.setPopupTextColor(getResources().getColor(R.color.listdivider));
        playlistRecycler.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        playlistRecycler.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playlistRecycler.setLayoutManager(linearLayoutManager);
        playlistRecycler.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        playlistRecycler.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        emptyText =(TextView)findViewById(R.id.no_data_text) ;
        emptyText.setText(getResources().getString(R.string.no_data_text_songs));
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }
    /**
     * Below Marshmallow, permissions are granted at install time, so the data loads straight away.
     */
    private void permissionmethod() {
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loaddata();
        }
    }
    private void loaddata() {
        // getExtras() is null for an intent without extras, so this screen has to be launched with
        // its extras set.
        playlistId = getIntent().getExtras().getLong(PLAYLIST_EXTRA_ID);
        PLAYLIST_NAME = getIntent().getExtras().getString(PLAYLIST_EXTRA_NAME);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(PLAYLIST_NAME);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        new initQuickControls().execute();
        // Initial load; it creates songAdapter, and Update_Data does nothing until it exists.
        new loadUserCreatedPlaylist().execute();
    }
    /**
     * Granting storage access continues with the normal load; refusing it closes the screen,
     * because the playlist cannot be read without it.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loaddata();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loaddata();
        } else {
            Nammu.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's answer to Nammu, which in turn calls permissionCallback.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reloads the playlist held in the static playlistId, but only once songAdapter exists,
     * because showSongs hands the fresh list to that adapter.
     */
    public static void Update_Data(Context context){
        if (songAdapter!=null) {
            new LoadSongs_New(context).execute("");
        }
    }
    /**
     * Static nested task, so it holds no activity reference and reaches the screen only through
     * the static fields. The worker thread fetches the playlist and removes repeated ids, and
     * onPostExecute then updates the views on the UI thread. For example, ids 5, 7, 5, 9 are shown
     * as 5, 7, 9.
     */
    static class LoadSongs_New extends AsyncTask
    {
        ArrayList<jn.app.mp3allinonepro.models.Song> songs = new ArrayList<jn.app.mp3allinonepro.models.Song>();
        Context context;
        public LoadSongs_New(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return loadSongsInBackground();
        }
        @Override
        protected void onPostExecute(Object result)
        {
            showSongs();
        }
        private String loadSongsInBackground()
        {
            // Replaces the task's list with the loader's result, cast to ArrayList.
            songs = (ArrayList)PlaylistSongLoader.getSongsInPlaylist(context,playlistId);
            // Drop songs whose id was already seen
            Set<Long> s = new HashSet<Long>();
            for (Iterator<jn.app.mp3allinonepro.models.Song> iter = songs.iterator(); iter.hasNext(); )
            {
                jn.app.mp3allinonepro.models.Song a = iter.next();
                // Set.add returns false for an id already seen, so only the first entry of each
                // song is kept, in playlist order; two songs with one title both stay.
                if (!s.add(a.id))
                {
                    iter.remove();
                }

            }
            return "Executed";
        }
        private void showSongs()
        {
            // When the reload finds no songs, Replace_list is skipped, so the adapter keeps its
            // previous list while the recycler is hidden.
            if (songs.size()>0)
            {
                songAdapter.Replace_list(songs);
                playlistRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
            else
            {
                emptyText.setVisibility(View.VISIBLE);
                playlistRecycler.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Initial load. Unlike LoadSongs_New, this keeps a song that is listed more than once. The
     * adapter is built on the worker thread and only attached in onPostExecute on the UI thread.
     */
    private class loadUserCreatedPlaylist extends AsyncTask {

        public loadUserCreatedPlaylist() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Runs on the worker thread and writes the activity's songs field, which onPostExecute
            // reads only after this method has returned.
            songs = (ArrayList<jn.app.mp3allinonepro.models.Song>) PlaylistSongLoader.getSongsInPlaylist(PlaylistInfoActivity.this, playlistId);
            // Along with the song list, the adapter receives the playlist id and name.
            songAdapter = new SonglistAdapter(PlaylistInfoActivity.this, songs, true,false,false, Constant.FROM_PLAYLIST_INFO);
            songAdapter.setPlaylistId(playlistId);
            songAdapter.setPlaylistName(PLAYLIST_NAME);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {

            // The adapter is attached even to an empty playlist, which shows emptyText instead of
            // the list until Update_Data finds songs.
            playlistRecycler.setAdapter(songAdapter);
            if (songs.size() > 0) {
                playlistRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                playlistRecycler.setVisibility(View.GONE);
            }
        }

        private String loadSongsInBackground() {
            songs = (ArrayList<jn.app.mp3allinonepro.models.Song>) PlaylistSongLoader.getSongsInPlaylist(PlaylistInfoActivity.this, playlistId);
            songAdapter = new SonglistAdapter(PlaylistInfoActivity.this, songs, true,false,false, Constant.FROM_PLAYLIST_INFO);
            songAdapter.setPlaylistId(playlistId);
            songAdapter.setPlaylistName(PLAYLIST_NAME);
            return "Executed";
        }

        private void showSongs() {
            playlistRecycler.setAdapter(songAdapter);
            if (songs.size() > 0) {
                playlistRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                playlistRecycler.setVisibility(View.GONE);
            }
        }
    }
}
