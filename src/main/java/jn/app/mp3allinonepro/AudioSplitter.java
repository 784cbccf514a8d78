/*
 * Shows every song in a searchable list and opens AudioSplitterActivity for the song the user taps
 * or picks from a file. Search text filters titles without regard to letter case by building a new
 * adapter on every change, and the last query is kept in a static field so that a recreated menu
 * can restore it. The adapter, the song list and the context are static so that the static
 * refreshadapter can reload the list without an instance once onCreate has run. Loading waits for
 * storage permission when HilioUtils.isMarshmallow() is true.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jn.app.mp3allinonepro.Adapter.SelectSongAdapter;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class AudioSplitter extends AppCompatActivity implements  SongClickInteface {

	public static final int FILE_PICKER_REQUEST_CODE = 1;
	/**
	 * Set in onCreate; while it is null, refreshadapter does nothing.
	 */
	static Context context;
	public static SelectSongAdapter adapter;
	public  static List<Song> songlist;
	/**
	 * Static, so it outlives this activity instance. It is cleared on back, after a file pick and
	 * whenever a song is opened.
	 */
	private static String lastQuery = null;
	private final List<Song> songResults = new ArrayList<>();
	private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
		@Override
		public void permissionGranted() {
			loadEverything();
		}

		@Override
		public void permissionRefused() {
			finish();
		}
	};
	private Toolbar toolbar;
	private FastScrollRecyclerView SongListView;
	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity_tag_editor layout and looks up its toolbar as toolbarinmerger.
		setContentView(R.layout.activity_tag_editor);
		context=this;

		toolbar = (Toolbar) findViewById(R.id.toolbarinmerger);
		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(R.string.audio_splitter));
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		}
		if (HilioUtils.isMarshmallow()) {

			checkPermissionAndThenLoad();
		} else {

			loadEverything();
		}


	}

	private void checkPermissionAndThenLoad() {
		if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
				&& Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			loadEverything();
		} else {
			Nammu.askForPermission(this, new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, permissionReadstorageCallback);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void loadEverything() {
		SongListView = findViewById(R.id.DialogSongListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		SongListView.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
		SongListView.addItemDecoration(new DividerDecoration(this));
		SongListView.setLayoutManager(layoutManager);
		SongListView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
		SongListView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
		songlist = SongLoader.getAllSongs(this);
		SetAdapter(songlist);
	}


	public void SetAdapter(List<Song> songList) {
		adapter = new SelectSongAdapter(this, songList);
		SongListView.setAdapter(adapter);
		adapter.setOnItemClickEvent(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_search, menu);
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.clearFocus();
		// Both submitting and typing run search, so the list filters as the user types.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				search(query);
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				search(newText);
				return true;
			}
		});

		// Restores the previous query and submits it, which runs search again; with no query, the
		// field takes focus instead.
		if (lastQuery != null && !lastQuery.isEmpty()) {
			searchView.setQuery(lastQuery, true);
		} else {
			searchView.requestFocus();
		}
		return true;
	}

	public void search(final CharSequence text) {
		// Matching uses the trimmed lowercase form while lastQuery keeps the raw text. For
		// example, "  Rock " becomes "rock" and matches a title such as "Hard Rock Live". A blank
		// query reloads the full list.
		final String query = text.toString().trim().toLowerCase();
		lastQuery = text.toString();
		clearAll();

		if (!query.isEmpty()) {
			searchSongs(query);
		}
		else
		{
			songlist = SongLoader.getAllSongs(this);
			SetAdapter(songlist);
		}

	}

	private void clearAll() {
		songResults.clear();
	}

	/**
	 * Reloads every song from SongLoader on each call and skips songs whose title is null.
	 */
	private void searchSongs(String lowerCaseQuery) {

		ArrayList<Song> songResults = new ArrayList<>();

		for (Song song : SongLoader.getAllSongs(this)) {
			if (song.title != null && song.title.toLowerCase().contains(lowerCaseQuery)) {
				songResults.add(song);
			}
		}
		SetAdapter(songResults);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean IsHandelled = true;
		switch (item.getItemId()) {
			case R.id.refresh:
				startActivityForResult(new Intent(this, ScanActivity.class), 560);
				IsHandelled = true;
				break;
			case R.id.folder:
				openFilePicker();
				IsHandelled = true;
				break;
			case R.id.search:
				// Below Lollipop this falls back to onSearchRequested; IsHandelled stays at its
				// initial true.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					onSearchRequested();
				}
				break;
			case android.R.id.home:
				// Home first collapses an open search field, and a second press closes the
				// activity.
				if (!searchView.isIconified()) {
					searchView.setIconified(true);
				} else {
					finish();
				}
				IsHandelled = true;
				break;
			default:
				IsHandelled = super.onOptionsItemSelected(item);
		}
		return IsHandelled;

	}

	private void openFilePicker() {
		new MaterialFilePicker()
				.withActivity(this)
				.withFilter(Pattern.compile(".*\\.(?i)(mp3|wav|aac)$")).withRequestCode(FILE_PICKER_REQUEST_CODE)
				.withHiddenFiles(false)
				.withTitle(getString(R.string.app_name))
				.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("result_file_path");
			if (filePath != null) {
				Log.d("Path: ", filePath);
				Song song = SongLoader.getSongFromPath(filePath, this);
				// A picked file takes the same route as a list tap; the position argument is not
				// read there.
				onSongListitemClicked(song,0);
				lastQuery = null;

			}
		}
		if (requestCode == 560&&resultCode==Activity.RESULT_OK) {

			// Code 560 is the rescan screen, and its OK result reloads the full list.
			songlist =SongLoader.getAllSongs(this);
			SetAdapter(songlist);
		}
	}

	@Override
	public void onBackPressed() {
		lastQuery = null;
		super.onBackPressed();
	}


	@Override
	public void onSongListitemClicked(Song song, int position) {

		// Each tap opens the splitter with the song in the "songmodel" extra.
		Intent i = new Intent(this, AudioSplitterActivity.class);
		i.putExtra("songmodel", song);
		startActivity(i);
		lastQuery = null;

	}

	/**
	 * Reloads the song list and pushes it into the existing adapter. It needs onCreate to have set
	 * context and adapter, and it relies on SongLoader.getAllSongs returning an ArrayList, as the
	 * cast requires.
	 */
	public static void refreshadapter() {

		if(context!=null) {
			songlist = SongLoader.getAllSongs(context);
			adapter.setUpdatedList((ArrayList<Song>) songlist);
		}

	}
}
