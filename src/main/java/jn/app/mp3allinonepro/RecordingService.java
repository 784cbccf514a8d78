/*
 * Records microphone audio to an AAC .m4a file in the app's recorder folder for as long as the
 * service runs. onStartCommand creates the folder if it is missing, picks an unused file name and
 * starts a MediaRecorder. onDestroy stops a recorder that is still live. Stopping measures the
 * duration, adds the file to MediaStore, asks for a media scan and pushes the reloaded folder list
 * to RecordedInstantFragment. mFileName and mFilePath are static and are overwritten on every
 * start; stopRecording reads them to name and locate the finished file.
 */
package jn.app.mp3allinonepro;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimerTask;

import jn.app.mp3allinonepro.Fragment.RecordedInstantFragment;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.models.Song;

public class RecordingService extends Service
{
    private static final String LOG_TAG = "RecordingService";
    /**
     * Public static, so the current name and path can be read without a service instance; each
     * startRecording overwrites them.
     */
    public static String mFileName = null;
    public static String mFilePath = null;
    private MediaRecorder mRecorder = null;
    String recordingDirectory= MyApplication.RECORDER_AUDIO_PATH;
    /**
     * Set just before start() and used by stopRecording to compute the duration it stores in
     * MediaStore.
     */
    private long mStartingTimeMillis = 0;
    private long mElapsedMillis = 0;
    private TimerTask mIncrementTimerTask = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so clients can only start and stop this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean exists = (new File(recordingDirectory)).exists();
        if (!exists){
            // mkdir creates only the last folder level, so the parent of the recorder path must
            // already exist.
            new File(recordingDirectory).mkdir();
        }
        startRecording();
        // START_STICKY asks the system to recreate the service after it has been killed, and
        // onStartCommand then starts a fresh recording in a new file.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        // A recorder that failed to prepare has already been released and set to null, so only a
        // live one is stopped here.
        if (mRecorder != null) {
            stopRecording();
        }

        super.onDestroy();
    }

    public void startRecording()
    {
        setFileNameAndPath();

        mRecorder = new MediaRecorder();
        // MediaRecorder needs its source and output format set before the file and encoder, and
        // all of them before prepare(). This setup records mono at 44.1 kHz and 192 kbps.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);

        try {
            mRecorder.prepare();
            mStartingTimeMillis = System.currentTimeMillis();
            mRecorder.start();

        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            Toast.makeText(this, getString(R.string.job_failed, e.getMessage()), Toast.LENGTH_LONG).show();
            // On failure the recorder is released and the service stops itself; onDestroy then
            // sees a null recorder and skips stopRecording.
            mRecorder.release();
            mRecorder = null;
            stopSelf();
        }

    }

    /**
     * Counts up from 1 until a name is free; if name_1.m4a and name_2.m4a already exist, the
     * result is name_3.m4a under the recorder path.
     */
    public void setFileNameAndPath(){
        File f;
        int count=0;
        do{
            count++;
            mFileName = getString(R.string.default_file_name)
                    + "_" + (count)+ ".m4a";
            mFilePath = MyApplication.RECORDER_AUDIO_PATH ;
            mFilePath += File.separator+mFileName;
            f = new File(mFilePath);
        }while (f.exists() && !f.isDirectory());
    }

    public void stopRecording()
    {
        try
        {
            mRecorder.stop();
            // Wall-clock duration, for example a start at 1,000,000 ms and a stop at 1,065,000 ms
            // gives 65,000 ms.
            mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
            mRecorder.release();
            if (mIncrementTimerTask != null) {
                mIncrementTimerTask.cancel();
                mIncrementTimerTask = null;
            }
            mRecorder = null;
            try
            {
                String fn,fp;
                // Drops the extension for the title, so "name_3.m4a" becomes "name_3".
                fn=mFileName.substring(0,mFileName.lastIndexOf("."));
                fp=mFilePath;
                // A recording discarded before the service stopped has no file left to list.
                if (new File(fp).exists()) {
                    addSongToMediaLibrary(fp, mElapsedMillis, fn);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "exception", e);
            }
        }catch (Exception ex)
        {
            Log.e(LOG_TAG, "exception", ex);
            // stop() throws when nothing was recorded yet; the recorder is freed all the same.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * Inserts a MediaStore row for the new file, titled with the name minus its extension and with
     * the app name as artist and album. audio/mp4 matches the MPEG_4 container, and DATE_ADDED is
     * stored in seconds, so 90,500 ms becomes 90. The folder's songs are then reloaded and shown
     * in reverse of SongLoader's order.
     */
    private void addSongToMediaLibrary(String filepath,long duration, String filename)
    {
        ContentValues values = new ContentValues();
        long dateMillis = System.currentTimeMillis();
        values.put(MediaStore.Audio.Media.TITLE, filename);
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (dateMillis / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
        values.put(MediaStore.Audio.Media.DATA, filepath);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.ALBUM, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION,duration);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Broadcasts a media-scanner request using the URI returned by the insert.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
        ArrayList<Song> songs = SongLoader.getSongListInFolder(this,MyApplication.RECORDER_AUDIO_PATH);
        Collections.reverse(songs);
        RecordedInstantFragment.refresh(songs);

    }
}
