/*
 * Lets the user choose two audio tracks and hands them to MixerPreviewActivity for mixing. A track
 * can come from a tap in the song list, a file picker result or a search screen result, and each
 * one fills the first empty slot: the song goes into FirstSong or SecondSong, is appended to
 * MergeSongArrayList, and its title is shown in song1 or song2. The text in song1 and song2 is
 * what decides whether a slot is empty, so those views and the three lists must always be changed
 * together. The song list is built only once storage permission is held, and a merge needs two
 * entries with different ids, after which every slot is reset.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.Themes;
import jn.app.mp3allinonepro.view.BackgroundDecoration;

public class AudioMixer extends AppCompatActivity implements View.OnClickListener, SongClickInteface {


	/**
	 * Request code that identifies the file picker result in onActivityResult.
	 */
	public static final int FILE_PICKER_REQUEST_CODE = 1;
	/**
	 * Request code for SearchActivity; its OK result carries the chosen song in the "Song" extra.
	 */
	private static final int SONG_SELECTION = 111;
	/**
	 * Passed to Nammu when storage access is requested: a grant builds the song list and a refusal
	 * closes the activity, so the screen is never left open without its list.
	 */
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
	private Button AddMp3Layout;
	private Button MergeLayout;
	private TextView song1, song2;
	private ImageView song1_cancel, song2_cancel;
	private LinearLayout FirstSongLinearLayout, SecondSongLinearLayout;
	/**
	 * MergeSongArrayList holds the chosen songs in the order they were picked, and the size checks
	 * cap it at two. FirstSong and SecondSong each hold the single song shown in their slot, so a
	 * cancel button can find the matching entry to remove.
	 */
	private ArrayList<Song> MergeSongArrayList, FirstSong, SecondSong;
	private SelectSongAdapter selectSongAdapter;
	private Toolbar toolbar;
	private FastScrollRecyclerView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_mixer);
		init();
		setFont();
		setOnclicks();
	}


	/**
	 * Views and lists are set up before loading because loadEverything registers this activity for
	 * list taps, and onSongListitemClicked writes into those lists.
	 */
	private void init() {
		Initialize();
		// When HilioUtils.isMarshmallow() is true, runtime permissions are checked first;
		// otherwise the list loads straight away.
		if (HilioUtils.isMarshmallow()) {
			checkPermissionAndThenLoad();
		} else {
			loadEverything();
		}
	}

	public void Initialize() {
		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(R.string.mp3mixer));
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		}
		AddMp3Layout = findViewById(R.id.AddAudiolayout);
		MergeLayout = findViewById(R.id.MergeAudioLayout);
		song1 = findViewById(R.id.song1);
		song2 = findViewById(R.id.song2);

		song1_cancel = findViewById(R.id.song1_cancel);
		song2_cancel = findViewById(R.id.song2_cancel);
		FirstSongLinearLayout = findViewById(R.id.FirstSongLinearLayout);
		SecondSongLinearLayout = findViewById(R.id.SecondSongLinearLayout);

		MergeSongArrayList = new ArrayList<>();
		FirstSong = new ArrayList<>();
		SecondSong = new ArrayList<>();
	}

	private void checkPermissionAndThenLoad() {
		// Loads at once only when both read and write access are held; otherwise it asks for both,
		// and the outcome goes to permissionReadstorageCallback.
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
		// Forwarding the results to Nammu is what triggers permissionReadstorageCallback.
		Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Configures the fast-scroll list and fills it with every song that SongLoader.getAllSongs
	 * returns.
	 */
	public void loadEverything() {
		list = findViewById(R.id.list);
		list.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
		list.addItemDecoration(new DividerDecoration(this));
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(layoutManager);
		list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
		list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
		SetAdapter(SongLoader.getAllSongs(this));
	}

	/**
	 * Builds a new adapter on each call rather than updating the old one, and registers this
	 * activity again so taps still reach onSongListitemClicked. It is also used to rebuild the
	 * list after a rescan.
	 */
	public void SetAdapter(List<Song> songList) {
		selectSongAdapter = new SelectSongAdapter(this, songList);
		list.setAdapter(selectSongAdapter);
		selectSongAdapter.setOnItemClickEvent(this);
	}

	private void setFont() {
		Constant.setFont(AddMp3Layout, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		Constant.setFont(MergeLayout, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		Constant.setFont(song1, "HelveticaNeue Light.ttf");
		Constant.setFont(song2, "HelveticaNeue Light.ttf");

	}

	private void setOnclicks() {
		AddMp3Layout.setOnClickListener(this);
		MergeLayout.setOnClickListener(this);
		song1_cancel.setOnClickListener(this);
		song2_cancel.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back clears the selection and goes to DashBoard with FLAG_ACTIVITY_CLEAR_TOP instead of
		// just finishing.
		MergeSongArrayList.clear();
		startActivity(new Intent(this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tagedit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.refresh:
				// The rescan screen is started under code 560, and its OK result rebuilds the list
				// in onActivityResult.
				startActivityForResult(new Intent(this, ScanActivity.class), 560);
				handled = true;
				break;
			case R.id.folder:
				openFilePicker();
				handled = true;
				break;
			case android.R.id.home:
				startActivity(new Intent(this, DashBoard.class).
						setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				handled = true;
				break;
			case R.id.search:
				// The search screen returns its pick under SONG_SELECTION, and that pick then
				// fills a slot in onActivityResult.
				startActivityForResult(new Intent(this, SearchActivity.class).putExtra("Extra", "Tageditor"), SONG_SELECTION);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void openFilePicker() {
		// Only names ending in .mp3, .wav or .aac are shown, in any letter case because of (?i).
		// The pick comes back under FILE_PICKER_REQUEST_CODE.
		new MaterialFilePicker()
				.withActivity(this)
				.withFilter(Pattern.compile(".*\\.(?i)(mp3|wav|aac)$")).withRequestCode(FILE_PICKER_REQUEST_CODE)
				.withHiddenFiles(false)
				.withTitle(getString(R.string.app_name))
				.start();
	}

	private void showSnackbar(String Message) {
		Snackbar snackbar = Snackbar
				.make(MergeLayout, Message, Snackbar.LENGTH_SHORT);
		View sbView = snackbar.getView();
		sbView.setBackgroundColor(Color.WHITE);
		snackbar.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Empties the first slot: it drops the merge entry whose id matches the slot's song,
			// then clears the text so that the next pick fills this slot again.
			case R.id.song1_cancel:
				if (FirstSong.size() != 0) {
					if (FirstSong != null) {
						if (MergeSongArrayList != null) {
							for (int i = 0; i < MergeSongArrayList.size(); i++) {
								if (MergeSongArrayList.get(i).id == FirstSong.get(0).id) {
									MergeSongArrayList.remove(i);
								}
							}
						}
						FirstSong.clear();
					}

					song1.setText(null);
					// The blink signals that the slot has changed.
					PerformBlinkAnimation(FirstSongLinearLayout);
				}
				break;

			case R.id.song2_cancel:
				if (SecondSong.size() != 0) {
					if (SecondSong != null) {
						if (MergeSongArrayList != null) {
							for (int i = 0; i < MergeSongArrayList.size(); i++) {
								if (MergeSongArrayList.get(i).id == SecondSong.get(0).id) {
									MergeSongArrayList.remove(i);
								}
							}
						}
						SecondSong.clear();
					}
					song2.setText(null);
					PerformBlinkAnimation(SecondSongLinearLayout);
				}
				break;

			// Resets both slots and the whole merge list.
			case R.id.AddAudiolayout:
				song1.setText(null);
				song2.setText(null);

				if (MergeSongArrayList != null) {
					MergeSongArrayList.clear();
				}
				if (FirstSong != null) {
					FirstSong.clear();
				}
				if (SecondSong != null) {
					SecondSong.clear();
				}
				break;

			case R.id.MergeAudioLayout:
				// A merge needs at least two songs, and the first two must have different ids. For
				// example, tapping the same row twice gives equal ids, so a snackbar is shown
				// instead of the preview.
				if (MergeSongArrayList.size() >= 2) {
					if (MergeSongArrayList.get(0).id == MergeSongArrayList.get(1).id) {
						showSnackbar(getResources().getString(R.string.same_songs));
					} else {

						Intent intent = new Intent(this, MixerPreviewActivity.class);
						intent.putParcelableArrayListExtra("MixerList", MergeSongArrayList);
						startActivity(intent);
						// After the preview starts, all slots are cleared so the screen comes back
						// empty.
						song1.setText(null);
						song2.setText(null);
						if (MergeSongArrayList != null) {
							MergeSongArrayList.clear();
						}
						if (FirstSong != null) {
							FirstSong.clear();
						}
						if (SecondSong != null) {
							SecondSong.clear();
						}
					}
				} else {
					showSnackbar(getResources().getString(R.string.min_songs_mixer));
				}
				break;
		}
	}


	/**
	 * Fades from 30% to full opacity in 200 ms and repeats 3 more times, which makes 4 runs of
	 * about 800 ms in total.
	 */
	private void PerformBlinkAnimation(LinearLayout linearLayout) {

		Animation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(200);
		animation.setRepeatCount(3);
		linearLayout.startAnimation(animation);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			// Code 560 is the rescan screen, and its OK result reloads the full song list.
			if (requestCode == 560 && resultCode == Activity.RESULT_OK) {
				SetAdapter(SongLoader.getAllSongs(this));
			}
			if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
				// The picker reports the chosen file in the "result_file_path" extra, and
				// SongLoader turns that path into a Song.
				String filePath = data.getStringExtra("result_file_path");
				if (filePath != null) {
					Log.d("Path: ", filePath);
					Song FileSong = SongLoader.getSongFromPath(filePath, this);

					// With two songs already chosen, the pick is refused. Otherwise the first slot
					// whose text is empty takes the song: if slot 1 shows a title and slot 2 is
					// blank, the song goes into SecondSong. If both show a title, the max_songs
					// toast is shown.
					if (MergeSongArrayList.size() >= 2) {
						Toast.makeText(this, getResources().getString(R.string.min_songs), Toast.LENGTH_LONG).show();
					} else {
						String Song1 = song1.getText().toString();
						String Song2 = song2.getText().toString();
						if (Song1.isEmpty()) {

							FirstSong.clear();
							FirstSong.add(FileSong);
							if (MergeSongArrayList != null) {
								MergeSongArrayList.add(FileSong);
							}

							song1.setText(FileSong.title);
							PerformBlinkAnimation(FirstSongLinearLayout);
						} else if (Song2.isEmpty()) {

							SecondSong.clear();
							SecondSong.add(FileSong);
							if (MergeSongArrayList != null) {
								MergeSongArrayList.add(FileSong);
							}

							song2.setText(FileSong.title);
							PerformBlinkAnimation(SecondSongLinearLayout);
						} else {
							Toast.makeText(this, getResources().getString(R.string.max_songs), Toast.LENGTH_LONG).show();
						}

					}

				}
			}
			// A search result is used only when data is present; the song is read from the "Song"
			// extra and placed by the same slot rules.
			if (requestCode == SONG_SELECTION && resultCode == Activity.RESULT_OK && data != null) {
				Song song = data.getParcelableExtra("Song");
				if (MergeSongArrayList.size() >= 2) {
					Toast.makeText(this, getResources().getString(R.string.min_songs), Toast.LENGTH_LONG).show();
				} else {
					String Song1 = song1.getText().toString();
					String Song2 = song2.getText().toString();
					if (Song1.isEmpty()) {

						FirstSong.clear();
						FirstSong.add(song);
						if (MergeSongArrayList != null) {
							MergeSongArrayList.add(song);
						}

						song1.setText(song.title);
						PerformBlinkAnimation(FirstSongLinearLayout);
					} else if (Song2.isEmpty()) {

						SecondSong.clear();
						SecondSong.add(song);
						if (MergeSongArrayList != null) {
							MergeSongArrayList.add(song);
						}
						song2.setText(song.title);
						PerformBlinkAnimation(SecondSongLinearLayout);
					} else {
						Toast.makeText(this, getResources().getString(R.string.max_songs), Toast.LENGTH_LONG).show();
					}

				}


			}

		} catch (Exception ignored) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSongListitemClicked(Song song, int position) {
		// A list tap follows the same slot rules, but the message shown when two songs are already
		// chosen is max_require.
		if (MergeSongArrayList.size() >= 2) {
			Toast.makeText(this, getResources().getString(R.string.max_require), Toast.LENGTH_LONG).show();
		} else {
			String Song1 = song1.getText().toString();
			String Song2 = song2.getText().toString();
			if (Song1.isEmpty()) {
				FirstSong.clear();
				try {
					FirstSong.add(song);
					if (MergeSongArrayList != null) {
						MergeSongArrayList.add(song);
					}
					song1.setText(song.title);
				} catch (IndexOutOfBoundsException e) {

				}
				PerformBlinkAnimation(FirstSongLinearLayout);

			} else if (Song2.isEmpty()) {
				SecondSong.clear();
				try {
					SecondSong.add(song);
					if (MergeSongArrayList != null) {
						MergeSongArrayList.add(song);
					}
					song2.setText(song.title);
				} catch (IndexOutOfBoundsException e) {

				}
				PerformBlinkAnimation(SecondSongLinearLayout);
			} else {
				Toast.makeText(this, getResources().getString(R.string.max_songs), Toast.LENGTH_LONG).show();
			}

		}

	}
}
