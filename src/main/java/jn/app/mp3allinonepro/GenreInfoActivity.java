/*
 * Shows the songs of one genre in a fast-scrolling list, with an empty-state text when the genre
 * has none. onCreate builds the list views, then gates loading on storage permission on
 * Marshmallow and later. Once loading is allowed, loaddata reads the genre id and name from the
 * launching intent, sets the toolbar title and starts the background song load. The adapter, list,
 * empty text and genre id are static, so the static Update_Data can reload the list later without
 * an instance. Update_Data does nothing until a first load has created the adapter.
 */
package jn.app.mp3allinonepro;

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
import jn.app.mp3allinonepro.dataloaders.GenreSongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class GenreInfoActivity extends BaseActivity {

    /**
     * Intent extra keys that loaddata reads for the toolbar title and the genre id; the launcher
     * must put both values under these exact strings.
     */
    public static final String GENRE_EXTRA_NAME = "artist_name";
    public static final String GENRE_EXTRA_ID = "artist_id";
    ArrayList<Song> songs = new ArrayList<>();
    /**
     * Static so Update_Data and LoadSongs_New can reach the adapter and views without an activity
     * reference; they hold whatever the most recently created instance assigned.
     */
    static SonglistAdapter songAdapter;
    static FastScrollRecyclerView songList;
    static TextView emptyText;
    static int genreId;
    private String GENRE_NAME;
    private Toolbar toolbar;
    /**
     * Given to Nammu when storage permission must be requested: a grant continues with loaddata, a
     * refusal closes the screen because nothing can be listed.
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
        // Views must exist before permissionmethod runs, because when permission is already held
        // it calls loaddata at once, and loadSongs later uses songList and emptyText.
        Initialize();
        permissionmethod();
    }

    public void Initialize() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songList = (FastScrollRecyclerView) findViewById(R.id.list);
        songList.setPopupTextColor(getResources().getColor(R.color.listdivider));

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

    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            loaddata();
        } else {
            Nammu.askForPermission(this, "android.permission.READ_EXTERNAL_STORAGE", storagePermissionCallback);
        }
    }

    private void loaddata() {

        // Bundle.getInt returns 0 when the id extra is absent, so a launch without it queries
        // genre 0; getExtras itself must not be null here.
        genreId = getIntent().getExtras().getInt(GENRE_EXTRA_ID);
        GENRE_NAME = getIntent().getExtras().getString(GENRE_EXTRA_NAME);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(GENRE_NAME);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        new initQuickControls().execute();
        new loadSongs().execute("");


    }

    private void permissionmethod() {
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loaddata();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nammu holds the callback passed to askForPermission, so each permission result must be
        // forwarded here for storagePermissionCallback to fire.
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private class loadSongs extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The query and the adapter construction both run off the main thread; only attaching
            // the adapter waits for onPostExecute.
            songs = GenreSongLoader.getSongsForGenre(GenreInfoActivity.this, genreId);
            songAdapter = new SonglistAdapter(GenreInfoActivity.this, songs, false, false, false, Constant.FROM_GENRE_INFO);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // The adapter is attached even for an empty result; the size check then picks which
            // view shows, e.g. 0 songs hides the list and shows only the empty text.
            songList.setAdapter(songAdapter);
            if (songs.size() > 0) {
                emptyText.setVisibility(View.GONE);
                songList.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                songList.setVisibility(View.GONE);
            }


        }
    }



    /**
     * Reloads the current genre into the existing adapter; does nothing before loadSongs has
     * created one.
     */
    public static void Update_Data(Context context){
        if (songAdapter !=null){
            new LoadSongs_New(context).execute();
        }
    }
    static class LoadSongs_New extends AsyncTask{

        Context context;
        ArrayList<Song> songs = new ArrayList<>();

        public LoadSongs_New(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            songs = GenreSongLoader.getSongsForGenre(context, genreId);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // With songs, the adapter's list is replaced via Replace_list; with none, the adapter
            // keeps its previous rows but the list is hidden behind the empty text.
            if (songs.size() > 0) {
                songAdapter.Replace_list(songs);
                emptyText.setVisibility(View.GONE);
                songList.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                songList.setVisibility(View.GONE);
            }

        }
    }

}
