/*
 * Loads the device's genres through GenreLoader on a background thread and shows them in a
 * fast-scroll list, or a genre-specific no-data text when none are found. onCreateView sets up the
 * list and empty text first, since loadGenres writes to them in onPostExecute.
 */
package jn.app.mp3allinonepro.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.GenreAdapter;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.GenreLoader;
import jn.app.mp3allinonepro.models.Genre;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class GeneresFragment extends Fragment {
    static FastScrollRecyclerView genreList;
    static TextView emptyText;
    /**
     * Starts empty, so a detached fragment leaves the size check in onPostExecute at zero and the
     * empty text is shown.
     */
    List<Genre> genres = new ArrayList<>();
    private GenreAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        Initialize(view);
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this load run alongside other
        // AsyncTasks instead of waiting behind them on the default serial executor.
        new loadGenres().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    public void Initialize(View view) {
        genreList = (FastScrollRecyclerView) view.findViewById(R.id.list);
        genreList.setPopupTextColor(getResources().getColor(R.color.listdivider));
        genreList.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        genreList.addItemDecoration(new DividerDecoration(getActivity()));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        genreList.setLayoutManager(llm);

        genreList.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        genreList.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        emptyText = (TextView) view.findViewById(R.id.no_data_text);
        Constant.setFont(emptyText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        emptyText.setText(getResources().getString(R.string.no_data_text_genre));
    }

    private class loadGenres extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (getActivity() != null) {
                genres = GenreLoader.getAllGenres(getActivity());
            }
            // The adapter is built even when the activity is gone, over the old or empty list. It
            // is attached only when at least one genre has loaded.
            mAdapter = new GenreAdapter(getActivity(), genres);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            if (genres.size() > 0) {
                genreList.setAdapter(mAdapter);
                genreList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                genreList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
}
