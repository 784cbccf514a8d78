package jn.app.mp3allinonepro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jn.app.mp3allinonepro.models.Song;

/**
 * Lists songs for cutting, with AudioSplitter's list, refresh and file picker. A picked song opens
 * RingdroidEditActivity with its path in "key"; search lets SearchActivity open the cutter itself.
 */
public class Mp3Cutter extends AudioSplitter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.mp3_cutter));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                startActivity(new Intent(this, SearchActivity.class).putExtra(SearchActivity.EXTRA, SearchActivity.CUTTER_EXTRA));
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSongListitemClicked(Song song, int position) {
        startActivity(new Intent(this, RingdroidEditActivity.class).putExtra("key", song.location));
    }
}
