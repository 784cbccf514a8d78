/*
 * Loads the songs SongLoader returns for MyApplication.MIXED_AUDIO_PATH, reverses their order and
 * lists them in a vertical RecyclerView, showing a no-data text instead when none are found.
 * onCreateView prepares the views in Initialize and then starts the inner loadSongs task, which
 * creates the adapter on a background thread and attaches it on the main thread. Because the list,
 * adapter and no-data text are static fields, the static Update_Data can reload the folder later
 * with LoadSongs_New and pass the fresh list to the same adapter. Menu clicks are forwarded to the
 * owning MyCreationActivity, and metadata changes redraw all rows.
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

public class MixedMp3Fragment extends Fragment implements Menuclick, MusicStateListener {

    public static final int ID=4000;
    /**
     * Static so the static Update_Data path can reach the views without an instance; each new
     * onCreateView replaces the previous references.
     */
    static RecyclerView recyclerView;
    /**
     * Null until loadSongs has run with an activity attached, which is the condition Update_Data
     * checks.
     */
    static SonglistAdapter songAdapter;
    private MyCreationActivity activity;
    static TextView noDataText;
    ArrayList<Song> songs = new ArrayList<>();

    public void setinstance(MyCreationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity =(MyCreationActivity) activity;

        // The activity receives this instance through setMixedFragment; the cast above fails with
        // ClassCastException for any other host.
        this.activity.setMixedFragment(MixedMp3Fragment.this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.list, container, false);
        Initialize(view);

        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            new loadSongs().execute("");
        }

        return view;
    }
    public void Initialize(View view){
        // The dimension is turned into whole pixels by truncation and applied to the left and
        // right sides only.
        final int padding = (int) getActivity().getResources().getDimension(R.dimen.global_padding);
        view.setPadding(padding, 0, padding, 0);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((BaseActivity)getActivity()).setMusicStateListenerListener(this);
        noDataText=(TextView)view.findViewById(R.id.no_data_text);
        Constant.setFont(noDataText ,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }
    private class loadSongs extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // Skipped when the fragment is no longer attached; onPostExecute then works with the
            // previous songs and songAdapter.
            if (getActivity() != null) {
                songs = SongLoader.getSongListInFolder(getActivity(), MyApplication.MIXED_AUDIO_PATH);
                Collections.reverse(songs);
                songAdapter = new SonglistAdapter((AppCompatActivity) getActivity(), songs, false,false,false,Constant.MIXED_FRAGMENT);
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // An empty result hides the list and shows the no-data text; the adapter is attached
            // all the same, so Update_Data fills the shown list.
            recyclerView.setAdapter(songAdapter);
            if (songs.size() > 0) {
                noDataText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }
    private void checkPermissionAndThenLoad() {
        // Only checks; if the permission is not already held, no load starts and no request is
        // made here.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadSongs().execute("");
        }
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        // Guards against metadata changes reported before the first load has created the adapter.
        if (songAdapter!= null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clickOnmenu(String menuTitle) {



        activity.clickOnmenu(menuTitle);
    }

    public static void Update_Data(Context context){
        // This call is ignored until the first load has created an adapter.
        if (songAdapter!=null){
            new LoadSongs_New(context).execute("");

        }
    }
    /**
     * Has no link to a fragment instance: it loads with the given Context and updates the screen
     * through the static fields.
     */
    static class LoadSongs_New extends AsyncTask{
        ArrayList<Song>songs= new ArrayList<>();
        Context context;
        public LoadSongs_New(Context context){
            this.context=context;
        }
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Object doInBackground(Object[] params) {

            songs= SongLoader.getSongListInFolder(context,MyApplication.MIXED_AUDIO_PATH);
            Collections.reverse(songs);

            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // When the reload finds nothing, the adapter's rows stay as they were and only the
            // list's visibility changes.
            if( songs.size()>0){
                songAdapter.Replace_list(songs);
                noDataText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else {
                noDataText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }


        }
    }
}
