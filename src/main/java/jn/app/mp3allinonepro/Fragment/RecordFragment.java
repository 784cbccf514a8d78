/*
 * Drives audio recording from a single button: each tap starts or stops RecordingService, while a
 * chronometer and an animated dotted prompt show progress. mStartRecording holds what the next tap
 * will do and is flipped after each onRecord call; recording tells backpressmethod whether a take
 * is in progress. Starting requires audio focus, and a transient focus loss stops a running take
 * the same way a tap would. The host RecoderActivity must be handed in through setrecorddata
 * before the button is used, since onRecord and the back-press handling read resources from it and
 * finish it. Backing out during a take asks for confirmation, then deletes the file and its
 * media-store entry.
 */
package jn.app.mp3allinonepro.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import java.io.File;

import jn.app.mp3allinonepro.MyApplication;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.RecoderActivity;
import jn.app.mp3allinonepro.RecordingService;
import jn.app.mp3allinonepro.interfaces.RecorderInterface;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;

@SuppressLint("ValidFragment")
public class RecordFragment extends Fragment implements RecorderInterface {

    /**
     * Host activity set by setrecorddata; null until that call.
     */
    RecoderActivity recoderActivity;
    private TextView mRecordingPrompt;
    private FloatingActionButton mRecordButton = null;
    /**
     * Picks which prompt the next chronometer tick shows: 0 shows one dot, 1 shows two dots and 2
     * shows three dots.
     */
    private int mRecordPromptCount = 0;
    /**
     * True when the next tap starts a take, false while a take is running.
     */
    private boolean mStartRecording = true;
    private Chronometer mChronometer = null;
    /**
     * True from the moment a start is attempted until the take stops or audio focus is refused;
     * backpressmethod reads it.
     */
    Boolean recording=false;
    public RecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_record, container, false);
        Intilization(rootview);
        // On Marshmallow and later, the folder and the click listener are set up only when read,
        // write and record permissions are all already granted. Otherwise the button has no
        // listener.
        if (HilioUtils.isMarshmallow())
            checkPermissionAndThenLoad();
        else {
            MakeDir(MyApplication.RECORDER_AUDIO_PATH);
            setonclick();
        }
        return rootview;
    }

    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)&& Nammu.checkPermission(Manifest.permission.RECORD_AUDIO)) {
            MakeDir(MyApplication.RECORDER_AUDIO_PATH);
            setonclick();
        }
    }

    /**
     * Creates the folder together with any missing parents. An existing folder is left alone, and
     * a failed mkdirs is not reported.
     */
    private void MakeDir(String path) {
        File dirfile=new File(path);
        if (!dirfile.exists()){
            dirfile.mkdirs();
        }
    }

    private void setonclick(){
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accsessrecording();
            }
        });
    }
    /**
     * Does exactly what a tap does. The flip after onRecord is what makes the next call do the
     * opposite.
     */
    public void accsessrecording(){

        onRecord(mStartRecording);
        mStartRecording = !mStartRecording;
    }
    private void Intilization(View myview) {
        mChronometer = (Chronometer) myview.findViewById(R.id.chronometer);
        mRecordingPrompt = (TextView) myview.findViewById(R.id.recording_status_text);
        mRecordButton = (FloatingActionButton) myview.findViewById(R.id.btnRecord);

        Constant.setFont(mRecordingPrompt, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(mChronometer, "HelveticaNeue Light.ttf");
    }

    private void onRecord(boolean start) {
        recording=start;
        if (start) {
            AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // Recording starts only if audio focus is granted for the music stream; once granted,
            // later focus changes are reported to focusChangeListener.
            int result = mAudioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Intent intent = new Intent(getActivity(), RecordingService.class);
                mRecordButton.setImageDrawable(recoderActivity.getResources().getDrawable(R.drawable.ic_aar_stop));
                // Resetting the base to now makes the chronometer count from zero for this take.
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.start();
                mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    public void onChronometerTick(Chronometer arg0) {
                        // The prompt cycles through one, two and three dots. At count 2 the count
                        // is set to -1, so the increment below brings it back to 0 for the next
                        // tick.
                        if (mRecordPromptCount == 0) {
                            if (mRecordingPrompt != null)
                                mRecordingPrompt.setText(recoderActivity.getResources().getString(R.string.record_in_progress) + ".");
                        } else if (mRecordPromptCount == 1) {
                            if (mRecordingPrompt != null)
                                mRecordingPrompt.setText(recoderActivity.getResources().getString(R.string.record_in_progress) + "..");
                        } else if (mRecordPromptCount == 2) {
                            if (mRecordingPrompt != null)
                                mRecordingPrompt.setText(recoderActivity.getResources().getString(R.string.record_in_progress) + "...");
                            mRecordPromptCount = -1;
                        }
                        mRecordPromptCount++;
                    }
                });
                getActivity().startService(intent);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // The first dot is shown at once and the count moves to 1, so the next tick shows
                // two dots.
                if (mRecordingPrompt != null)
                    mRecordingPrompt.setText(recoderActivity.getResources().getString(R.string.record_in_progress) + ".");
                mRecordPromptCount++;

            } else {
                // Nothing started, so the next tap starts again.
                recording = false;
                // Set to false because accsessrecording flips it after this call returns, which
                // leaves it true.
                mStartRecording = false;
            }

        } else {
            mRecordButton.setImageDrawable(recoderActivity.getResources().getDrawable(R.drawable.ic_aar_recoder));
            mChronometer.stop();
            // Resetting the base makes the stopped chronometer read zero.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            if (mRecordingPrompt != null)
                mRecordingPrompt.setText(recoderActivity.getResources().getString(R.string.record_prompt));
            Intent intent = new Intent(getActivity(), RecordingService.class);
            // Stopping the service ends the take, and clearing the flag lets the screen turn off
            // again.
            getActivity().stopService(intent);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The next recording's prompt starts again at one dot.
            mRecordPromptCount = 0;
            ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
        }

    }

    /**
     * Only a transient loss acts. If a take is running, it is stopped through the same toggle as a
     * tap, so mStartRecording stays in step; a permanent loss and regained focus are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (!mStartRecording) {
                        onRecord(mStartRecording);
                        mStartRecording = !mStartRecording;

                    }
                    break;

                default:
                    break;
            }
        }


    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the recording service whenever the fragment is destroyed, so a take does not
        // continue after its screen is gone.
        Intent intent = new Intent(getActivity(), RecordingService.class);
        getActivity().stopService(intent);
    }

/**
 * Confirmation shown on back press during a take; answering no just closes it and the recording
 * continues.
 */
