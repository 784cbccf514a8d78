/*
 * Shows the music library as six swipeable tabs (songs, artists, albums, genres, playlists,
 * folders) and, when started by a VIEW intent, plays the opened file. onCreate calls Initialize,
 * which records the intent action and styles the toolbar and tab strip. It then loads the tabs at
 * once, or only after Nammu confirms storage read and write access when HilioUtils.isMarshmallow
 * is true. loadEverything starts the quick-controls task and attaches the adapter. When the
 * playback service connects, onServiceConnected rechecks the permissions and, if the stored action
 * is VIEW, resolves the intent's path with GetPathofSong and replaces the queue with that one
 * file.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import jn.app.mp3allinonepro.Fragment.AlbumFragment;
import jn.app.mp3allinonepro.Fragment.ArtistFragment;
import jn.app.mp3allinonepro.Fragment.FolderFragment;
import jn.app.mp3allinonepro.Fragment.GeneresFragment;
import jn.app.mp3allinonepro.Fragment.PlaylistFragment;
import jn.app.mp3allinonepro.Fragment.SleepTimeDialogFragment;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class MusicPlayerActvity extends BaseActivity {
    private Toolbar toolbar;
    private PagerTabStrip pagerstrip;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Read by onServiceConnected; only ACTION_VIEW there makes the intent's file replace the
     * playback queue.
     */
    private String action;
    /**
     * Used by checkPermissionAndThenLoad: a grant builds the tabs, a refusal closes the screen
     * with no tabs loaded.
     */
    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();

        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player_actvity);
        // Must run before the permission branch, because loadEverything needs viewPager, and the
        // action has to be read before it may be cleared below.
        Initialize();
        // A recreated screen keeps the queue it already plays, so the opened file is not opened
        // again when the service reconnects.
        if (savedInstanceState != null) action = null;
        // When HilioUtils.isMarshmallow is true the tabs wait for the runtime storage check;
        // otherwise they load immediately.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();

        } else {
            loadEverything();

        }


    }

    public void Initialize() {
        // Stored so that onServiceConnected, which runs after onCreate, can decide whether to play
        // the intent's file.
        action = getIntent().getAction();
        viewPager = (ViewPager) findViewById(R.id.MusicViewPager);
        pagerstrip = (PagerTabStrip) findViewById(R.id.strip);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mp3_player));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // The font reaches only the TextView children the strip has at this moment; a view added
        // to the strip later keeps its default typeface.
        Typeface helveticafont = Typeface.createFromAsset(getAssets(), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        for (int i = 0; i < pagerstrip.getChildCount(); i++) {
            View v = pagerstrip.getChildAt(i);
            if (v instanceof TextView)
                ((TextView) v).setTypeface(helveticafont);
        }
    }

    private void checkPermissionAndThenLoad() {
        // Both read and write must already be held to skip the request; if either is missing, both
        // are asked for.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadEverything();

        } else {

            // The user's answer arrives through onRequestPermissionsResult and ends in
            // permissionReadstorageCallback.
            Nammu.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every system result to Nammu so the callbacks registered through
        // askForPermission can be answered.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void loadEverything() {


        // Executes the initQuickControls task, then attaches a new adapter; tab fragments are
        // built only when the pager asks for a position.
        new initQuickControls().execute();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

    }

    /**
     * class used for perform the pager adapetr*
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the length of tabtitles and the number of cases in getItem; a larger count
         * would make getPageTitle index past the array and getItem return null.
         */
        final int pageCount = 6;
        /**
         * Built from the enclosing activity's resources when the adapter is created; the order
         * must match getItem, so index 3 is the genres title shown over GeneresFragment.
         */
        private String tabtitles[]
                = new String[]{
                getResources().getString(R.string.song),
                getResources().getString(R.string.artist),
                getResources().getString(R.string.album),
                getResources().getString(R.string.genres),
                getResources().getString(R.string.playlist),
                getResources().getString(R.string.folder)
        };


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a position with no fragment already in the
            // FragmentManager, so each case builds a new instance; a position outside 0 to 5
            // yields null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SongFragment();
                    break;
                case 1:
                    fragment = new ArtistFragment();
                    break;
                case 2:
                    fragment = new AlbumFragment();
                    break;
                case 3:
                    fragment = new GeneresFragment();
                    break;
                case 4:
                    fragment = new PlaylistFragment();
                    break;
                case 5:
                    fragment = new FolderFragment();
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // For example, position 0 gives the song title; the pager asks only for 0 up to
            // getCount() minus 1.
            return tabtitles[position];
        }
    }


    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {


        // super is called first; the work posted below runs only after this whole callback,
        // including super, has returned.
        super.onServiceConnected(name, service);

        // Both permissions are needed before the intent's file is read; if either is missing, a
        // new request is made with its own callback.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Intent.ACTION_VIEW.equals(action)) {
                // A zero delay still defers the work to a later pass of the main thread's message
                // queue, after onServiceConnected returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: clearing first makes the opened file the only queue
                        // entry, and playOrPause is called only after it is open.
                        MusicPlayer.clearQueue();

                        MusicPlayer.openFile(GetPathofSong(getIntent().getData().getPath()));
                        MusicPlayer.playOrPause();
                    }
                }, 0);

            }

        } else {
            // Unlike permissionReadstorageCallback, a refusal here returns the user to DashBoard
            // before closing this screen.
            Nammu.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                    // Same clear, open and play steps as the branch above, run once the user
                    // grants.
                    if (Intent.ACTION_VIEW.equals(action)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.clearQueue();

                                MusicPlayer.openFile(GetPathofSong(getIntent().getData().getPath()));
                                MusicPlayer.playOrPause();
                            }
                        }, 0);

                    }
                }

                @Override
                public void permissionRefused() {

                    startActivity(new Intent(MusicPlayerActvity.this, DashBoard.class));
                    finish();
                }
            });
        }


    }

    /**
     * Turns the intent's path into a file path. A path containing /external/ is treated as a
     * media-store path that ends in a numeric ID: /external/audio/media/42 gives ID 42, and the
     * location SongLoader holds for that ID is returned. Any other path, such as
     * /storage/emulated/0/Music/a.mp3, comes back unchanged.
     */
    public String GetPathofSong(String path) {
        Uri pathUri;
        String AudioPath = "";
        File f = new File(path);
        pathUri = Uri.fromFile(f);
        if (f.getPath().contains("/external/")) {
            // Uri.fromFile keeps the path's segments, so the last segment is the trailing ID;
            // Long.valueOf throws NumberFormatException if that segment is not a number.
            long audioId = Long.valueOf(pathUri.getLastPathSegment());
            // An ID of -1 leaves AudioPath as the empty string it started as.
            if (audioId != -1) {
                AudioPath = SongLoader.getSongForID(this, audioId).location;
            }

        } else {
            AudioPath = path;
        }
        return AudioPath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_musicplayer, menu);
        // The sleep timer item is made visible whatever the menu resource sets.
        menu.findItem(R.id.sleep_timer).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true; only the default branch replaces it with the superclass answer.
        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Home opens DashBoard and finishes this screen rather than simply going back.
                startActivity(new Intent(this, DashBoard.class));
                finish();

                break;
            case R.id.search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.sleep_timer:
                // Any exception while creating or showing the sleep-timer dialog is logged, and
                // the item still counts as handled.
                try {
                    new SleepTimeDialogFragment().newInstance()
                            .show(getSupportFragmentManager().beginTransaction(), "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
                break;


            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * These lifecycle overrides only call super; no pager or playback state is saved or released
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
