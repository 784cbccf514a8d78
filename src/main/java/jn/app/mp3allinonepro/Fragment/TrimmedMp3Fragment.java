/*
 * Shows the songs that SongLoader finds in the MyApplication.TRIMMED_AUDIO_PATH folder, in reverse
 * of the loader's order, as a vertical RecyclerView, or a placeholder text when there are none.
 * Creating the view kicks off loadSongs, which builds the SonglistAdapter in the background and
 * attaches it on the UI thread. Because the RecyclerView, adapter and placeholder are static, the
 * static Update_Data can refresh the list later through LoadSongs_New by replacing rows in the
 * adapter already in place. Menu clicks go to the MyCreationActivity that hosts the fragment.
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

public class TrimmedMp3Fragment extends Fragment implements  Menuclick, MusicStateListener
{
    public static final int ID = 4000;

    /**
     * Shared by every instance and by the static refresh path; the latest onCreateView wins, so
     * they refer to the views of the newest instance.
     */
    static RecyclerView songRecyclerView;
    static SonglistAdapter songAdapter;
    static TextView emptyText;
    private MyCreationActivity activity;

    ArrayList<Song> songs = new ArrayList<>();

    public TrimmedMp3Fragment()
    {
    }

    /**
     * Sets the host without waiting for onAttach; clickOnmenu relies on one of the two having run.
     */
    public void setinstance(MyCreationActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Registers this instance with the host through setTrimmedFragment. This replaces any
        // activity set earlier through setinstance.
        this.activity = (MyCreationActivity) activity;
        this.activity.setTrimmedFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.list, container, false);
        Initialize(rootView);

        // From Marshmallow on, songs load only when external storage read access is already
        // granted; without it no adapter is attached here.
        if (HilioUtils.isMarshmallow())
        {
            checkPermissionAndThenLoad();
        }
        else
        {
            new loadSongs().execute("");
        }
        return rootView;
    }

    /**
     * Applies left and right padding, background and divider decorations, and subscribes this
     * fragment to music state changes on the host, which is cast to BaseActivity.
     */
    public void Initialize(View rootView)
    {
        int padding = (int) getActivity().getResources().getDimension(R.dimen.global_padding);
        rootView.setPadding(padding, 0, padding, 0);

        songRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        songRecyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        songRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        songRecyclerView.setLayoutManager(mLayoutManager);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);

        emptyText = (TextView) rootView.findViewById(R.id.no_data_text);
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

    }

    private void checkPermissionAndThenLoad()
    {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            new loadSongs().execute("");
        }
    }

    @Override
    public void restartLoader()
    {

    }

    @Override
    public void onPlaylistChanged()
    {

    }

    /**
     * Asks the adapter to rebind its rows; skipped while no load has created the adapter yet.
     */
    @Override
    public void onMetaChanged()
    {
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
    }


    @Override
    public void clickOnmenu(String menuTitle)
    {
        activity.clickOnmenu(menuTitle);
    }

    private class loadSongs extends AsyncTask
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Without an attached activity, songs and songAdapter are left as they were, and
            // onPostExecute still attaches that earlier adapter, which may be null.
            if (getActivity() != null)
            {
                songs = SongLoader.getSongListInFolder(getActivity(), MyApplication.TRIMMED_AUDIO_PATH);
                // In-place reversal: a loader result of [x, y, z] is shown as z, y, x.
                Collections.reverse(songs);
                songAdapter = new SonglistAdapter((AppCompatActivity) getActivity(), songs, false, false, false, Constant.TRIMMED_FRAGMENT);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result)
        {

            // Visibility follows the song count: zero songs hides the list and shows the
            // placeholder.
            songRecyclerView.setAdapter(songAdapter);
            if (songs.size() > 0)
            {
                emptyText.setVisibility(View.GONE);
                songRecyclerView.setVisibility(View.VISIBLE);

            }
            else
            {
                emptyText.setVisibility(View.VISIBLE);
                songRecyclerView.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Does nothing until an adapter exists, because LoadSongs_New only swaps rows into the adapter
     * that loadSongs created.
     */
    public static void Update_Data(Context context)
    {
        if (songAdapter != null)
        {
            new LoadSongs_New(context).execute("");
        }
    }

    /**
     * Declared static so it depends on no fragment instance, only on the static fields; the
     * context is passed through to SongLoader.
     */
    static class LoadSongs_New extends AsyncTask
    {
        ArrayList<Song> songs = new ArrayList<>();
        Context context;


        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            songs = SongLoader.getSongListInFolder(context, MyApplication.TRIMMED_AUDIO_PATH);
            Collections.reverse(songs);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // An empty result skips Replace_list, so the adapter still holds the previous rows
            // while the list is hidden.
            if (songs.size() > 0)
            {
                songAdapter.Replace_list(songs);
                emptyText.setVisibility(View.GONE);
                songRecyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                emptyText.setVisibility(View.VISIBLE);
                songRecyclerView.setVisibility(View.GONE);
            }
        }

        public LoadSongs_New(Context context)
        {
            this.context = context;

        }
    }

}
