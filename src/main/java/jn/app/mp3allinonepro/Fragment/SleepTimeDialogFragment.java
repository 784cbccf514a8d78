/*
 * Dialog for picking a sleep-timer length in minutes with a seek bar, which then schedules an
 * alarm that sends MusicService an intent with action "jn.app.mp3allinonepro.stop". Create stores
 * the target elapsed-realtime and the chosen minutes in preferences and sets a wakeup alarm.
 * Cancel looks up the pending timer and cancels both the alarm and its PendingIntent. Every lookup
 * builds the same intent with request code 0, so whether that PendingIntent exists tells onResume
 * whether a timer is running. If it exists, TimerUpdater counts down to the stored target on the
 * Cancel label, and onDismiss stops the countdown.
 */
package jn.app.mp3allinonepro.Fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jn.app.mp3allinonepro.MusicService;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.PreferencesUtility;

public class SleepTimeDialogFragment extends DialogFragment {

    private SeekBar SleepTimerSeekbar;
    private TextView sleep_time_textview, CancelTextView, CreateTextView, sleep_timer_textview;
    /**
     * Minutes chosen on the seek bar, first restored from the last timer that was set.
     */
    private int TimeProgress;
    /**
     * Created in onViewCreated; onResume and onDismiss dereference it, so both rely on that having
     * run.
     */
    private SleepTimeDialogFragment.TimerUpdater timerUpdater;

    public SleepTimeDialogFragment() {
    }

    /**
     * An instance method that returns a new fragment with no arguments; the receiver's state is
     * not copied.
     */
    public SleepTimeDialogFragment newInstance() {
        return new SleepTimeDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which has not
        // happened yet when onCreateView runs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.sleep_timer_dialog, container, false);
        sleep_time_textview = (TextView) v.findViewById(R.id.sleep_time_textview);
        SleepTimerSeekbar = (SeekBar) v.findViewById(R.id.SleepTimerSeekbar);
        CancelTextView = (TextView) v.findViewById(R.id.CancelTextView);
        CreateTextView = (TextView) v.findViewById(R.id.CreateTextView);
        sleep_timer_textview = (TextView) v.findViewById(R.id.sleep_timer_textview);

        Constant.setFont(sleep_time_textview, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(sleep_timer_textview, "HelveticaNeue Light.ttf");

        Constant.setFont(CancelTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(CreateTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        return v;
    }

    /**
     * The dialog window exists by onStart, so its width can be widened here to fill the screen
     * while the height wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TimeProgress = PreferencesUtility.getInstance(getActivity()).getLastSleepTimer();
        SleepTimerSeekbar.setProgress(TimeProgress);

        // A countdown is made here; onResume makes it anew from the stored target time and starts
        // it.
        timerUpdater = new TimerUpdater();
        updateTimeDisplayTime();

        SleepTimerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls arrive with fromUser false and are ignored, so
                // only drags change TimeProgress.
                if (fromUser) {
                    TimeProgress = progress;
                    updateTimeDisplayTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        CancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }

                // FLAG_NO_CREATE returns null when no timer is pending, so the alarm is cancelled
                // and the toast shown only for an existing timer; the dialog closes either way.
                PendingIntent previous = makeTimerPendingIntent(PendingIntent.FLAG_NO_CREATE);
                if (previous != null) {
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    if (am != null) {
                        am.cancel(previous);
                    }

                    // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups
                    // return null, which keeps onResume from restarting the countdown.
                    previous.cancel();

                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sleep_timer_canceled), Toast.LENGTH_SHORT).show();
                }

                dismiss();
            }
        });

        CreateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }

                final int minutes = TimeProgress;

                // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so a new Create
                // replaces the previous timer instead of adding a second one.
                PendingIntent pi = makeTimerPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT);
                // Example: 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms after the current
                // elapsed realtime.
                long nextSleepTargetTime = SystemClock.elapsedRealtime() + (minutes * 60 * 1000);
                PreferencesUtility.getInstance(getActivity()).setNextSleepTimer(nextSleepTargetTime);
                PreferencesUtility.getInstance(getActivity()).setLastSleepTimer(minutes);

                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    // The ELAPSED_REALTIME clock matches the SystemClock.elapsedRealtime base used
                    // above, and WAKEUP fires even while the device sleeps.
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextSleepTargetTime, pi);
                }

                dismiss();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sleep_timer_set, minutes), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the countdown so that its ticks no longer update the dismissed dialog's label.
        timerUpdater.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (makeTimerPendingIntent(PendingIntent.FLAG_NO_CREATE) != null) {
            // Made anew, so time spent away from the dialog is counted.
            timerUpdater.cancel();
            timerUpdater = new TimerUpdater();
            timerUpdater.start();
        }
    }

    private void updateTimeDisplayTime() {
        // For example, 15 minutes shows "15 Min".
        sleep_time_textview.setText(String.format(Locale.getDefault(), "%d Min", TimeProgress));
    }

    /**
     * The fixed request code and identical intent make every call refer to the same PendingIntent;
     * the flag decides whether to only look it up or to replace it.
     */
    private PendingIntent makeTimerPendingIntent(int flag) {
        return PendingIntent.getService(getActivity(), 0, makeTimerIntent(), flag);
    }

    private Intent makeTimerIntent() {
        return new Intent(getActivity(), MusicService.class).setAction("jn.app.mp3allinonepro.stop");
    }

    private class TimerUpdater extends CountDownTimer {
        TimerUpdater() {
            // The length is the stored target minus now; once the target has passed, this is not
            // positive and the timer finishes at once, hiding the Cancel label.
            super(PreferencesUtility.getInstance(getActivity()).getNextSleepTimer() - SystemClock.elapsedRealtime(), 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 299,000 ms remaining shows the cancel string followed by "(04:59)".
            CancelTextView.setText(String.format("%s (%s)", getString(R.string.file_save_button_cancel), getDuration(millisUntilFinished)));
        }

        @Override
        public void onFinish() {
            CancelTextView.setText(null);
            CancelTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping whole days: 3,725,000 ms gives
     * "01:02:05", 65,000 ms gives "01:05", and 90,000,000 ms (25 h) gives "01:00:00".
     */
    public String getDuration(Long mil) {
        String finalTime = "";
        long totalSeconds, seconds, minutes, hours;
        totalSeconds = mil / 1000;
        seconds = totalSeconds % 60;
        minutes = (totalSeconds / 60) % 60;
        hours = (totalSeconds / 3600) % 24;
        if (hours == 0) {
            finalTime = String.format("%02d:%02d", minutes, seconds);
        } else if (hours != 0) {
            finalTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return finalTime;
    }
}
