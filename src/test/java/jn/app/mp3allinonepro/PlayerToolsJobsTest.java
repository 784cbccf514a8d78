/*
 * Tests the player's tools through Robolectric. The equalizer's effects must attach to the
 * playback session and keep their settings after the screen closes, and its switch must turn on
 * even with no service. The sleep-timer dialog must set an alarm, show it again, cancel it, and
 * stop playback when the alarm fires. An ACTION_VIEW intent from another app must play a file or a
 * media-store row. Shared helpers start a song from a Songs-tab row, pick the newest shadowed
 * audio effect of a type, search a view tree and send a horizontal drag. Screens, clicks, idling
 * and waiting come from the Device and SongMenuJobsTest helpers.
 */
package jn.app.mp3allinonepro;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import java.io.File;

import jn.app.mp3allinonepro.Fragment.SleepTimeDialogFragment;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import jn.app.mp3allinonepro.dataloaders.SongLoader;

import static jn.app.mp3allinonepro.SongMenuJobsTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The equalizer, the sleep timer and a file opened from another app.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerToolsJobsTest {

    /** The player with the song of that Songs-tab row playing. */
    static MusicPlayerActvity playing(DashBoard dashBoard, int row) {
        // The row index picks a child of the view group that SongMenuJobsTest.tab returns for
        // SongFragment at position 4, and clicking that child starts the song.
        MusicPlayerActvity player = SongMenuJobsTest.player(dashBoard);
        SongMenuJobsTest.tab(player, SongFragment.class, 4).getChildAt(row).performClick();
        later(200);
        return player;
    }

    /**
     * The loop never breaks, so the last matching effect in ShadowAudioEffect's list wins, and
     * null comes back when none matches. This is why, after the screen releases its own equalizer,
     * the lookup below finds a different instance.
     */
    static <T extends AudioEffect> T effect(Class<T> type) {
        T found = null;
        for (AudioEffect e : ShadowAudioEffect.getAudioEffects()) {
            if (type.isInstance(e)) {
                found = type.cast(e);
            }
        }
        return found;
    }

    /**
     * A depth-first, pre-order search: the root itself counts if it matches, children are tried in
     * index order, the first hit is returned, and null means no view of that type exists.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends down, move and up at the view's vertical middle, at event times 0, 10 and 20 ms. For
     * example, the band drag below runs from half the width to the full width, which must push
     * band 0 to the top of its level range. The idle lets listeners and posted work finish before
     * the caller asserts.
     */
    static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
        Device.idle();
    }

    /**
     * The equalizer opens from Now Playing's options menu, and the started activity is built and
     * returned.
     */
    static EqualizerActivity equalizer(NowPlayingActivity now) {
        shadowOf(now).clickMenuItem(R.id.MenuEqualizer);
        return Device.follow(now, EqualizerActivity.class);
    }

    @Test
    public void equalizerSettingsApplyToThePlayerSessionAndAreKept() {
        MusicPlayerActvity player = playing(Device.dashboard(), 2);
        Device.click(player, R.id.mainplayerlayout);
        NowPlayingActivity now = Device.follow(player, NowPlayingActivity.class);
        EqualizerActivity screen = equalizer(now);
        Equalizer eq = effect(Equalizer.class);
        BassBoost bass = effect(BassBoost.class);
        PresetReverb reverb = effect(PresetReverb.class);
        // The equalizer, bass boost and reverb must all be bound to the session id of the player's
        // current audio.
        for (AudioEffect e : new AudioEffect[]{eq, bass, reverb}) {
            assertEquals(MusicPlayer.getAudioSessionId(), ((ShadowAudioEffect) Shadow.extract(e)).getAudioSession());
        }
        // One switch must enable all three effects at once.
        find(screen.getWindow().getDecorView(), SwitchCompat.class).performClick();
        assertTrue(eq.getEnabled() && bass.getEnabled() && reverb.getEnabled());
        Spinner presets = screen.findViewById(R.id.equalizerPresetSpinner);
        // Spinner position 2 must select equalizer preset 1, so spinner positions and preset
        // numbers differ by one.
        presets.setSelection(2);
        Device.idle();
        assertEquals(1, eq.getCurrentPreset());
        SeekBar band = ((ViewGroup) screen.findViewById(R.id.equalizer_panel)).getChildAt(0).findViewById(R.id.eq_slider);
        // Moving a band by hand must switch the spinner back to position 0, as asserted two lines
        // below.
        drag(band, band.getWidth() / 2f, band.getWidth());
        assertEquals(eq.getBandLevelRange()[1], eq.getBandLevel((short) 0));
        assertEquals(0, presets.getSelectedItemPosition());
        // Each drag starts and ends at the knob's right edge, which must raise bass strength above
        // 52 and select a nonzero reverb preset.
        for (int knob : new int[]{R.id.controllerBass, R.id.controller3D}) {
            View view = screen.findViewById(knob);
            drag(view, view.getWidth(), view.getWidth());
        }
        // Both values are kept so they can be compared after the screen is reopened.
        short strength = bass.getRoundedStrength();
        short room = reverb.getPreset();
        assertTrue(strength > 52 && room > 0);

        screen.onBackPressed();
        // the player's session keeps the custom curve after the screen has released its own equalizer
        Equalizer session = effect(Equalizer.class);
        // After back, effect() returns an equalizer other than the screen's, and it must still be
        // enabled with band 0 at its maximum.
        assertTrue(session != eq && session.getEnabled());
        assertEquals(session.getBandLevelRange()[1], session.getBandLevel((short) 0));
        assertEquals(300, session.getBandLevel((short) 1)); // Classical's, kept from before the drag
        // Reopening must restore every saved setting: switch on, spinner at position 0, band
        // slider at its max, and the same bass strength and reverb preset.
        screen = equalizer(now);
        assertTrue(find(screen.getWindow().getDecorView(), SwitchCompat.class).isChecked() && effect(Equalizer.class).getEnabled());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.equalizerPresetSpinner)).getSelectedItemPosition());
        band = ((ViewGroup) screen.findViewById(R.id.equalizer_panel)).getChildAt(0).findViewById(R.id.eq_slider);
        assertEquals(band.getMax(), band.getProgress());
        assertEquals(strength, effect(BassBoost.class).getRoundedStrength());
        assertEquals(room, effect(PresetReverb.class).getPreset());
    }

    /** Equalizer: with nothing played yet there is no player session, and the switch still turns on. */
    @Test
    public void equalizerSwitchWithoutAPlayerSession() {
        // Every permission is granted first, and the service reference is cleared so no playback
        // session exists when the screen is built directly.
        Device.grantAll();
        MusicPlayer.mService = null;
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        SwitchCompat toggle = find(screen.getWindow().getDecorView(), SwitchCompat.class);
        toggle.performClick();
        assertTrue(toggle.isChecked());
    }

    /** The sleep-timer dialog a menu tap showed on that screen. */
    static View timer(AppCompatActivity screen) {
        // Idling first lets the dialog fragment's transaction commit before the tag lookup; if no
        // dialog is shown, getView throws a NullPointerException.
        Device.idle();
        return ((SleepTimeDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_sleeptimer_fragment")).getView();
    }

    @Test
    public void sleepTimerSetOfferedAgainCancelledAndWhenItFiresPlaybackStops() {
        DashBoard dashBoard = Device.dashboard();
        MusicPlayerActvity player = playing(dashBoard, 2);
        shadowOf(player).clickMenuItem(R.id.sleep_timer);
        View dialog = timer(player);
        SeekBar minutes = dialog.findViewById(R.id.SleepTimerSeekbar);
        // Steps one D-pad key at a time toward 5 minutes, pressing right when below and left when
        // above.
        while (minutes.getProgress() != 5) {
            int key = minutes.getProgress() < 5 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            minutes.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // Read before Create is tapped, so the alarm should trigger at now + 5 × 60000 = now +
        // 300000 ms.
        long now = SystemClock.elapsedRealtime();
        dialog.findViewById(R.id.CreateTextView).performClick();
        Device.idle();
        assertEquals("Sleep timer set for 5 minutes", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf(Device.app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(now + 5 * 60000, alarm.triggerAtTime);

        // Opened again from Settings, the dialog must show the 5 minutes set earlier.
        Device.click(dashBoard, R.id.ActionSetting);
        Setting_Activity settings = Device.follow(dashBoard, Setting_Activity.class);
        Device.click(settings, R.id.sleep_timer_layout);
        dialog = timer(settings);
        assertEquals(5, ((SeekBar) dialog.findViewById(R.id.SleepTimerSeekbar)).getProgress());
        TextView cancel = dialog.findViewById(R.id.CancelTextView);
        // The Cancel label shows the time left: 04:50 to 04:59, since almost none of the 5 minutes
        // has passed.
        assertTrue(cancel.getText().toString().matches("Cancel \\(04:5\\d\\)"));
        cancel.performClick();
        Device.idle();
        assertEquals("Sleep timer cancelled", ShadowToast.getTextOfLatestToast());
        // Cancelling removes the alarm and leaves the song playing.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertTrue(MusicPlayer.isPlaying());

        // Create is tapped again with the seekbar as shown, and the alarm is fired directly,
        // without waiting for its time.
        Device.click(settings, R.id.sleep_timer_layout);
        timer(settings).findViewById(R.id.CreateTextView).performClick();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Device.idle();
        // When the alarm fires, playback stops but Cherry stays the current track.
        assertFalse(MusicPlayer.isPlaying());
        assertEquals("Cherry", MusicPlayer.getTrackName());
        // Once the alarm has fired, the dialog offers a plain Cancel with no countdown, and the
        // button stays visible.
        shadowOf(player).clickMenuItem(R.id.sleep_timer);
        cancel = timer(player).findViewById(R.id.CancelTextView);
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
    }

    @Test
    public void audioFileOpenedFromAnotherAppPlaysOnceTheServiceConnects() {
        Device.grantAll();
        // "Voice" is passed to Device.tone, yet the expected track name is "voice", the file's
        // name without its extension.
        File voice = Device.tone("Download/voice.mp3", 1, 700, "Voice", "Someone", "Memo", "Speech");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(voice), "audio/mpeg");
        // The manifest must route an audio/mpeg ACTION_VIEW intent to MusicPlayerActvity, so the
        // activity is then built with that same intent.
        ResolveInfo handler = Device.app().getPackageManager().resolveActivity(view, 0);
        assertEquals(MusicPlayerActvity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(MusicPlayerActvity.class, view).setup();
        Device.until(MusicPlayer::isPlaying);
        assertEquals("voice", MusicPlayer.getTrackName());
    }

    @Test
    public void aMediaStoreUriOpenedFromAnotherAppPlaysAloneInTheQueue() {
        DashBoard dashBoard = Device.dashboard();
        playing(dashBoard, 0);
        // Index 2 of the loader's song list is the row that is later expected to be "Cherry".
        long cherry = SongLoader.getAllSongs(dashBoard).get(2).id;
        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cherry);
        // sent without a type: as the system does, the media provider is asked for it, and the manifest's filter matches
        Intent view = new Intent(Intent.ACTION_VIEW, song);
        view.setDataAndType(song, view.resolveType(dashBoard));
        assertEquals(MusicPlayerActvity.class.getName(), dashBoard.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<MusicPlayerActvity> opened = Robolectric.buildActivity(MusicPlayerActvity.class, view).setup();
        // Waits for both conditions, because the song already playing from row 0 counts as playing
        // before the intent takes over.
        Device.until(() -> MusicPlayer.getCurrentAudioId() == cherry && MusicPlayer.isPlaying());
        assertEquals("Cherry", MusicPlayer.getTrackName());
        // turned: the new screen's service connection leaves the playing song where it is
        later(1000);
        opened.recreate();
        later(200);
        // A position of at least 1000 ms after the recreate shows the song was not restarted from
        // zero.
        assertTrue(MusicPlayer.isPlaying() && MusicPlayer.position() >= 1000);
        // After another 4100 ms playback has ended and Cherry is still the track, so no other
        // queued song followed it.
        later(4100);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals("Cherry", MusicPlayer.getTrackName());
    }
}
