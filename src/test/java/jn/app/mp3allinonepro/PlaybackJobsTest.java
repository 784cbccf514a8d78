package jn.app.mp3allinonepro;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.HilioUtils;

import static jn.app.mp3allinonepro.LibraryJobsTest.dashboard;
import static jn.app.mp3allinonepro.LibraryJobsTest.later;
import static jn.app.mp3allinonepro.LibraryJobsTest.player;
import static jn.app.mp3allinonepro.LibraryJobsTest.row;
import static jn.app.mp3allinonepro.LibraryJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback: a song row plays the list, the mini player and NowPlayingActivity; the queue's rules. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /** Animations off, as on a test device: here each animation frame moves the clock on, and the short songs with it. */
    @Before
    public void animationsOff() {
        ValueAnimator.setDurationScale(0);
    }

    @After
    public void animationsOn() {
        ValueAnimator.setDurationScale(1);
    }

    /** The music player with the Songs tab's row of title tapped, playing (the queue is Apple, Banana, Cherry, Date). */
    static MusicPlayerActvity playing(String title) {
        MusicPlayerActvity player = player(dashboard(false));
        row(tab(player, 0), R.id.songName, title).performClick();
        later(200);
        Device.until(MusicPlayer::isPlaying);
        return player;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void looks(int drawable, int alpha, View view) {
        assertEquals(drawable, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
        assertEquals(alpha, ((ImageView) view).getImageAlpha());
    }

    /** Mini player: a tapped row plays the list from there; the mini player shows it, pauses, skips and opens NowPlaying. */
    @Test
    public void rowPlaysAndMiniPlayer() {
        MusicPlayerActvity player = playing("Cherry");
        Device.until(() -> text(player, R.id.textNowPlayingTitle).equals("Cherry"));
        assertEquals("Artist Two", text(player, R.id.textNowPlayingDetail));
        looks(R.drawable.ic_paus_player, 255, player.findViewById(R.id.playButton));
        Device.click(player, R.id.skipButton);
        assertEquals("Date", text(player, R.id.textNowPlayingTitle));
        assertTrue(MusicPlayer.isPlaying());
        Device.click(player, R.id.playButton);
        assertFalse(MusicPlayer.isPlaying());
        looks(R.drawable.ic_play_player, 255, player.findViewById(R.id.playButton));
        Device.click(player, R.id.mainplayerlayout);
        assertEquals("Date", text(Device.follow(player, NowPlayingActivity.class), R.id.songTitle));
    }

    /** NowPlaying's controls, and its title, artist and length following the track. */
    @Test
    public void nowPlayingControls() throws Exception {
        MusicPlayerActvity player = playing("Apple");
        Device.click(player, R.id.mainplayerlayout);
        NowPlayingActivity now = Device.follow(player, NowPlayingActivity.class);
        assertEquals("Apple Artist One 00:02", text(now, R.id.songTitle) + " " + text(now, R.id.songsubTitle) + " " + text(now, R.id.totaltime));
        Device.click(now, R.id.playSong);
        assertFalse(MusicPlayer.isPlaying());
        now.findViewById(R.id.playpausefloating).performClick();
        later(300);
        assertTrue(MusicPlayer.isPlaying());
        Device.click(now, R.id.nextSong);
        Device.click(now, R.id.nextSong);
        assertEquals("Cherry Artist Two 00:04", text(now, R.id.songTitle) + " " + text(now, R.id.songsubTitle) + " " + text(now, R.id.totaltime));
        Device.click(now, R.id.prevSong);
        assertEquals("Banana", text(now, R.id.songTitle));

        SeekBar progress = now.findViewById(R.id.MusicProgress);
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 2000, true);
        Device.idle();
        assertTrue(MusicPlayer.position() >= 2000);
        // a screen that ends without back stops its polling thread
        ActivityController<NowPlayingActivity> shown = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        Thread poll = ReflectionHelpers.getField(shown.get(), "observerThread");
        assertTrue(poll.isAlive());
        shown.pause().stop().destroy();
        poll.join(2000);
        assertFalse(poll.isAlive());

        Device.click(now, R.id.shuffle);
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(255, ((ImageView) now.findViewById(R.id.shuffle)).getImageAlpha());
        Device.click(now, R.id.shuffle);
        assertEquals(0, MusicPlayer.getShuffleMode());
        assertEquals(100, ((ImageView) now.findViewById(R.id.shuffle)).getImageAlpha());
        // Repeat cycles none -> all -> one -> none; the icon shows "one", the brighter one "all".
        int[][] repeats = {{2, R.drawable.ic_repeat_24dp, 255}, {1, R.drawable.ic_repeat_one_24dp, 255}, {0, R.drawable.ic_repeat_24dp, 100}};
        for (int[] repeat : repeats) {
            Device.click(now, R.id.RepeateInmagView);
            assertEquals(repeat[0], MusicPlayer.getRepeatMode());
            looks(repeat[1], repeat[2], now.findViewById(R.id.RepeateInmagView));
        }

        AudioManager audio = (AudioManager) now.getSystemService(Activity.AUDIO_SERVICE);
        SeekBar volume = now.findViewById(R.id.volumeBar);
        volume.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Device.click(now, R.id.volumeimage);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Device.click(now, R.id.volumemuteimage);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // Rules of the queue that the jobs rest on.

    static long[] ids() {
        List<Song> songs = SongLoader.getAllSongs(Device.app());
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    /** At a song's end: repeat none stops after the last, all wraps to the first, one plays it again; shuffle never repeats the current song. */
    @Test
    public void repeatAndShuffle() {
        playing("Date");
        later(1600);
        assertEquals("Date", MusicPlayer.getTrackName());
        assertFalse(MusicPlayer.isPlaying());
        MusicPlayer.cycleRepeat();
        MusicPlayer.playAll(Device.app(), ids(), 3, -1, HilioUtils.IdType.NA, false);
        later(1600);
        assertEquals("Apple", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        MusicPlayer.cycleRepeat();
        later(2100);
        assertEquals("Apple", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        MusicPlayer.cycleShuffle();
        for (int i = 0; i < 8; i++) {
            String before = MusicPlayer.getTrackName();
            MusicPlayer.next();
            assertNotEquals(before, MusicPlayer.getTrackName());
        }
    }
}
