/*
 * Shows the device's albums in a fast-scroll list, with a text message when there are none.
 * onCreateView builds and styles the views, then starts the loadAlbums task, which queries
 * AlbumLoader off the UI thread and then attaches a new AlbumtlistAdapter. The sort menu saves a
 * MediaStore sort order in preferences and runs the same task again. The static UpdateAlbumList
 * re-queries synchronously through the saved Context and refreshes the existing adapter, so it
 * depends on a view and adapter having been created first.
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

import jn.app.mp3allinonepro.Adapter.AlbumtlistAdapter;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.AlbumLoader;
import jn.app.mp3allinonepro.models.Album;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.PreferencesUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

/**
 * Album list screen. The views, adapter and data are static so that the static UpdateAlbumList
 * can refresh them; they always refer to the most recently created view.
 */
public class AlbumFragment extends Fragment {

    static TextView emptyText;

    static FastScrollRecyclerView recyclerView;
    static AlbumtlistAdapter albumAdapter;
    static Context context;
    /**
     * Starts as an empty list so that size() checks work before the first load finishes.
     */
    static ArrayList<Album> albums = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list, container, false);
        // Saved for UpdateAlbumList, which has no fragment instance.
        context = getActivity();

        Initialize(rootView);


        // When HilioUtils.isMarshmallow() is true, loading waits on the storage-permission check;
        // otherwise the load starts right away.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            new loadAlbums().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        return rootView;
    }


    public void Initialize(View view) {
        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.list);
        recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));

        // Decorations draw in the order they are added, so the elevated background is painted
        // before the dividers.
        recyclerView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));


        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        emptyText = (TextView) view.findViewById(R.id.no_data_text);
        emptyText.setText(getResources().getString(R.string.no_data_text_album));
        // Constant.setFont receives the font as a file name string.
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }

    private void checkPermissionAndThenLoad() {
        // If the permission is not already granted, no load starts here and the list stays as
        // inflated.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadAlbums().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Raw AsyncTask: parameters and result are untyped Objects, and the "Executed" result is never
     * read.
     */
    private class loadAlbums extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // If the fragment is detached, the query is skipped and albums keeps its previous
            // contents; the adapter below is still built over them.
            if (getActivity() != null)
                albums = (ArrayList<Album>) AlbumLoader.getAllAlbums(getActivity());

            // Built on the background thread with getActivity(), which is null if the fragment was
            // detached in the meantime.
            albumAdapter = new AlbumtlistAdapter((AppCompatActivity) getActivity(), albums);

            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread; the fresh adapter replaces any earlier one, then exactly one
            // of the list or the empty text is made visible.
            recyclerView.setAdapter(albumAdapter);
            if (albums.size() > 0) {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }


        private String loadAlbumsInBackground() {
            if (getActivity() != null)
                albums = (ArrayList<Album>) AlbumLoader.getAllAlbums(getActivity());

            albumAdapter = new AlbumtlistAdapter((AppCompatActivity) getActivity(), albums);

            return "Executed";
        }

        private void showAlbumsOnUi() {

            recyclerView.setAdapter(albumAdapter);
            if (albums.size() > 0) {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the sort menu would not
        // appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.album_sort_by, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                // Each sort item saves a MediaStore ORDER BY clause in preferences and reruns
                // loadAlbums to rebuild the list.
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
                reloadAdapter();
                ret = true;
                break;
            case R.id.menu_sort_by_za:
                // Z to A is ALBUM_KEY in descending order, the reverse of the default A to Z
                // order.
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.ALBUM_KEY + " DESC");
                reloadAdapter();
                ret = true;
                break;
            case R.id.menu_sort_by_year:
                // Year and song-count sorts are descending, so the newest albums or those with the
                // most songs come first.
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.FIRST_YEAR + " DESC");
                reloadAdapter();
                ret = true;
                break;
            case R.id.menu_sort_by_artist:
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.ARTIST);
                reloadAdapter();
                ret = true;
                break;
            case R.id.menu_sort_by_number_of_songs:
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
                reloadAdapter();
                ret = true;
                break;
            default:
                // Any other item, such as one added by the activity, is handed to the base class.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void reloadAdapter() {
        // execute("") uses the default serial executor, unlike the thread-pool load in
        // onCreateView.
        new loadAlbums().execute("");
    }

    /**
     * Runs AlbumLoader on the calling thread. It does nothing until some view has set context, and
     * when the list is not empty it needs albumAdapter from a finished loadAlbums. An empty result
     * only swaps visibility, so the adapter keeps its old list.
     */
    public static void UpdateAlbumList() {
        if (context != null) {
            albums = (ArrayList<Album>) AlbumLoader.getAllAlbums(context);
            if (albums.size() > 0) {
                albumAdapter.setList(albums);
                albumAdapter.notifyDataSetChanged();
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }
    }


}