private void showrecoderdialog()
{
    AlertDialog.Builder builder = new AlertDialog.Builder(recoderActivity);
    final AlertDialog dialog = builder.create();
    builder.setTitle(getString(R.string.cancel_record));

    builder.setMessage(getString(R.string.cancel_record_msg))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The service is stopped first, then the current file at
                    // RecordingService.mFilePath and its MediaStore row (if the service added it
                    // already) are removed, then the activity closes.
                    Intent intent = new Intent(recoderActivity, RecordingService.class);
                    getActivity().stopService(intent);
                    File file = new File(RecordingService.mFilePath);

                    Boolean deleted = file.exists() && file.delete();
                    recoderActivity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Media.DATA + " = ?", new String[]{RecordingService.mFilePath});
                    dialog.dismiss();
                    recoderActivity.finish();
                }
            })

            .setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener()

                    {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();

                        }
                    }).show();
}

    @Override
    public void backpressmethod() {
        // During a take the user must confirm cancelling; otherwise back simply finishes the host
        // activity.
        if (recording)
        {
            showrecoderdialog();
        }
        else
            recoderActivity.finish();
    }

    /**
     * Must run before onRecord, showrecoderdialog or backpressmethod, because each of them uses
     * recoderActivity. It also hands this fragment to the activity.
     */
    public void setrecorddata(RecoderActivity activity) {
        recoderActivity=activity;
        recoderActivity.setInstance(this);
    }
}
