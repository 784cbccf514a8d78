/*
 * Lets the user filter the device's songs by title and act on the one tapped. Once storage
 * permission is granted, or at once where HilioUtils.isMarshmallow() is false, loadEverything
 * binds a song adapter to a fast-scroll list and runs any search carried by the launching intent.
 * Each query change or submit reloads every song through SongLoader and shows those whose title
 * contains the query, or all songs for an empty query. The EXTRA value decides whether a tap sends
 * the song to the tag editor, opens it in the cutter, or plays it. The last query is kept in a
 * static field so a later instance can restore it.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.SelectSongAdapter;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SongClickInteface {
    /**
     * Static, so it is shared across instances. onCreateOptionsMenu resubmits it and onBackPressed
     * clears it.
     */
    private static String lastQuery = null;
    private final List<Song> songResults = new ArrayList<>();
    /**
     * Key of the launch extra naming the calling screen. TAGEDIT_EXTRA or CUTTER_EXTRA route a
     * tapped song there, no extra plays it, and any other value makes a tap do nothing.
     */
    public static final String EXTRA = "Extra";
    public static final String TAGEDIT_EXTRA = "Tageditor";
    public static final String CUTTER_EXTRA = "mp3Cutter";

    private String ScreenName;

    private SearchView searchView;

    private Toolbar toolbar;


    private SelectSongAdapter selectSongAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // When this check is true, storage access must be granted at run time before any songs can
        // be loaded.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();

        } else

            loadEverything();
    }

    private void checkPermissionAndThenLoad() {
        // Both read and write access are required. If either is missing, Nammu asks for both and
        // permissionReadstorageCallback carries on.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))

            loadEverything();
        else
            Nammu.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
    }

    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {
            // Without storage access there is nothing to list, so the screen closes.
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Forwarding the result lets Nammu invoke permissionReadstorageCallback.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void loadEverything() {

        ScreenName = getIntent().getStringExtra(EXTRA);
        FastScrollRecyclerView rv = (FastScrollRecyclerView) findViewById(R.id.list);
        // songResults is the list the adapter is built with; later results reach it through
        // setUpdatedList.
        selectSongAdapter = new SelectSongAdapter(this, songResults);
        selectSongAdapter.setOnItemClickEvent(this);
        rv.setAdapter(selectSongAdapter);
        rv.addItemDecoration(new DividerDecoration(SearchActivity.this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // A search intent is handled only after the adapter exists, because search pushes its
        // results into it.
        handleIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // Forgetting the query here means the next search screen opens with an empty box.
        lastQuery = null;
        // The first back collapses an expanded search box; a second back leaves the screen.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        } else super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        // Folder and refresh are for the screens that list songs; search has neither.
        menu.findItem(R.id.folder).setVisible(false);
        menu.findItem(R.id.refresh).setVisible(false);

        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        // Passing submit as true runs onQueryTextSubmit, so a query kept from an earlier instance
        // is searched again right away.
        if (lastQuery != null && !lastQuery.isEmpty()) {
            searchView.setQuery(lastQuery, true);
        } else {
            searchView.requestFocus();

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.search:
                // Below Lollipop the search item also opens the system search dialog. On later
                // versions the item needs no further action here, and true is still returned.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    onSearchRequested();
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        search(s);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        search(s);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && (Intent.ACTION_SEARCH.equals(intent.getAction()) || MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(intent.getAction())))
            search(intent.getStringExtra(SearchManager.QUERY));
    }

    public void search(CharSequence query) {
        // Matching uses the trimmed, lower-cased form, while lastQuery keeps the raw text for
        // restoring. For example, "  Love " becomes "love", which matches a title "Lovely Day"; "
        // " becomes empty and lists every song.
        String searchQuery = query.toString().trim().toLowerCase();
        lastQuery = query.toString();
        // Empties the list the adapter was built with before new results are set.
        clearAll();
        if (!searchQuery.isEmpty()) {
            searchSongs(searchQuery);
        } else {
            if (selectSongAdapter != null)
                selectSongAdapter.setUpdatedList(SongLoader.getAllSongs(this));
        }
    }


    private void clearAll() {
        songResults.clear();
    }


    /**
     * Reloads the full song list from SongLoader on every call, so results follow the library's
     * current contents. Songs with a null title never match.
     */
    private void searchSongs(final String searchString) {
        ArrayList<Song> matchingSongs = new ArrayList<>();
        for (Song song : SongLoader.getAllSongs(this)) {
            if (song.title != null && song.title.toLowerCase().contains(searchString)) {
                matchingSongs.add(song);
            }
        }
        // As for an empty query, the list may not exist yet while permission is pending.
        if (selectSongAdapter != null)
            selectSongAdapter.setUpdatedList(matchingSongs);
    }


    @Override
    public void onSongListitemClicked(final Song song, int position) {
        if (null != ScreenName) {


            // contentEquals is exact and case-sensitive, so the extra has to equal the constant
            // character for character.
            if (ScreenName.contentEquals(TAGEDIT_EXTRA)) {
                Intent intent = new Intent();
                intent.putExtra("Song", song);
                // The chosen Song goes back to the tag editor.
                setResult(RESULT_OK, intent);
                finish();
            } else if (ScreenName.contentEquals(CUTTER_EXTRA)) {
                Intent intent = new Intent(this, RingdroidEditActivity.class);
                // The cutter gets the file location as a string under "key". Concatenating with ""
                // turns a null location into the text "null".
                intent.putExtra("key", song.location + "");
                startActivity(intent);
                finish();

                // Stores the fulladshow flag through MyApplication's shared editor; commit writes
                // it synchronously.
                MyApplication.editor.putBoolean("fulladshow", true);
                MyApplication.editor.commit();

            }
        } else {
            // Playback replaces the current queue with only this file and toggles play. This runs
            // 200 ms later through a Handler on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.clearQueue();
                    MusicPlayer.openFile(song.location);
                    MusicPlayer.playOrPause();
                }
            }, 200);
        }
    }


}
