/*
 * Shows the device's artists in a fast-scroll list, with a text message when there are none.
 * onCreateView styles the views and saves the Context in Initialize, then starts loadArtists. That
 * task queries ArtistLoader in the background and builds and attaches a new ArtistlistAdapter on
 * the UI thread. Sort menu items store a MediaStore order in preferences and rerun the task. The
 * static UpdateArtistList reloads synchronously into the current adapter, using the views, adapter
 * and Context held in static fields shared by every instance.
 */
package jn.app.mp3allinonepro.Fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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

import jn.app.mp3allinonepro.Adapter.ArtistlistAdapter;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.ArtistLoader;
import jn.app.mp3allinonepro.models.Artist;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.PreferencesUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class ArtistFragment extends Fragment {


    /**
     * Static so that UpdateArtistList, which has no instance, can reach them; each new view
     * overwrites them.
     */
    static ArtistlistAdapter artistAdapter;
    static Context context;
    /**
     * Starts empty so that size() checks work before any load completes.
     */
    static ArrayList<Artist> artists = new ArrayList<>();
    static TextView emptyText;
    static FastScrollRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list, container, false);


        Initialize(rootView);

        // When HilioUtils.isMarshmallow() is true, loading depends on READ_EXTERNAL_STORAGE
        // already being granted; otherwise it starts unconditionally.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            new loadArtists().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        return rootView;
    }

    public void Initialize(View view) {
        // Saved here for UpdateArtistList, which needs a Context but has no fragment instance.
        context = getActivity();
        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.list);
        recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));

        recyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));


        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));


        emptyText = (TextView) view.findViewById(R.id.no_data_text);
        emptyText.setText(getResources().getString(R.string.no_data_text_artist));
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

    }


    private void checkPermissionAndThenLoad() {
        // No load starts if Nammu reports the permission as missing, so the list stays empty.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadArtists().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }


    private class loadArtists extends AsyncTask {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Only the query runs off the UI thread; a detached fragment skips it and keeps the
            // previous artists.
            if (getActivity() != null)
                artists = (ArrayList<Artist>) ArtistLoader.getAllArtists(getActivity());

            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // Unlike AlbumFragment, the adapter is built in onPostExecute on the UI thread, then
            // replaces any earlier adapter.
            artistAdapter = new ArtistlistAdapter((AppCompatActivity) getActivity(), artists);

            recyclerView.setAdapter(artistAdapter);
            // Exactly one of the list or the empty-state text ends up visible, depending on
            // whether any artists were found.
            if (artists.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }

        private String loadArtistsInBackground() {
            if (getActivity() != null)
                artists = (ArrayList<Artist>) ArtistLoader.getAllArtists(getActivity());

            return "Executed";
        }

        private void showArtistsOnUi() {

            artistAdapter = new ArtistlistAdapter((AppCompatActivity) getActivity(), artists);

            recyclerView.setAdapter(artistAdapter);
            if (artists.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Queries on the calling thread and only when a view has been created. A non-empty result
     * needs artistAdapter from a finished loadArtists, while an empty one just shows the empty
     * text and leaves the adapter's old list in place.
     */
    public static void UpdateArtistList() {
        if (context != null) {
            artists = (ArrayList<Artist>) ArtistLoader.getAllArtists(context);
            if (artists.size() > 0) {
                artistAdapter.setList(artists);
                artistAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the fragment for options-menu callbacks, so the artist sort menu gets
        // inflated.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.artist_sort_by, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {

            // Every sort item stores a MediaStore ORDER BY clause in preferences, then reloads the
            // list.
            case R.id.menu_sort_by_az:
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
                reloadAdapter();
                ret = true;
                break;
            case R.id.menu_sort_by_za:
                // Z to A reverses the artist key order; the track and album counts below also sort
                // descending, so the largest counts come first.
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.ARTIST_KEY + " DESC");
                reloadAdapter();
                ret = true;
                break;
            case R.id.menu_sort_by_number_of_songs:
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " DESC");
                reloadAdapter();
                ret = true;
                break;
            case R.id.menu_sort_by_number_of_albums:
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + " DESC");
                reloadAdapter();
                ret = true;
                break;
            default:
                // Items this fragment does not define are handed to the base class.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void reloadAdapter() {
        // execute("") queues on AsyncTask's default serial executor, whereas the first load uses
        // the thread pool.
        new loadArtists().execute("");
    }


}
