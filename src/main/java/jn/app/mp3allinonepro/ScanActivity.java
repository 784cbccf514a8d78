/*
 * Shows a scanning screen. It asks the media scanner to scan external storage, then runs a timed
 * background task that moves a circular progress bar and a percentage label from 1 to 100 and then
 * swaps them for a done panel. The task and the activity share currentProgress and scanFinished.
 * Back, the toolbar's up arrow and the OK text all go through onBackPressed. Once the scan has
 * finished it returns RESULT_OK; before that it asks whether to cancel, and a cancelled task
 * closes the activity.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.view.CircularSeekBar;

public class ScanActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Hidden in Initialize and made visible by callBroadCast only after its range and starting
     * position are set.
     */
    CircularSeekBar mixingSeekBar;
    TextView progressCountTextView,doneTextView,okTextView,songWarningTextView,songNameTextView;
    LinearLayout doneLayout,decodeViewLayout;

    /**
     * Percentage the background loop has reached. doInBackground advances it on its worker thread,
     * and callBroadCast resets it to 1 before the task starts.
     */
    int currentProgress;
    MyTask scanTask;
    /**
     * Set only in onPostExecute. Until then onBackPressed shows a confirmation dialog instead of
     * closing.
     */
    Boolean scanFinished=false;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_scan);

        // Order matters: callBroadCast uses mixingSeekBar and Onclick uses okTextView, and both
        // are found only in Initialize.
        Initialize();
        callBroadCast();
        Onclick();
    }

    public void Initialize(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        progressCountTextView = (TextView) findViewById(R.id.ProgressCountTextView);
        doneTextView = (TextView) findViewById(R.id.done_text);
        okTextView = (TextView) findViewById(R.id.ok);
        songNameTextView = (TextView) findViewById(R.id.SongNameMixing);
        songWarningTextView = (TextView) findViewById(R.id.SongWarninngMixing);
        doneLayout = (LinearLayout) findViewById(R.id.donelayout);
        decodeViewLayout = (LinearLayout) findViewById(R.id.DecodeViewLayout);
        mixingSeekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        mixingSeekBar.setVisibility(View.GONE);

        Constant.setFont(progressCountTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(doneTextView,"HelveticaNeue Light.ttf");
        Constant.setFont(okTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(songNameTextView,"HelveticaNeue Light.ttf");
        Constant.setFont(songWarningTextView,"HelveticaNeue Light.ttf");

    }
    public void Onclick(){
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    public void callBroadCast(){
        // Asks the media scanner to pick up changes on external storage, as DashBoard.callBroadCast does.
        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
        // A range of 0..100 matches the 100 passed to execute, so each published percentage maps
        // straight to a bar position.
        mixingSeekBar.setMax(100);
        currentProgress = 1;
        mixingSeekBar.setVisibility(View.VISIBLE);
        mixingSeekBar.setProgress(0);

        scanTask=new MyTask();
        // The argument is the last percentage. The loop publishes 1 through 100, one every 250 ms,
        // so a full run takes about 100 × 250 ms = 25 seconds.
        scanTask.execute(100);
    }

    class MyTask extends AsyncTask<Integer, Integer, Boolean>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // After cancel, the sleep and publish are skipped but currentProgress still climbs, so
            // the loop runs out at once instead of waiting. cancel(true) also interrupts a sleep
            // in progress; the InterruptedException is caught, and the next pass sees
            // isCancelled().
            while (currentProgress <= params[0]) {
                if(!isCancelled() ){
                    try {
                        Thread.sleep(250);
                        publishProgress(currentProgress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentProgress++;
            }
            // Always true. For a cancelled task the framework calls onCancelled instead of
            // onPostExecute, so this value never reaches scanFinished then.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Hide the progress views and show the done panel, whose OK text leads to
            // onBackPressed, which now closes with RESULT_OK.
            mixingSeekBar.setVisibility(View.GONE);
            progressCountTextView.setText("");
            decodeViewLayout.setVisibility(View.GONE);

            doneLayout.setVisibility(View.VISIBLE);
            scanFinished=aBoolean;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A value of 37, for example, shows "37%" and puts the bar at 37 of 100.
            progressCountTextView.setText(values[0]+"%");
            mixingSeekBar.setProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Reached after the user confirms cancelling in onBackPressed. Finishing without
            // setResult leaves the caller with the default RESULT_CANCELED.
            if(isCancelled()){
                finish();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean val = false;
        switch (item.getItemId()) {
            // The up arrow behaves like back, so in the middle of a scan it also asks for
            // confirmation.
            case android.R.id.home:
                onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

        @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After the scan, return RESULT_OK with an empty Intent. Before it, ask the user whether
        // to stop scanning.
        if(scanFinished){ setResult(RESULT_OK, new Intent());finish();}
        else {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.cancel_scanning))
                    .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                    .content(getString(R.string.cancel_scanning_msg))
                    .positiveText(getString(R.string.yes))
                    .positiveColor(getResources().getColor(R.color.green))
                    .negativeText(getString(R.string.no))
                    .negativeColor(getResources().getColor(R.color.red))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Yes only cancels the task; its onCancelled callback then finishes
                            // the activity.
                            if (scanTask != null) {
                                scanTask.cancel(true);
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // No just closes the dialog, and the scan keeps running.
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

}
