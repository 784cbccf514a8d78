package jn.app.mp3allinonepro;

import android.content.Intent;
import android.os.Bundle;

import jn.app.mp3allinonepro.models.Song;

/**
 * Lists songs for cutting, with AudioSplitter's list, refresh and file picker. A picked song opens
 * RingdroidEditActivity with its path in "key"; search lets SearchActivity open the cutter itself.
 */
public class Mp3Cutter extends SongPickerScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.mp3_cutter));
    }

    @Override
    protected String searchExtra() {
        return SearchActivity.CUTTER_EXTRA;
    }

    @Override
    public void onSongListitemClicked(Song song, int position) {
        startActivity(new Intent(this, RingdroidEditActivity.class).putExtra("key", song.location));
    }
}
