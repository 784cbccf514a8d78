package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

import jn.app.mp3allinonepro.Adapter.VideosListAdapter;
import jn.app.mp3allinonepro.interfaces.VideoClickInteface;
import jn.app.mp3allinonepro.models.Video;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;

/**
 * Lists the device's videos for the audio extractor. A tap starts Extracting_NowActivity, which
 * writes the video's audio as mp3.
 */
public class VideoListActivity extends AppCompatActivity implements VideoClickInteface {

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
        setContentView(R.layout.activity_tag_editor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarinmerger);
        toolbar.setTitle(getString(R.string.Audio_extracter));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (HilioUtils.isMarshmallow() && !(Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            Nammu.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
        } else {
            loadEverything();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void loadEverything() {
        FastScrollRecyclerView list = (FastScrollRecyclerView) findViewById(R.id.DialogSongListView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerDecoration(this));
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        VideosListAdapter adapter = new VideosListAdapter(this, getVideos(), true);
        adapter.setInterface(this);
        list.setAdapter(adapter);
    }

    /**
     * The device's videos, by title. Rows without a title are left out, since the fast-scroll
     * label is the title's first letter.
     */
    private ArrayList<Video> getVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null && !cursor.getString(1).isEmpty()) {
                    videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getLong(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7)));
                }
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    public void onVideoListitemClicked(Video video, int position) {
        String name = new File(video._data).getName();
        Intent intent = new Intent(this, Extracting_NowActivity.class);
        intent.putExtra("filename", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        intent.putExtra("fileType", "mp3");
        intent.putExtra("inputfile", video._data);
        intent.putExtra("totalduration", video.duration);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
