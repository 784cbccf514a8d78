/*
 * Shows one artist's songs in a fast-scroll list. onCreate first runs Initialize to find and style
 * the views, then either asks for storage read permission or calls loaddata directly. loaddata
 * stores the artist id, sets up the toolbar, installs an empty adapter and starts LoadSongs, which
 * queries the songs off the main thread and fills the adapter on it. The adapter, list, empty text
 * and id are static, so the static Update_Data and the LoadSongs task act on whichever artist
 * screen ran loaddata last. Initialize must run before loaddata, because LoadSongs writes into the
 * views it finds.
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

import jn.app.mp3allinonepro.Adapter.SonglistAdapter;
import jn.app.mp3allinonepro.dataloaders.ArtistSongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

/**
 * Lists the songs of one artist, passed in by id (a long) and name through the launching intent's
 * extras.
 */
public class ArtistInfoActivity extends BaseActivity {

    public static final String ARTIST_EXTRA_ID = "artist_id";
    public static final String ARTIST_EXTRA_NAME = "artist_name";
    /**
     * Static so that Update_Data can reach the list and id of the most recently opened artist
     * screen.
     */
    static long artistId;
    static SonglistAdapter songAdapter;
    static FastScrollRecyclerView songList;
    static TextView emptyText;
    private Toolbar toolbar;

    /**
     * Given to Nammu when asking for permission; a refusal closes the screen, since the songs
     * cannot be read without it.
     */
    final PermissionCallback storagePermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loaddata();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_info);
        Initialize();
        // When isMarshmallow is false, no runtime grant is checked and loading starts at once.
        if (HilioUtils.isMarshmallow() && !Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Nammu.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, storagePermissionCallback);
        } else {
            loaddata();
        }
    }

    public void Initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songList = (FastScrollRecyclerView) findViewById(R.id.list);
        songList.setPopupTextColor(getResources().getColor(R.color.listdivider));
        // Decorations draw in the order they are added, so the elevated background goes under the
        // dividers.
        songList.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        songList.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        songList.setLayoutManager(llm);
        songList.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        songList.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        emptyText = (TextView) findViewById(R.id.no_data_text);
        emptyText.setText(getResources().getString(R.string.no_data_text_songs));
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }

    private void loaddata() {
        // Stored before LoadSongs starts, so its background query reads this screen's artist;
        // Bundle.getLong gives 0 when the extra is absent.
        artistId = getIntent().getExtras().getLong(ARTIST_EXTRA_ID);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getIntent().getExtras().getString(ARTIST_EXTRA_NAME));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        new initQuickControls().execute();
        // isartist is true, so the row popup hides "go to artist".
        songAdapter = new SonglistAdapter(this, new ArrayList<Song>(), false, true, false, Constant.FROM_ARTIST_INFO);
        // The adapter starts with an empty list, so the screen is blank until LoadSongs delivers.
        songList.setAdapter(songAdapter);
        new LoadSongs(this).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so that Nammu can call storagePermissionCallback with the user's answer.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // Redraws every row after the base activity reports a metadata change; the null check
        // covers a change that arrives before loaddata has built the adapter.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the songs of the last artist shown; does nothing until an artist screen has built
     * its adapter.
     */
    public static void Update_Data(Context context) {
        if (songAdapter != null) {
            new LoadSongs(context).execute();
        }
    }

    /**
     * Static, so it holds only the given context and works entirely through the static fields.
     */
    static class LoadSongs extends AsyncTask<Void, Void, ArrayList<Song>> {
        Context context;

        LoadSongs(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            // Runs off the main thread and reads artistId when it runs, so it queries whichever
            // artist was stored last.
            return ArtistSongLoader.getSongsForArtist(context, artistId);
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            // An empty result hides the list and shows the no-songs text instead.
            songAdapter.Replace_list(songs);
            songList.setVisibility(songs.size() > 0 ? View.VISIBLE : View.GONE);
            emptyText.setVisibility(songs.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
