/*
 * Drives the settings screen through Robolectric as a user would. Each test starts from the
 * dashboard and takes each screen that a tap starts with Device.follow, then checks what was
 * stored in preferences and what the next screen shows. The language tests compare views with
 * text(), which reads a string resource under a chosen locale, so they hold whatever the
 * translations say. The last test walks the settings rows, checks each mail row with mail(), and
 * ends with the sleep timer dialog reading back a value stored beforehand.
 */
package jn.app.mp3allinonepro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import jn.app.mp3allinonepro.utils.PreferencesUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's language choice, change log, contributors, feedback and sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Language: German, chosen in Settings, is kept; the picker, and after back the dashboard and Settings, show it. */
    @Test
    public void chosenLanguageIsKeptAndShown() {
        Device.grantAll();
        Activity home = Robolectric.buildActivity(DashBoard.class).setup().get();
        Device.click(home, R.id.ActionSetting);
        Setting_Activity settings = Device.follow(home, Setting_Activity.class);
        Device.click(settings, R.id.change_language_layout);
        ChangeLangaugeActivity picker = Device.follow(settings, ChangeLangaugeActivity.class);
        Device.click(picker, R.id.german);
        // The choice is kept in the default preferences under change_language, and German is
        // stored as the string "2" rather than as a locale code.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(picker).getString("change_language", null));
        // Picking a language finishes the picker. The follow call below reads a fresh picker that
        // it started, so the screen is rebuilt in the new locale.
        assertTrue(picker.isFinishing());
        ChangeLangaugeActivity again = Device.follow(picker, ChangeLangaugeActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.german)).isChecked());
        // The title is compared with the German resource text. This proves the new picker was
        // created under the German locale, not only that the radio button was restored.
        assertEquals(text("de", R.string.change_language), again.getSupportActionBar().getTitle().toString());
        again.onBackPressed();
        // Back from this picker starts a new DashBoard rather than returning to the old one, so
        // home is reassigned and the checks below read the rebuilt screen.
        home = Device.follow(again, DashBoard.class);
        assertEquals(text("de", R.string.tile_cutter), ((TextView) home.findViewById(R.id.AudioCutterTextView)).getText().toString());
        assertEquals(text("de", R.string.mp3_player), ((TextView) home.findViewById(R.id.AudioPlayerTextView)).getText().toString());
        // Guards the two checks above: if the English and German texts were equal, those checks
        // would pass with no language change at all.
        assertNotEquals("translated", text("en", R.string.tile_cutter), text("de", R.string.tile_cutter));
        Device.click(home, R.id.ActionSetting);
        Setting_Activity shown = Device.follow(home, Setting_Activity.class);
        assertEquals(text("de", R.string.german), ((TextView) shown.findViewById(R.id.current_language)).getText().toString());
    }

    /** The kept choice is applied at the next start of the app, whose process begins in the device's language. */
    @Test
    public void keptLanguageIsAppliedAtTheNextStart() {
        // A copy of the device configuration is taken before the choice, so it can be put back
        // afterward to act as a fresh process start.
        Configuration device = new Configuration(Device.app().getResources().getConfiguration());
        ChangeLangaugeActivity picker = Robolectric.buildActivity(ChangeLangaugeActivity.class).setup().get();
        Device.click(picker, R.id.japanese);
        // Both the default locale and the app's resources are reset to the device's language.
        // After that, only the kept preference can bring Japanese back when DashBoard starts.
        Locale.setDefault(device.locale);
        Device.app().getResources().updateConfiguration(device, Device.app().getResources().getDisplayMetrics());
        // The launcher intent for the app's own package, as the home screen would send it.
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        Activity start = Robolectric.buildActivity(DashBoard.class, launch).setup().get();
        assertEquals(text("ja", R.string.tile_cutter), ((TextView) start.findViewById(R.id.AudioCutterTextView)).getText().toString());
    }

    /** Settings rows: change log with its suggest and report mails, contributors, feedback mail and the sleep timer dialog. */
    @Test
    public void settingsRowsOpenTheirScreens() {
        DashBoard dash = Device.dashboard();
        Device.click(dash, R.id.ActionSetting);
        Setting_Activity settings = Device.follow(dash, Setting_Activity.class);
        Device.click(settings, R.id.change_log_layout);
        Change_Log_Activity log = Device.follow(settings, Change_Log_Activity.class);
        // The latest version's log lists six entries and the previous version's log lists two,
        // counted as children of the two layouts.
        assertEquals(6, ((LinearLayout) log.findViewById(R.id.LatestVersionLogLayout)).getChildCount());
        assertEquals(2, ((LinearLayout) log.findViewById(R.id.PreviousVersionLogLayout)).getChildCount());
        // Both of these mails open from the change log screen. The feedback row below opens from
        // settings itself.
        mail(log, R.id.suggest, "support@app.example", "MP3-All in one Pro Suggestions");
        mail(log, R.id.report, "support@app.example", "MP3-All in one Pro Report");
        // The change log is never closed. Taps go to the settings object, and follow then reads
        // the next activity that settings started.
        Device.click(settings, R.id.contributer_layout);
        SupportActivity support = Device.follow(settings, SupportActivity.class);
        assertEquals(support.getString(R.string.contributors), support.getSupportActionBar().getTitle().toString());
        mail(settings, R.id.send_feedback_layout, "feedback@app.example", "MP3-All in one Pro Feedback");
        // Stored before the tap, so the seek bar must read it back. Seeing 25 shows that the
        // dialog starts from the last timer.
        PreferencesUtility.getInstance(settings).setLastSleepTimer(25);
        Device.click(settings, R.id.sleep_timer_layout);
        // The dialog fragment is found by the tag it was shown with; a different tag would make
        // this null.
        DialogFragment timer = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog_sleeptimer_fragment");
        assertTrue(timer.getDialog().isShowing());
        assertEquals(25, ((SeekBar) timer.getDialog().findViewById(R.id.SleepTimerSeekbar)).getProgress());
    }

    /**
     * Checks that tapping the row starts a chooser wrapping an ACTION_SENDTO mailto intent. The
     * address is the URI's scheme-specific part, so a subject put in the URI as a query would fail
     * the address check; the subject must come as EXTRA_SUBJECT.
     */
    private static void mail(Activity screen, int row, String to, String subject) {
        Device.click(screen, row);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // what this tap started.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(to, mail.getData().getSchemeSpecificPart());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A string as the app's resources give it in a language. */
    private static String text(String language, int id) {
        // Copies the app configuration, changes only its locale, and reads through a context made
        // from that copy. The app's current locale is left as it is: text("de", R.string.german)
        // gives the German value even while English is active.
        Configuration config = new Configuration(Device.app().getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return Device.app().createConfigurationContext(config).getString(id);
    }
}
