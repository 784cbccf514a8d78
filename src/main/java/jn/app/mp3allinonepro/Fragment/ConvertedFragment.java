/*
 * Shows the audio files found in MyApplication.CONVERTER_AUDIO_PATH as a vertical list, or a
 * no-data text when no songs are found. After onAttach hands the fragment to its
 * MyCreationActivity host, onCreateView builds the list and starts loadSongs. loadSongs reads the
 * folder off the main thread, reverses the order, wraps the songs in a SonglistAdapter and
 * attaches that adapter. The list view, empty text and adapter are static, so the static
 * Update_Data can refresh the list through LoadSongs_New without a fragment reference, and each
 * newly created view overwrites them. Update_Data does nothing until loadSongs has created the
 * adapter.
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

public class ConvertedFragment extends Fragment implements Menuclick, MusicStateListener {
    public static final int ID = 4000;
    static RecyclerView recyclerView;
    static TextView emptyText;
    static SonglistAdapter adapter;
    ArrayList<Song> songs = new ArrayList<>();
    private MyCreationActivity activity;

    /**
     * Sets the host that clickOnmenu forwards to, as onAttach also does. clickOnmenu needs one of
     * the two to have run first, or it throws NullPointerException.
     */
    public void setinstance(MyCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MyCreationActivity, or this cast throws ClassCastException. The
        // fragment then registers itself through setConvertedFragment.
        this.activity = (MyCreationActivity) activity;
        this.activity.setConvertedFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        Initialize(view);

        // When HilioUtils.isMarshmallow() is true, loading waits on Nammu reporting
        // READ_EXTERNAL_STORAGE as granted. If that check fails, no load starts here and the
        // inflated list stays as it is.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            new loadSongs().execute("");
        }
        return view;
    }

    public void Initialize(View view) {
        // getDimension returns pixels as a float, and the int cast drops the fraction, so 16.5
        // becomes 16 px of left and right padding.
        float dimen = getActivity().getResources().getDimension(R.dimen.global_padding);
        view.setPadding((int) dimen, 0, (int) dimen, 0);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);

        emptyText = (TextView) view.findViewById(R.id.no_data_text);
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }

    private void checkPermissionAndThenLoad() {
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
        // The null check covers metadata changes that arrive before loadSongs has built the
        // adapter. After that, every visible row is rebound.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clickOnmenu(String menuTitle) {
        activity.clickOnmenu(menuTitle);
    }

    public static void Update_Data(Context context) {
        // Requiring the adapter means a first load has finished, since LoadSongs_New only replaces
        // the adapter's list and never creates or attaches one.
        if (adapter != null) {
            new LoadSongs_New(context).execute("");
        }
    }

    /**
     * Static, so it holds no fragment and works only through the static fields and the context it
     * is given.
     */
    static class LoadSongs_New extends AsyncTask {
        ArrayList<Song> songs = new ArrayList<>();
        Context context;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            songs = SongLoader.getSongListInFolder(context, MyApplication.CONVERTER_AUDIO_PATH);
            Collections.reverse(songs);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only a non-empty result is handed to Replace_list. An empty one just hides the list
            // and shows the empty text.
            if (songs.size() > 0) {
                adapter.Replace_list(songs);
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        public LoadSongs_New(Context ctx) {
            this.context = ctx;
        }
    }

    private class loadSongs extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // When the fragment is detached, nothing loads, and songs and adapter keep their
            // earlier values for onPostExecute.
            if (getActivity() != null) {
                songs = SongLoader.getSongListInFolder(getActivity(), MyApplication.CONVERTER_AUDIO_PATH);
                Collections.reverse(songs);
                adapter = new SonglistAdapter((AppCompatActivity) getActivity(), songs, false, false, false, Constant.CONVERTED_FRAGMENT);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // The adapter is attached even when no songs are found, so Update_Data fills the shown list.
            recyclerView.setAdapter(adapter);
            if (songs.size() > 0) {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
