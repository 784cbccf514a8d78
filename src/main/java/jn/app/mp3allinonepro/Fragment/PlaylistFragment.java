/*
 * Shows the device's playlists in a fast-scroll list and lets the user create new ones from a
 * dialog. The list view, adapter, loaded playlists and context are static, so the static
 * updatePlaylists can be called without an instance and reach whichever view was created last. The
 * first load runs in the background task loadPlaylist, which builds the adapter and then attaches
 * it on the UI thread. Later refreshes go through updatePlaylists, which reloads only while the
 * shared playlist-refresh preference is set and then clears it. Creating a playlist sets that flag
 * before refreshing, and the fragment also refreshes on resume and when it becomes visible to the
 * user.
 */
package jn.app.mp3allinonepro.Fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import jn.app.mp3allinonepro.Adapter.PlaylistAdapter;
import jn.app.mp3allinonepro.BaseActivity;
import jn.app.mp3allinonepro.MusicPlayer;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.PlaylistLoader;
import jn.app.mp3allinonepro.listeners.MusicStateListener;
import jn.app.mp3allinonepro.models.Playlist;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.PreferencesUtility;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class PlaylistFragment extends Fragment implements MusicStateListener {

    /**
     * Public static copy of the last setUserVisibleHint value: true while this page is shown,
     * false otherwise.
     */
    public static boolean isVisible = false;

    private static PlaylistAdapter playlistAdapter;

    /**
     * Set to the hosting activity in onCreateView. updatePlaylists and loadPlaylist use it for the
     * preference store, the playlist query and the adapter, so neither may run before a view has
     * been created.
     */
    public static Context context;
    private static ArrayList<Playlist> playlistArrayList;
    /**
     * Size of the most recently loaded playlist list, rewritten by every load or refresh.
     */
    static int playlistCount;
    private static FastScrollRecyclerView list;
    private LinearLayout CreateNewPlaylistLayout;
    private TextView AddnewPlaylistTextView;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_playlist, container, false);
        list = (FastScrollRecyclerView) rootview.findViewById(R.id.list);
        context = getActivity();
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        AddnewPlaylistTextView = (TextView) rootview.findViewById(R.id.AddnewPlaylistTextView);
        CreateNewPlaylistLayout = (LinearLayout) rootview.findViewById(R.id.CreateNewPlaylistLayout);

        Constant.setFont(AddnewPlaylistTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        list.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        // On Marshmallow and later the first load depends on the storage read permission. If the
        // permission is missing, nothing loads here and the adapter stays null until a later
        // updatePlaylists finds the refresh flag set.
        if (HilioUtils.isMarshmallow())
            checkPermissionAndThenLoad();
        else
            new loadPlaylist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        CreateNewPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCreatePlaylistDialog();
            }
        });

        return rootview;
    }

    /**
     * Builds the create-playlist dialog. Pressing create with an empty name only shows the error
     * text and leaves the dialog open; a non-empty name closes the dialog and asks MusicPlayer to
     * create the playlist.
     */
    private void ShowCreatePlaylistDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);
        dialog.setContentView(R.layout.create_playlist_dialog);
        final TextView CreatePLaylistLable = (TextView) dialog.findViewById(R.id.CreatePLaylistLable);
        final EditText NewPlaylistNameEditText = (EditText) dialog.findViewById(R.id.NewPlaylistNameEditText);
        final TextView nameErrorTextField = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        final TextView CancelTextView = (TextView) dialog.findViewById(R.id.CancelTextView);
        final TextView CreateTextView = (TextView) dialog.findViewById(R.id.CreateTextView);
        final LinearLayout CancelLayout = (LinearLayout) dialog.findViewById(R.id.CancelLayout);
        final LinearLayout CreateLayout = (LinearLayout) dialog.findViewById(R.id.CreateLayout);

        CancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        CreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String playlistname = NewPlaylistNameEditText.getText().toString();
                if (playlistname.isEmpty()) {
                    nameErrorTextField.setText(getResources().getString(R.string.playlist_name_error));
                } else {
                    dialog.dismiss();
                    long playlistid = MusicPlayer.createPlaylist(getActivity(), playlistname.toString());
                    // A returned id of -1 means creation failed. On success the refresh flag is
                    // set first, because updatePlaylists reloads only while that flag is true;
                    // without it the new playlist would not appear here.
                    if (playlistid != -1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.created_playlist), Toast.LENGTH_SHORT).show();
                        PreferencesUtility.getInstance(getActivity()).SetPlaylistRefresh(true);
                        updatePlaylists();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.unable_to_create_pl_list), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        Constant.setFont(CreatePLaylistLable, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(NewPlaylistNameEditText, "HelveticaNeue Light.ttf");
        Constant.setFont(nameErrorTextField, "HelveticaNeue Light.ttf");
        Constant.setFont(CancelTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(CreateTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        dialog.show();

    }

    //Check the permission and then load
    private void checkPermissionAndThenLoad() {
        // When the read permission is not granted, the method does nothing and the list is left
        // without an adapter.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadPlaylist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    //updateplaylist
    public static void updatePlaylists() {
        // Reloads only while the refresh flag is set. When an adapter exists, the playlists are
        // queried on the calling thread and pushed into that adapter, so the list keeps its layout
        // manager and decorations.
        if (PreferencesUtility.getInstance(context).GetPlaylistRefresh()) {
            if (playlistAdapter != null) {
                playlistArrayList = (ArrayList<Playlist>) PlaylistLoader.getPlaylists(context, false);
                playlistCount = playlistArrayList.size();
                playlistAdapter.updateDataSet(playlistArrayList);
            } else if (list != null) {
                // No adapter yet, so a full background load builds and attaches one; with no
                // playlist view made yet (the tab never opened) there is nothing to attach it to.
                new loadPlaylist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        // The flag is cleared on every call, even when nothing was reloaded because neither an
        // adapter nor a list view existed.
        PreferencesUtility.getInstance(context).SetPlaylistRefresh(false);
    }

    //Load all Playlists
    private static class loadPlaylist extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {

            // Runs on a worker thread. It queries the playlists and builds a fresh adapter,
            // replacing the static list, count and adapter that updatePlaylists later reuses.
            playlistArrayList = (ArrayList<Playlist>) PlaylistLoader.getPlaylists(context, false);
            playlistCount = playlistArrayList.size();
            playlistAdapter = new PlaylistAdapter(context, playlistArrayList);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread and is where the adapter gets attached, to whichever list view
            // was created last.
            list.setAdapter(playlistAdapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers a refresh, so a change marked by the refresh flag shows up
        // when the user switches to this page; hiding only clears isVisible.
        if (isVisibleToUser) {
            isVisible = isVisibleToUser;
            updatePlaylists();
        } else {
            isVisible = false;
        }
    }

    @Override public void restartLoader() {

    }

    @Override public void onPlaylistChanged() {

    }

    @Override public void onMetaChanged() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also refreshes on resume, which covers coming back to the activity while this page stays
        // selected.
        updatePlaylists();
    }


}
