/*
 * Tests the audio mixer and converter screens opened from DashBoard, along with
 * MixingActivity.mixPcm16 on hand-made buffers. The mix flow fills two song slots in AudioMixer,
 * is refused when both hold the same song, and previews both songs in MixerPreviewActivity. It
 * then saves and compares the output bytes with mixPcm16 applied to the decoded inputs. Saving,
 * previewing, decoding and flag checks use CutMergeJobsTest's helpers.
 */
package jn.app.mp3allinonepro;

import android.media.MediaPlayer;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static jn.app.mp3allinonepro.CutMergeJobsTest.decoded;
import static jn.app.mp3allinonepro.CutMergeJobsTest.flags;
import static jn.app.mp3allinonepro.CutMergeJobsTest.preview;
import static jn.app.mp3allinonepro.CutMergeJobsTest.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mix two songs and convert a song to other formats; the mixing arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class MixConvertJobsTest {

    @Test
    public void mixesTwoSongsAfterPreviewingThem() throws Exception {
        DashBoard dashBoard = Device.dashboard();
        Device.click(dashBoard, R.id.AudioMixerImageView);
        AudioMixer mixer = Device.follow(dashBoard, AudioMixer.class);
        // Tapping Apple twice fills both slots with the same song, which the merge below must
        // refuse without starting a screen.
        Device.row(mixer, R.id.list, "Apple").performClick();
        Device.row(mixer, R.id.list, "Apple").performClick();
        Device.click(mixer, R.id.MergeAudioLayout);
        assertNotNull(Device.find(mixer.getWindow().getDecorView(), mixer.getString(R.string.same_songs)));
        assertNull(shadowOf(mixer).getNextStartedActivity());
        // Clearing the second slot lets the Cherry tap fill it.
        Device.click(mixer, R.id.song2_cancel);
        Device.row(mixer, R.id.list, "Cherry").performClick();
        Device.click(mixer, R.id.MergeAudioLayout);

        MixerPreviewActivity preview = Device.follow(mixer, MixerPreviewActivity.class);
        assertEquals("Cherry", ((TextView) preview.findViewById(R.id.SecondSongNameTextView)).getText().toString());
        for (String player : new String[]{"player1", "player2"}) {
            // The two players are private fields, read by reflection; both must already be playing
            // when the preview opens.
            assertTrue(player, ReflectionHelpers.<MediaPlayer>getField(preview, player).isPlaying());
        }
        // a preview screen that ends without back or save frees both players
        ActivityController<MixerPreviewActivity> other = Robolectric.buildActivity(MixerPreviewActivity.class, preview.getIntent()).setup();
        MediaPlayer first = ReflectionHelpers.getField(other.get(), "player1"), second = ReflectionHelpers.getField(other.get(), "player2");
        other.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        Device.click(preview, R.id.MergeAudioLayoutMixPreview);
        save("mixed", 1);
        MixingActivity mixing = Device.follow(preview, MixingActivity.class);
        // The file name comes from the name given to save just above.
        File mixed = new File(MyApplication.MIXED_AUDIO_PATH, "mixed.mp3");
        preview(mixing, mixed);
        assertTrue(CutMergeJobsTest.percent(mixing) >= 90);
        // On this host the encoder passes PCM through: the file is the mix, as long as Cherry's 4 s
        byte[] apple = decoded("Music/Alpha/a1.mp3"), cherry = decoded("Music/Beta/b1.mp3");
        // Both decoded buffers are passed at full length, so the longer Cherry goes on alone after
        // Apple ends.
        assertArrayEquals(MixingActivity.mixPcm16(apple, apple.length, cherry, cherry.length), Files.readAllBytes(mixed.toPath()));
        assertEquals(4.0, mixed.length() / 176400.0, 0.01);
        assertEquals("is_alarm", flags(mixed));
    }

    /** Samples add up, clipped to 16 bits; past the shorter buffer's end the longer one goes on alone. */
    @Test
    public void mixingAddsSamplesClipsAndPadsTheShorter() {
        byte[] a = {(byte) 0x30, 0x75, (byte) 0xd0, (byte) 0x8a, 0x10, 0x27, 0x01, 0x00};
        byte[] b = {0x10, 0x27, (byte) 0xf0, (byte) 0xd8, (byte) 0xf0, (byte) 0xd8};
        // 30000+10000, -30000-10000, 10000-10000, 1+silence
        byte[] mixed = {(byte) 0xff, 0x7f, 0x00, (byte) 0x80, 0x00, 0x00, 0x01, 0x00};
        // Lengths are in bytes: four samples against three, so the last output sample is the first
        // buffer's alone.
        assertArrayEquals(mixed, MixingActivity.mixPcm16(a, 8, b, 6));
        // Swapping the arguments gives the same bytes, so it does not matter which buffer is
        // longer.
        assertArrayEquals(mixed, MixingActivity.mixPcm16(b, 6, a, 8));
        // only the given lengths count, not what else the read buffers hold
        assertArrayEquals(new byte[]{0x10, 0x27}, MixingActivity.mixPcm16(b, 2, a, 0));
    }

    @Test
    public void convertsASongToTwoFormatsThenPreviewsEach() {
        DashBoard dashBoard = Device.dashboard();
        // Each row holds the song title, the value given to save, the output extension and the
        // codec name ffprobe must report.
        String[][] runs = {{"Banana", "2", "m4a", "aac"}, {"Date", "5", "flac", "flac"}};
        for (String[] run : runs) {
            // The converter is reopened from DashBoard on each round, so the two conversions run
            // in separate screens.
            Device.click(dashBoard, R.id.AudioConverterImageView);
            AudioConverterScreen converter = Device.follow(dashBoard, AudioConverterScreen.class);
            Device.row(converter, R.id.DialogSongListView, run[0]).performClick();
            save(run[0], Integer.parseInt(run[1]));
            File out = new File(MyApplication.CONVERTER_AUDIO_PATH, run[0] + "." + run[2]);
            preview(converter, out);
            assertEquals(run[3], Device.probe(out, "stream=codec_name"));
            assertEquals("is_music", flags(out));
        }
    }
}
