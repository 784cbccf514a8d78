/*
 * Shows the audio files found in MyApplication.RECORDER_AUDIO_PATH as a vertical list, in the
 * reverse of the order SongLoader returns them. onCreateView inflates the layout, and Initialize
 * sets up the RecyclerView and registers the fragment for music-state callbacks. loadSongs then
 * reads the folder off the main thread and attaches a new adapter. The view, adapter and context
 * live in static fields, so the static refresh and Update_Data can reach the most recently created
 * view from elsewhere. Update_Data does nothing until loadSongs has built an adapter.
 */
package jn.app.mp3allinonepro.Fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import jn.app.mp3allinonepro.Adapter.SonglistAdapter;
import jn.app.mp3allinonepro.BaseActivity;
import jn.app.mp3allinonepro.MyApplication;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.listeners.MusicStateListener;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class RecordedInstantFragment extends Fragment implements MusicStateListener {
    /**
     * Filled by loadSongs and read in its onPostExecute; it stays empty when the activity was gone
     * during loading.
     */
    ArrayList<Song> songs = new ArrayList<>();
    /**
     * These static fields are shared by every instance, so each Initialize call overwrites what
     * the previous view stored.
     */
    static RecyclerView recyclerView;
    private static SonglistAdapter songlistAdapter;
    public static final int ID = 5000;
    static TextView noDataTextView;
    /**
     * Set in Initialize and cast to AppCompatActivity by refresh, so refresh needs Initialize to
     * have run in an AppCompatActivity.
     */
    static Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        Initialize(view);

        // On Marshmallow and later the folder is read only if READ_EXTERNAL_STORAGE is already
        // granted; otherwise the list stays as inflated.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            new loadSongs().execute();
        }
        return view;
    }

    /**
     * Adds horizontal padding only, and casts the host to BaseActivity, so any other host activity
     * throws ClassCastException here.
     */
    public void Initialize(View v) {
        context = getActivity();
        int padding = (int) getActivity().getResources().getDimension(R.dimen.global_padding);
        v.setPadding(padding, 0, padding, 0);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        noDataTextView = (TextView) v.findViewById(R.id.no_data_text);
        Constant.setFont(noDataTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        recyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * No permission request is made here; without the grant, no loading task starts.
     */
    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadSongs().execute();
        }
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Rebinds every row so that rows reflect the new playback state; before the first load the
     * adapter is null and nothing happens.
     */
    @Override
    public void onMetaChanged() {
        if (songlistAdapter != null)
            songlistAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the list and builds a new adapter even when songs is empty; it dereferences the static
     * views, so it needs a prior Initialize.
     */
    public static void refresh(ArrayList<Song> songs) {
        recyclerView.setVisibility(View.VISIBLE);
        noDataTextView.setVisibility(View.GONE);
        songlistAdapter = new SonglistAdapter((AppCompatActivity) context, songs, false, false, false, Constant.FROM_RECORDED_INSTANCE_FRAGMENT);
        recyclerView.setAdapter(songlistAdapter);
    }

    /**
     * The context is used only for reading the folder; the existing adapter is reused rather than
     * replaced.
     */
    public static void Update_Data(Context context) {
        if (songlistAdapter != null) {
            new LoadSongs_New(context).execute("");
        }
    }

    /**
     * Static, so it holds no fragment reference and reaches the UI only through the static fields.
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
            songs = SongLoader.getSongListInFolder(context, MyApplication.RECORDER_AUDIO_PATH);
            Collections.reverse(songs);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // An empty result leaves the adapter's old items in place and only hides the list
            // behind the no-data text.
            if (songs.size() > 0) {
                songlistAdapter.Replace_list(songs);
                noDataTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Unlike LoadSongs_New, this builds a fresh adapter on the background thread; onPostExecute
     * then attaches it on the main thread.
     */
    private class loadSongs extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // If the fragment is detached during loading, songs and songlistAdapter keep their
            // previous values, which may be an empty list and null.
            if (getActivity() != null) {
                songs = SongLoader.getSongListInFolder(getActivity(), MyApplication.RECORDER_AUDIO_PATH);
                Collections.reverse(songs);
                songlistAdapter = new SonglistAdapter((AppCompatActivity) getActivity(), songs, false, false, false, Constant.FROM_RECORDED_INSTANCE_FRAGMENT);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // The new adapter is attached even for an empty result, so Update_Data fills the shown list.
            recyclerView.setAdapter(songlistAdapter);
            // Visibility follows the size of this result: for example, 0 songs hides the list and
            // shows the no-data text.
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
