/*
 * Collects the songs to merge and hands them to MergingNowActivity with an output name and a save
 * type. Songs arrive through onActivityResult from the song chooser, the search screen or the file
 * picker. A song whose title is already listed is rejected; accepted songs appear in a list that
 * can be reordered by dragging. The list and its adapter are static fields, so their contents stay
 * until a back press, the clear button or a new onCreate empties them. onCreate must run init and
 * prepareSaveDialog before setOnclicks, because the click targets come from the activity layout
 * and the save dialog.
 */
package jn.app.mp3allinonepro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.util.ArrayList;
import java.util.regex.Pattern;

import jn.app.mp3allinonepro.Adapter.SongsMergeListAdapter;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.widget.DragSortRecycler;

public class MergeMp3 extends AppCompatActivity implements View.OnClickListener, SongClickInteface {

    public static final int FILE_PICKER_REQUEST_CODE = 1;
    /**
     * Request code shared by the chooser and search screens, both returning the pick as the "Song"
     * parcelable extra; it differs from FILE_PICKER_REQUEST_CODE so onActivityResult can tell the
     * sources apart.
     */
    private static final int SONG_SELECTION = 111;
    /**
     * Length of mergeBuffer, read once when init allocates it; changing it afterwards does not
     * resize an existing buffer.
     */
    public static int MAX_BYTE_WIDTH = 1024;
    /**
     * Static, so every instance shares it; init replaces it with a new empty list on each
     * onCreate.
     */
    public static ArrayList<Song> MergeSongArrayList;
    public static SongsMergeListAdapter adapter;
    public byte[] mergeBuffer;
    RecyclerView songRecyclerView;
    private String MergeFilename;
    private Button AddMp3Layout, MergeLayout, cancelbutton, clearlayout;
    private EditText FileNameEditText;
    private Spinner SaveTypeSpinner;
    private TextView NameError, SaveButton, CancelButton;

