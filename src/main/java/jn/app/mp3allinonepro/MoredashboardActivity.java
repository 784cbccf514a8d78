/*
 * Shows a dashboard of audio tools and app links, and sends each tap to a screen, a share sheet or
 * a store page. onCreate looks up every view, sets a font on the six labels and registers the
 * activity as the single click listener for twelve views. onClick then picks a branch by comparing
 * the tapped view with the stored fields. Each tool button first checks runtime storage
 * permissions on Android 6.0 and later, and either starts its screen or requests permissions with
 * a code unique to that tool. onRequestPermissionsResult switches on that code to open the same
 * screen after a grant, or to offer the app settings page after a permanent denial.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jn.app.mp3allinonepro.utils.Constant;

/**
 * Acts as its own click listener, so adding a button means both registering it in onCreate and
 * adding a branch in onClick. A registered view with no matching branch does nothing when tapped.
 */
public class MoredashboardActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes passed to requestPermissions and matched by the switch in
     * onRequestPermissionsResult, so a grant opens the screen of the button that asked. They must
     * stay distinct, because two equal constants would become duplicate case labels and fail to
     * compile.
     */
    private static final int STORAGER_PERMISSION_RECORDER =1105;
    private static final int STORAGER_PERMISSION_EXTRACTOR =1106;
    private static final int STORAGER_PERMISSION_SPLITTER = 1103;
    /**
     * Assigned in onCreate and compared by reference in onClick, so each field must hold the exact
     * view object that was given the listener.
     */
    private ImageView ActionSetting,AudioRecorderImageView, AudioExtractorImageView, AudioSplitterImageView, AudioTagEditImageView, AudioSavedFileImageView, MusicPlayerImageView, BackImageView;
    /**
     * Codes for the music player, tag editor and saved-file requests, kept distinct from the three
     * codes above for the same switch.
     */
    private static final int STORAGERPERMISSION = 1100;
    private static final int STORAGERPERMISSIONTAGEDITOR = 1102;
    private static final int STORAGERPERMISSIONSAVEDFILE = 1104;
    /**
     * These labels only receive a font; they get no click listener.
     */
    private TextView AudioRecorderTextView, AudioExtractorTextView, AudioSplitterTextView, AudioTagEditTextView, AudioPlayerTextView, AudioSavedFileTextView;
    /**
     * Share wraps the layout2 container, while Layout1, Layout3 and Layout4 are clickable
     * containers that open store pages.
     */
    private RelativeLayout Share, Layout1, Layout3, Layout4;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the lookups below, otherwise findViewById returns
        // null and the listener calls throw.
        setContentView(R.layout.more_dashboard);


        // Each cast assumes the layout declares the id with that view type; a mismatch throws
        // ClassCastException here, when the screen opens.
        AudioRecorderImageView = (ImageView) findViewById(R.id.AudioRecorderImageView);
        AudioExtractorImageView = (ImageView) findViewById(R.id.AudioExtractorImageView);
        AudioSplitterImageView = (ImageView) findViewById(R.id.AudioSplitterImageView);
        AudioTagEditImageView = (ImageView) findViewById(R.id.AudioTagEditImageView);
        AudioSavedFileImageView = (ImageView) findViewById(R.id.AudioSavedFileImageView);
        MusicPlayerImageView = (ImageView) findViewById(R.id.MusicPlayerImageView);
        ActionSetting = (ImageView) findViewById(R.id.ActionSetting);
        BackImageView = (ImageView) findViewById(R.id.BackImageView);
        AudioRecorderTextView = (TextView) findViewById(R.id.AudioRecorderTextView);
        AudioExtractorTextView = (TextView) findViewById(R.id.AudioExtractorTextView);
        AudioSplitterTextView = (TextView) findViewById(R.id.AudioSplitterTextView);
        AudioTagEditTextView = (TextView) findViewById(R.id.AudioTagEditTextView);
        AudioPlayerTextView = (TextView) findViewById(R.id.AudioPlayerTextView);
        AudioSavedFileTextView = (TextView) findViewById(R.id.AudioSavedFileTextView);
        Share = (RelativeLayout) findViewById(R.id.layout2);
        Layout1 = (RelativeLayout) findViewById(R.id.layout1);
        Layout3 = (RelativeLayout) findViewById(R.id.layout3);
        Layout4 = (RelativeLayout) findViewById(R.id.layout4);

        // All six labels get the same font asset name through Constant.setFont.
        Constant.setFont(AudioRecorderTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(AudioExtractorTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(AudioSplitterTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(AudioTagEditTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(AudioPlayerTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(AudioSavedFileTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");



        // Registering this activity on every view routes all taps to the single onClick below.
        AudioRecorderImageView.setOnClickListener(this);
        AudioExtractorImageView.setOnClickListener(this);
        AudioSplitterImageView.setOnClickListener(this);
        AudioTagEditImageView.setOnClickListener(this);
        AudioSavedFileImageView.setOnClickListener(this);
        MusicPlayerImageView.setOnClickListener(this);
        ActionSetting.setOnClickListener(this);
        BackImageView.setOnClickListener(this);
        Share.setOnClickListener(this);
        Layout1.setOnClickListener(this);
        Layout3.setOnClickListener(this);
        Layout4.setOnClickListener(this);
       }

    @Override
    public void onClick(View view) {
        // Branches compare references, so at most one matches per tap and an unregistered view
        // falls through every test.
        if (view == BackImageView) {
            onBackPressed();
        }
        else if (view == ActionSetting) {
            // Settings opens with no permission check.
            startActivity(new Intent(MoredashboardActivity.this, Setting_Activity.class));

        }
        else if (view == MusicPlayerImageView) {
            // Below Android 6.0 permissions are granted at install, so the screen opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With &&, the request is made only when read and write are both missing. Holding
                // either one opens the player directly; for example, read granted and write denied
                // opens it without a prompt.
                if (ContextCompat.checkSelfPermission(MoredashboardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MoredashboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives later in onRequestPermissionsResult under
                    // STORAGERPERMISSION, which opens the player if the first entry, read storage,
                    // was granted.
                    ActivityCompat.requestPermissions(MoredashboardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGERPERMISSION );
                } else {
                    startActivity(new Intent(MoredashboardActivity.this, MusicPlayerActvity.class));
                }
            }
            else {
                startActivity(new Intent(MoredashboardActivity.this, MusicPlayerActvity.class));
            }
        }
        else if (view == AudioRecorderImageView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Unlike the storage-only buttons, || asks whenever any one of the three is
                // missing, so a device with storage but no microphone access still prompts.
                if (ContextCompat.checkSelfPermission(MoredashboardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(MoredashboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(MoredashboardActivity.this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
                    // The order in this array matters: onRequestPermissionsResult reads the first
                    // entry, read storage, and the third, the microphone, to open the recorder.
                    ActivityCompat.requestPermissions(MoredashboardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},STORAGER_PERMISSION_RECORDER);
                } else {
                    // Reached only when all three permissions are already held.
                    startActivity(new Intent(MoredashboardActivity.this, RecoderActivity.class));
                }
            } else {
                startActivity(new Intent(MoredashboardActivity.this, RecoderActivity.class));
            }
        }
        else if (view == AudioExtractorImageView) {
           // Same both-missing rule as the player; the result comes back under
           // STORAGER_PERMISSION_EXTRACTOR.
           if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
               if (ContextCompat.checkSelfPermission(MoredashboardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                       && ContextCompat.checkSelfPermission(MoredashboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                   ActivityCompat.requestPermissions(MoredashboardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGER_PERMISSION_EXTRACTOR);

               }
                 else {
                   // Opens VideoListActivity when at least one storage permission is already held.
                   startActivity(new Intent(MoredashboardActivity.this, VideoListActivity.class));
              }
          }
        else{
                 startActivity(new Intent(MoredashboardActivity.this, VideoListActivity.class));
              }

        }
        else if (view == AudioSavedFileImageView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Same both-missing rule; the result comes back under STORAGERPERMISSIONSAVEDFILE.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MoredashboardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGERPERMISSIONSAVEDFILE);
                } else {
                    startActivity(new Intent(MoredashboardActivity.this, MyCreationActivity.class));
                }
            }
            else{
                startActivity(new Intent(MoredashboardActivity.this, MyCreationActivity.class));
            }
        }
        else if (view == AudioTagEditImageView) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                // Same both-missing rule; the result comes back under STORAGERPERMISSIONTAGEDITOR.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MoredashboardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGERPERMISSIONTAGEDITOR);
                }
                else{
                    startActivity(new Intent(MoredashboardActivity.this, TagEditorScreen.class));
                }
            }
            else {

                startActivity(new Intent(MoredashboardActivity.this, TagEditorScreen.class));
            }

        }
        else if (view == AudioSplitterImageView) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                // Same both-missing rule; the result comes back under
                // STORAGER_PERMISSION_SPLITTER, whose handler shares the tag editor's denial
                // handling.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MoredashboardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGER_PERMISSION_SPLITTER);
                }
                else{
                    startActivity(new Intent(MoredashboardActivity.this, AudioSplitter.class));

                }
            }
            else {
                startActivity(new Intent(MoredashboardActivity.this, AudioSplitter.class));
            }
        }
        else if (view == Share) {
            // Plain-text share: the share_txt string followed directly by a store link built from
            // this package name, with no separator added. For example, for package a.b the text
            // ends in details?id=a.b.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_txt) + "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            // The chooser is titled with the app name and started with request code 233.
            startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.app_name)), 233);
        }
        else if (view == Layout1){
            // Uses an https store link, which a browser can also handle. If nothing handles it,
            // the store front page opens instead.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getApplication().getPackageName());
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

            // If the fallback page also finds no handler, its ActivityNotFoundException is not
            // caught and leaves onClick.
            try {
                startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store?hl=en")));
            }
        }
        else if (view == Layout3){
            // The market scheme is meant for an installed store app. This branch catches any
            // Exception, which is wider than the other two links.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store?hl=en")));
            }
        }
        else if (view == Layout4){
            // Same market link as the branch above, but only ActivityNotFoundException is caught,
            // so other failures propagate.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store?hl=en")));
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each case reads grantResults in the order of the array it requested. An empty
        // grantResults, which Android delivers when the request is interrupted, skips every
        // action.
        switch (requestCode) {
            case STORAGER_PERMISSION_SPLITTER: {
                // Checks only the first entry, read storage, of the two requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MoredashboardActivity.this, AudioSplitter.class));
                    break;
                }
                // A denial falls through to the tag editor case, which shows the same dialog
            }
            case STORAGERPERMISSIONTAGEDITOR: {

                // Also runs for a splitter result that was not granted. An empty result from
                // either request just reaches the break.
                if (grantResults.length>0){
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                        // A SecurityException from starting the screen is printed to standard
                        // output, and no dialog follows.
                        try {
                            startActivity(new Intent(MoredashboardActivity.this, TagEditorScreen.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n"+e.toString());
                        }
                    }
                    /**
                     * DONT_ASK_AGAIN
                     */
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&  !ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])){
                        // Reached when read storage was denied and
                        // shouldShowRequestPermissionRationale is false, which is how Android
                        // reports that the user chose not to be asked again. The system prompt
                        // will not appear again, so the dialog points to app settings instead.
                        AlertDialog dialog=new AlertDialog.Builder(this,R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    // Runs when the grant button is tapped.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Opens this app's detail page in system settings, where
                                        // the permission can be granted by hand; the package URI
                                        // chooses the app.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }})
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    // Cancel does nothing beyond the dialog closing itself.
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        // The buttons exist only after show(), so their colour must be set after
                        // it; before show getButton returns null.
                        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));

                    }
                }
                break;
            }
            // Music player result: only the first entry, read storage, decides, though write was
            // requested too.
            case STORAGERPERMISSION: {
                if (grantResults.length>0){
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivity(new Intent(MoredashboardActivity.this, MusicPlayerActvity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n"+e.toString());
                        }
                    }
                    /**
                     * DONT_ASK_AGAIN
                     */
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&  !ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])){
                        // Same settings dialog as the tag editor case, built again for this
                        // request.
                        AlertDialog dialog=new AlertDialog.Builder(this,R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }})
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            }

            // Saved-file result, handled like the music player: a grant opens MyCreationActivity,
            // a permanent denial shows the settings dialog.
            case STORAGERPERMISSIONSAVEDFILE: {
                if (grantResults.length>0){
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivity(new Intent(MoredashboardActivity.this, MyCreationActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n"+e.toString());
                        }
                    }
                    /**
                     * DONT_ASK_AGAIN
                     */
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&  !ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])){
                        AlertDialog dialog=new AlertDialog.Builder(this,R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }})
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            }

            // The recorder opens only when both storage and the microphone were granted.
            case STORAGER_PERMISSION_RECORDER: {


                if (grantResults.length>0){
                    // Write, index 1, is not checked, so storage is judged by read alone alongside
                    // the microphone at index 2.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivity(new Intent(MoredashboardActivity.this, RecoderActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n"+e.toString());
                        }
                    }
                    /**
                     * DONT_ASK_AGAIN
                     */
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&  !ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])){
                        // The dialog follows only a permanent storage denial. If storage was
                        // granted but the microphone denied, the else-if is false and nothing is
                        // shown.
                        AlertDialog dialog=new AlertDialog.Builder(this,R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }})
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            }
            case STORAGER_PERMISSION_EXTRACTOR: {


                if (grantResults.length>0){
                    // Extractor result: a read grant opens VideoListActivity, matching the direct
                    // path in onClick.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivity(new Intent(MoredashboardActivity.this, VideoListActivity.class));
                          }
                        catch (SecurityException e) {
                            System.out.println("SecurityException:\n"+e.toString());
                        }
                    }
                    /**
                     * DONT_ASK_AGAIN
                     */
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&  !ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])){
                        // Same settings dialog, shown after a permanent read-storage denial for
                        // the extractor.
                        AlertDialog dialog=new AlertDialog.Builder(this,R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }})
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            }
        }

    }


    @Override
    public void onBackPressed() {
        // The back arrow in onClick also comes through here, so the system back key and the arrow
        // both end this screen.
        super.onBackPressed();
        finish();
    }
}
