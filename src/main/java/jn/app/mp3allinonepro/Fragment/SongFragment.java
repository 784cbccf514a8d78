/*
 * Lists every song from SongLoader.getAllSongs in a fast-scrolling vertical list with a sort menu.
 * onCreateView inflates the layout, Initialize styles the list and registers the fragment for
 * music-state callbacks, and loadSongs builds and attaches a new adapter. Each sort item stores a
 * MediaStore sort clause through PreferencesUtils and then runs loadSongs again. The list, adapter
 * and no-data view are static, so the static Update_Data can refill the current list from
 * elsewhere once an adapter exists.
 */
package jn.app.mp3allinonepro.Fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import jn.app.mp3allinonepro.Adapter.SonglistAdapter;
import jn.app.mp3allinonepro.BaseActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.listeners.MusicStateListener;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.PreferencesUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class SongFragment extends Fragment implements MusicStateListener {

    ArrayList<Song> songs = new ArrayList<>();
    /**
     * These static fields are shared by every instance; each Initialize and loadSongs run
     * overwrites them.
     */
    static FastScrollRecyclerView recyclerView;
    static SonglistAdapter adapter;
    static TextView noDataTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list, container, false);
        Initialize(v);

        // On Marshmallow and later, loading happens only if READ_EXTERNAL_STORAGE is already
        // granted; no request is made here.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            // The thread-pool executor lets this load run alongside other AsyncTasks instead of
            // queueing behind them as execute would.
            new loadSongs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return v;
    }

    /**
     * The cast to BaseActivity makes any other host activity throw ClassCastException.
     */
    public void Initialize(View v) {
        recyclerView = (FastScrollRecyclerView) v.findViewById(R.id.list);
        recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        recyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        noDataTextView = (TextView) v.findViewById(R.id.no_data_text);
        noDataTextView.setText(getResources().getString(R.string.no_data_text_songs));
        Constant.setFont(noDataTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
    }

    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadSongs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.song_sort_by, menu);
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Rebinds every row after a playback change; nothing happens before the first adapter exists.
     */
    @Override
    public void onMetaChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Each case stores an SQL ORDER BY clause for MediaStore: for example, "year DESC" puts the
     * latest year first, and DEFAULT_SORT_ORDER plus " DESC" reverses the title order for Z–A.
     * Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_za:
                PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_year:
                PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_duration:
                PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_artist:
                PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.ARTIST);
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_album:
                PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.ALBUM);
                reloadAdapter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses execute, so the reload runs on the serial executor after any AsyncTasks already queued
     * there, and it replaces the adapter.
     */
    private void reloadAdapter() {
        new loadSongs().execute("");
    }

    /**
     * Does nothing until loadSongs has built an adapter; the given context is used only for
     * querying.
     */
    public static void Update_Data(Context context) {
        if (adapter != null) {
            new LoadSongs_New(context).execute("");
        }
    }

    /**
     * Static, so it holds no fragment reference and reaches the UI only through the static fields,
     * keeping the current adapter.
     */
    static class LoadSongs_New extends AsyncTask {
        ArrayList<Song> songs = new ArrayList<>();
        Context context;

        public LoadSongs_New(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            songs = SongLoader.getAllSongs(context);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // An empty result leaves the adapter's old items in place and only hides the list
            // behind the no-data text.
            if (songs.size() > 0) {
                adapter.Replace_list(songs);
                recyclerView.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike LoadSongs_New, this always makes a new adapter, which also resets the list shown
     * after a sort change.
     */
    private class loadSongs extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // When the fragment is detached, songs keeps its previous value, and the adapter below
            // is still built from it.
            if (getActivity() != null) {
                songs = SongLoader.getAllSongs(getActivity());
            }
            // Built off the main thread and attached only in onPostExecute, on the main thread.
            adapter = new SonglistAdapter((AppCompatActivity) getActivity(), songs, false,
                    false, false, Constant.SONG_FRAGMENT);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // The new adapter is attached even for an empty result, so Update_Data fills the shown
            // list.
            recyclerView.setAdapter(adapter);
            // For example, a result of 0 songs hides the list and shows the no-data text.
            if (songs.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }
    }

}