    private Dialog SaveDialog;
    private LinearLayout linear_yes, linear_no;
    private Toolbar toolbar;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_mp3);

        init();
        prepareSaveDialog();
        setOnclicks();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.merge_mp3));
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
        // Merging reads the source files and writes the result, so both storage permissions must
        // be held before the drag list is set up; a refusal closes the screen.
        if (Nammu.checkPermission("android.permission.READ_EXTERNAL_STORAGE")
                && Nammu.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            loadEverything();
        } else {
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            Nammu.askForPermission(this, permissions, permissionReadstorageCallback);
        }
    }


    private void loadEverything() {
        setUpSong();
    }

    /**
     * The same DragSortRecycler object is registered as item decoration, touch listener and scroll
     * listener, with dragging started from each row's reorder handle.
     */
    private void setUpSong() {
        final DragSortRecycler dragListener = new DragSortRecycler();
        dragListener.setViewHandleId(R.id.reorder);
        dragListener.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {

                Log.d("playlist", "onItemMoved " + from + " to " + to);
                // The song is read before it is removed so it can be reinserted at the target
                // index; the whole list is then redrawn.
                Song song = adapter.getSongAt(from);
                adapter.removeSongAt(from);
                adapter.addSongTo(to, song);
                adapter.notifyDataSetChanged();
            }
        });
        songRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        songRecyclerView.addItemDecoration(dragListener);
        songRecyclerView.addItemDecoration(new DividerDecoration(this, 1));
        songRecyclerView.addOnItemTouchListener(dragListener);
        songRecyclerView.addOnScrollListener(dragListener.getScrollListener());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private void init() {

        mergeBuffer = new byte[MAX_BYTE_WIDTH];
        songRecyclerView = (RecyclerView) findViewById(R.id.Mp3ContentLayout);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        songRecyclerView.setLayoutManager(llm);

        AddMp3Layout = (Button) findViewById(R.id.AddAudiolayout);
        MergeLayout = (Button) findViewById(R.id.MergeAudioLayout);
        cancelbutton = (Button) findViewById(R.id.cancelButton);
        clearlayout = (Button) findViewById(R.id.clearlayout);

        // A fresh list on every onCreate, so songs left in the static field by an earlier instance
        // are dropped.
        MergeSongArrayList = new ArrayList<Song>();
    }

    private void setOnclicks() {
        AddMp3Layout.setOnClickListener(this);
        MergeLayout.setOnClickListener(this);
        linear_yes.setOnClickListener(this);
        linear_no.setOnClickListener(this);
        clearlayout.setOnClickListener(this);
        cancelbutton.setOnClickListener(this);
    }


    /**
     * Does not call the default back handling: it empties the shared song list and starts
     * DashBoard, whose CLEAR_TOP flag finishes activities stacked above an existing DashBoard.
     */
    public void onBackPressed() {
        MergeSongArrayList.clear();
        startActivity(new Intent(this, DashBoard.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the tag editor menu for its search and folder items, hiding its refresh item,
        // which onOptionsItemSelected does not handle.
        getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        MenuItem refreshItem = menu.findItem(R.id.refresh);
        refreshItem.setVisible(false);
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception from either branch is caught and ignored, so a failed lookup adds nothing
        // and shows no message.
        try {
            // Both sources go through the same title-based duplicate check before AddSongItem; a
            // duplicate only shows a snackbar.
            if (requestCode == SONG_SELECTION && resultCode == RESULT_OK && data != null) {

                Song song = data.getParcelableExtra("Song");
                if (!checkduplicatesong(song)) {
                    AddSongItem(song);
                } else {
                    showSnackbar(getResources().getString(R.string.song_already_present));
                }

            }

            if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
                // MaterialFilePicker returns the chosen file's path under "result_file_path";
                // SongLoader turns it into a Song before the duplicate check.
                String filePath = data.getStringExtra("result_file_path");
                if (filePath != null) {
                    Log.d("Path: ", filePath);

                    Song song = SongLoader.getSongFromPath(filePath, this);

                    if (!checkduplicatesong(song)) {
                        AddSongItem(song);
                    } else {
                        showSnackbar(getResources().getString(R.string.song_already_present));
                    }


                }
            }


        } catch (Exception e) {

        }

    }


    /**
     * Appends to the shared list and builds a new adapter over it on every addition, which also
     * sets the static adapter that the drag listener and clear button use; nothing is added if the
     * list is null.
     */
    private void AddSongItem(Song song) {

        if (MergeSongArrayList != null) {
            MergeSongArrayList.add(song);
            adapter = new SongsMergeListAdapter(this, MergeSongArrayList);
            songRecyclerView.setAdapter(adapter);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.search:
                // The search screen gets "Extra" set to Tageditor, and its result is handled under
                // SONG_SELECTION like the chooser's.
                startActivityForResult(new Intent(MergeMp3.this, SearchActivity.class).putExtra("Extra", "Tageditor"), SONG_SELECTION);
                return true;
            case R.id.folder:
                openFilePicker();
                return true;
            case android.R.id.home:
                // Unlike onBackPressed, the up button returns to DashBoard without clearing
                // MergeSongArrayList.
                startActivity(new Intent(this, DashBoard.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }


    private void openFilePicker() {
        // Lists only files ending in .mp3, .wav or .aac, matched without regard to case (e.g.
        // SONG.MP3 is shown), and leaves hidden files out.
        new MaterialFilePicker()
                .withActivity(this)
                .withFilter(Pattern.compile(".*\\.(?i)(mp3|wav|aac)$"))
                .withRequestCode(FILE_PICKER_REQUEST_CODE)
                .withHiddenFiles(false)
                .withTitle(getString(R.string.app_name))
                .start();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.AddAudiolayout:
                startActivityForResult(new Intent(
                        MergeMp3.this, ChooseSongForMergeActivity.class), SONG_SELECTION);

                break;
            case R.id.MergeAudioLayout:
                // A merge needs at least two songs; the name field is prefilled from
                // HilioUtils.getDefaultFilename before the dialog opens.
                if (MergeSongArrayList.size() >= 2) {
                    FileNameEditText.setText(HilioUtils.getDefaultFilename("merge"));
                    SaveDialog.show();


                } else {
                    showSnackbar(getResources().getString(R.string.min_songs));
                }

                break;
            case R.id.clearlayout:
                if (MergeSongArrayList != null) {
                    MergeSongArrayList.clear();
                }
                // The adapter is null until the first song is added, so clearing an empty screen
                // skips the redraw.
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
            case R.id.cancelButton:
                // Cancel also clears the name field and then runs onBackPressed, which empties the
                // song list and returns to DashBoard.
                SaveDialog.dismiss();
                FileNameEditText.setText("");
                onBackPressed();

                break;
            case R.id.linear_yes:

                MergeFilename = FileNameEditText.getText().toString().trim();
                // The save type is sent as the spinner position "0".."3", as MergingNowActivity
                // reads it.
                String type = String.valueOf(SaveTypeSpinner.getSelectedItemPosition());
                // A name that is empty or only spaces keeps the dialog open with an error;
                // otherwise the list, name and save type go to MergingNowActivity and this screen
                // finishes.
                if (MergeFilename.length() != 0) {

                    SaveDialog.dismiss();
                    Intent intent = new Intent(MergeMp3.this, MergingNowActivity.class);
                    intent.putParcelableArrayListExtra("Mergerlist", MergeSongArrayList);
                    intent.putExtra("FileName", MergeFilename);
                    intent.putExtra("sav_as", type);
                    startActivity(intent);
                    finish();
                } else {
                    NameError.setText(getResources().getString(R.string.enter_track_name));
                    FileNameEditText.requestFocus();

                }

                break;
            case R.id.linear_no:
                // Dismissing keeps the song list for another try.
                SaveDialog.dismiss();
                break;
        }


    }


    /**
     * Compares by exact, case-sensitive title only, so two different files sharing a title count
     * as duplicates, e.g. a second "Intro" from another album is rejected.
     */
    private boolean checkduplicatesong(Song song) {

        if (MergeSongArrayList != null) {

            for (int i = 0; i < MergeSongArrayList.size(); i++) {
                if (MergeSongArrayList.get(i).title.equals(song.title)) {
                    return true;
                }
            }
        }


        return false;
    }


    private void showSnackbar(String content) {
        Snackbar snackbar = Snackbar.make(songRecyclerView,
                content, Snackbar.LENGTH_SHORT);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.WHITE);

        snackbar.show();

    }


    @Override
    public void onSongListitemClicked(Song song, int position) {

    }


    /**
     * Builds the save dialog once per activity; its views back the linear_yes handler, which reads
     * the name field and the spinner position.
     */
    private void prepareSaveDialog() {

        SaveDialog = new Dialog(this, R.style.PlayerDialog);
        SaveDialog.setContentView(R.layout.file_savedialog);
        FileNameEditText = (EditText) SaveDialog.findViewById(R.id.filename);
        SaveTypeSpinner = (Spinner) SaveDialog.findViewById(R.id.ringtone_type);
        NameError = (TextView) SaveDialog.findViewById(R.id.mp3CutnameError);
        SaveButton = (TextView) SaveDialog.findViewById(R.id.save);
        CancelButton = (TextView) SaveDialog.findViewById(R.id.cancel);
        linear_yes = (LinearLayout) SaveDialog.findViewById(R.id.linear_yes);
        linear_no = (LinearLayout) SaveDialog.findViewById(R.id.linear_no);

        Constant.setFont(FileNameEditText, "HelveticaNeue Light.ttf");
        Constant.setFont(NameError, "HelveticaNeue Light.ttf");
        Constant.setFont(CancelButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(SaveButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.textchangeListnerOnEdittext(FileNameEditText, NameError);

        // The order of these items sets the position sent as sav_as: 0 music, 1 alarm, 2
        // notification, 3 ringtone, so reordering these lines changes what MergingNowActivity
        // receives.
        ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getResources().getString(R.string.type_music));
        spinnerArray.add(getResources().getString(R.string.type_alarm));
        spinnerArray.add(getResources().getString(R.string.type_notification));
        spinnerArray.add(getResources().getString(R.string.type_ringtone));


        // Both the closed spinner view and each drop-down row get the font, since ArrayAdapter
        // creates them through separate methods.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_default_view, spinnerArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
        SaveTypeSpinner.setAdapter(spinnerArrayAdapter);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
