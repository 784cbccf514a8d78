/*
 * Lists the audio files in the recorder folder, in the reverse of the order SongLoader returns
 * them, and shows a text instead when the folder has none. The adapter, list view and no-data text
 * are static, so the static Update_Data can be called from elsewhere with any context to reload
 * the folder through LoadSongs_New and refresh the view on screen. The first load runs in
 * loadSongs, which builds the adapter; Update_Data does nothing until that adapter exists. The
 * host must be a MyCreationActivity, which receives this fragment in onAttach and takes over menu
 * clicks through clickOnmenu.
 */
package jn.app.mp3allinonepro.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import jn.app.mp3allinonepro.MyCreationActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.interfaces.Menuclick;
import jn.app.mp3allinonepro.listeners.MusicStateListener;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class RecordedFragment extends Fragment implements Menuclick, MusicStateListener {
    private MyCreationActivity activity;
    public static final int ID = 4000;

    ArrayList<Song> songs = new ArrayList<>();
    private static SonglistAdapter songlistAdapter;
    static RecyclerView recyclerView;
    static TextView noDataTextView;

    public RecordedFragment() {
    }

    public void setinstance(MyCreationActivity context) {
        activity = context;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is not a MyCreationActivity; once cast, the activity is
        // given this fragment.
        this.activity = (MyCreationActivity) activity;
        this.activity.setRecordedFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View list = inflater.inflate(R.layout.list, container, false);

        Initialize(list);
        // On Marshmallow and later the list loads only when storage read permission is already
        // granted. Otherwise neither the list nor the no-data text is adjusted.
        if (HilioUtils.isMarshmallow())
            checkPermissionAndThenLoad();
        else
            new loadSongs().execute("");

        return list;
    }


    //Initalize views
    public void Initialize(View view) {

        // Adds padding on the left and right only; top and bottom are set to zero.
        int padding = (int) getActivity().getResources().getDimension(R.dimen.global_padding);
        view.setPadding(padding, 0, padding, 0);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);

        noDataTextView = (TextView) view.findViewById(R.id.no_data_text);
        Constant.setFont(noDataTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }

    //Check permission
    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            new loadSongs().execute("");
    }

    public static void refresh() {
    }
     @Override public void restartLoader() {

    }

     @Override public void onPlaylistChanged() {

    }

    @Override public void onMetaChanged() {
        // Rebinds every row from the adapter's current data. Before the first load there is no
        // adapter, so nothing happens.
        if (songlistAdapter != null) {
            songlistAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void clickOnmenu(String itemname) {
        activity.clickOnmenu(itemname);
    }

    //load all data
    private class loadSongs extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // When the fragment is detached, getActivity() is null and the load is skipped,
            // leaving songs and the adapter as they were.
            if (getActivity() != null) {
                songs = SongLoader.getSongListInFolder((AppCompatActivity) getActivity(),MyApplication.RECORDER_AUDIO_PATH);
                Collections.reverse(songs);
                songlistAdapter = new SonglistAdapter((AppCompatActivity) getActivity(), songs, false, false, false, Constant.FROM_RECORDED_FRAGMENT);

            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // An empty result hides the list and shows the no-data text; the adapter is attached
            // all the same, so Update_Data fills the shown list.
            recyclerView.setAdapter(songlistAdapter);
            if (songs.size() > 0) {
                noDataTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

    }


    //update data if data change
    public static void Update_Data(Context context) {
        // With no adapter, loadSongs has not built one yet, and that first load reads the folder
        // anyway, so nothing is started here.
        if (songlistAdapter != null) {
            new LoadSongs_New(context).execute("");
        }
    }


    //load song async
     static class LoadSongs_New extends AsyncTask {
        Context context;
        ArrayList<Song> songs = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] objects) {
              // Runs on a worker thread with the context given to the constructor; the same
              // reversal keeps the order consistent with the first load.
              songs = SongLoader.getSongListInFolder(context,MyApplication.RECORDER_AUDIO_PATH);
              Collections.reverse(songs);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only a non-empty result replaces the adapter's list. An empty result leaves the old
            // rows in the adapter and just hides the list behind the no-data text.
            if (songs.size() > 0) {
                songlistAdapter.Replace_list(songs);
                noDataTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }

        public LoadSongs_New(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }
    }


}
