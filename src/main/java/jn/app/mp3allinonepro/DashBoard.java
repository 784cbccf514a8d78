/*
 * Acts as the app's home screen: it binds a grid of tool icons and a few link rows, then routes
 * each tap to a feature screen, a share sheet or a store page. On start it empties two temporary
 * audio folders and asks the media scanner to rescan external storage. Taps on tools that touch
 * storage are gated on API 23 and above by a runtime permission check. When a prompt is shown,
 * each tool uses its own request code, so onRequestPermissionsResult can open the right screen
 * once access is granted. Back from this screen closes the whole task instead of returning to an
 * earlier activity.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jn.app.mp3allinonepro.utils.Constant;

/**
 * One onClick serves every registered view and picks a branch by comparing the tapped view against
 * the stored fields. So any view must be both assigned in Initialize and registered in SetClick
 * before it can do anything.
 */
public class DashBoard extends BaseActivity implements View.OnClickListener{

    /**
     * Tool icons; each one opens a feature screen when tapped, some of them only after a storage
     * permission check.
     */
    private ImageView AudioCutterImageView,AudioMergerImageView,AudioMixerImageView,AudioConverterImageView;

    private ImageView AudioTagEditImageView,AudioSavedFileImageView,MusicPlayerImageView,ActionSetting,MoreToolImageView;

    /**
     * Captions under the tool icons; they only get the custom font and have no click handlers.
     */
    private TextView AudioCutterTextView,AudioMergerTextView,AudioMixerTextView,AudioConverterTextView,AudioTagEditTextView,AudioPlayerTextView,AudioSavedFileTextView,MoreToolTextView;

    /**
     * Row bound to R.id.layout2; tapping it opens the system share chooser with a store link for
     * this app.
     */
    private RelativeLayout Share;


    /**
     * Request codes for the storage prompts, one per tool. Each value must stay distinct, because
     * onRequestPermissionsResult switches on it to decide which screen to open once access is
     * granted.
     */
    private static final int STORAGERPERMISSION = 100;

    private static final int STORAGERPERMISSIONMIXER = 101;

    private static final int STORAGERPERMISSIONTAGEDITOR = 102;

    private static final int STORAGERPERMISSIONMERGER = 103;

    private static final int STORAGERPERMISSIONSAVEDFILE = 104;

    private static final int STORAGERPERMISSIONCUTTER = 105;

    private static final int STORAGERPERMISSIONAUDIOCONVERTER = 106;

    private static final int STORAGERPERMISSIONAUDIOEXTRACTOR = 107;

    /**
     * Code handled in onRequestPermissionsResult, where a grant opens the recorder screen with the
     * extra key set to record.
     */
    private static final int RECORDERPERMISSION=10;

    /**
     * Rows bound to R.id.layout1, layout3 and layout4; each one opens this app's store listing,
     * with a web fallback.
     */
    private RelativeLayout Layout1,Layout3,Layout4;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before Initialize, since every findViewById call there searches
        // this content view and would return null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        // Initialize has to run before SetClick: SetClick calls setOnClickListener on the fields
        // Initialize assigns, and a field left null would throw a NullPointerException.
        Initialize();

        SetClick();

        // Both temporary folders are emptied on every creation of this screen, so any leftover
        // intermediate audio from an earlier session is discarded here.
        DeleteTemp(MyApplication.TEMP_AUDIO_PATH);

        DeleteTemp(MyApplication.TEMP_AUDIO_MERGED_PATH);

        // The rescan runs after the deletions, so the media index can drop entries for the
        // temporary files just removed.
        callBroadCast();

    }

    /**
     * Looks up every view from the layout and styles the captions. MoreToolImageView gets its own
     * anonymous listener here instead of going through the shared onClick.
     */
    private void Initialize()
    {

        AudioCutterImageView = (ImageView)findViewById(R.id.AudioCutterImageView);

        AudioMergerImageView = (ImageView)findViewById(R.id.AudioMergerImageView);

        AudioMixerImageView = (ImageView)findViewById(R.id.AudioMixerImageView);

        AudioConverterImageView = (ImageView)findViewById(R.id.AudioConverterImageView);

        AudioTagEditImageView = (ImageView)findViewById(R.id.AudioTagEditImageView);

        AudioSavedFileImageView = (ImageView)findViewById(R.id.AudioSavedFileImageView);

        MusicPlayerImageView = (ImageView)findViewById(R.id.MusicPlayerImageView);

        ActionSetting = (ImageView)findViewById(R.id.ActionSetting);

        MoreToolTextView = (TextView)findViewById(R.id.MoreToolTextView);

        MoreToolImageView = (ImageView)findViewById(R.id.MoreToolImageView);



        AudioCutterTextView= (TextView)findViewById(R.id.AudioCutterTextView);

        AudioMergerTextView = (TextView)findViewById(R.id.AudioMergerTextView);

        AudioMixerTextView = (TextView)findViewById(R.id.AudioMixerTextView);

        AudioConverterTextView = (TextView)findViewById(R.id.AudioConverterTextView);

        AudioTagEditTextView = (TextView)findViewById(R.id.AudioTagEditTextView);

        AudioSavedFileTextView = (TextView)findViewById(R.id.AudioSavedFileTextView);

        AudioPlayerTextView = (TextView)findViewById(R.id.AudioPlayerTextView);


        // Applies the same bundled font file to each caption through the Constant helper; the
        // asset name must match the file shipped with the app exactly.
        Constant.setFont(AudioCutterTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.setFont(AudioMergerTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.setFont(AudioMixerTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.setFont(AudioTagEditTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.setFont(AudioPlayerTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.setFont(AudioSavedFileTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.setFont(AudioConverterTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        Constant.setFont(MoreToolTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        // The field named Share is bound to R.id.layout2, not to an id that mentions sharing. Keep
        // that in mind when the layout ids change.
        Share = (RelativeLayout)findViewById(R.id.layout2);
        Layout1 = (RelativeLayout)findViewById(R.id.layout1);
        Layout3 = (RelativeLayout)findViewById(R.id.layout3);
        Layout4 = (RelativeLayout)findViewById(R.id.layout4);

        // This listener opens MoredashboardActivity directly, with no permission check. The icon
        // is not in SetClick, so onClick never sees it.
        MoreToolImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent moredashboard = new Intent(DashBoard.this,MoredashboardActivity.class);
                startActivity(moredashboard);
            }
        });
    }

    /**
     * Registers this activity as the listener for each tool icon, the settings icon and the four
     * rows. onClick tells them apart by reference, so a view missing here silently does nothing.
     */
    private void SetClick()
    {
        AudioCutterImageView.setOnClickListener(this);

        AudioMergerImageView.setOnClickListener(this);

        AudioMixerImageView.setOnClickListener(this);

        AudioConverterImageView.setOnClickListener(this);

        AudioTagEditImageView.setOnClickListener(this);

        AudioSavedFileImageView.setOnClickListener(this);

        MusicPlayerImageView.setOnClickListener(this);

        ActionSetting.setOnClickListener(this);

        Share.setOnClickListener(this);

        Layout1.setOnClickListener(this);

        Layout3.setOnClickListener(this);

        Layout4.setOnClickListener(this);

    }

    /**
     * Deletes the direct children of the given folder. File.listFiles returns null when the path
     * does not exist, is not a folder or cannot be read, and the null check turns those cases into
     * a no-op. Subfolders that still hold files are not removed, because File.delete fails on a
     * non-empty folder; any file that fails to delete stays in place without notice.
     */
    private void DeleteTemp(String temp_path)
    {
        File temp_dir = new File(temp_path);

        File[] files_list = temp_dir.listFiles();
        if(null != files_list)
        {
            // Only one level is walked. For a folder holding a.mp3 and a subfolder x that contains
            // b.mp3, a.mp3 is deleted and x with b.mp3 remains.
            for (int i = 0; i < files_list.length; i++) {
                files_list[i].delete();
            }
        }
    }

    // Asks the media scanner to pick up changes on external storage.
    public void callBroadCast() {
        // On API 14 and above, the scanner is handed the storage root path, with null MIME types
        // so it infers them itself. The completion callback is empty, so nothing waits for the
        // scan or reacts to its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            // Below API 14 the fallback announces that storage was mounted, with a file URI for
            // the storage root, which makes the system media scanner walk the volume.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Dispatches by identity, in a fixed order of checks. Each tool that needs storage follows the
     * same shape: on API 23 and above it either prompts with its own request code or opens the
     * screen directly; below API 23 it opens the screen at once, since permissions are granted at
     * install there.
     */
    @Override
    public void onClick(View v)
    {
        // The settings screen opens with no permission check.
        if(v == ActionSetting)
        {
            Intent intent = new Intent(DashBoard.this,Setting_Activity.class);
            startActivity(intent);
        }
        else if(v == MusicPlayerImageView)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The prompt appears only when both READ and WRITE are missing, since the two
                // checks are joined with &&. For example, with READ granted and WRITE denied the
                // condition is false and the player opens directly. The same test is repeated for
                // every tool below.
                if (ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // Both permissions go in one request. The result comes back asynchronously to
                    // onRequestPermissionsResult under STORAGERPERMISSION, which then opens the
                    // player, so this click itself starts nothing.
                    ActivityCompat.requestPermissions(DashBoard.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGERPERMISSION);
                }
                else
                {
                    Intent mp3Intent = new Intent(DashBoard.this,MusicPlayerActvity.class);
                    startActivity(mp3Intent);
                }
            }
            else
            {
                // Below API 23 there is no runtime prompt, so the player opens straight away.
                Intent mp3Intent = new Intent(DashBoard.this,MusicPlayerActvity.class);
                startActivity(mp3Intent);
            }
        }
        else if(v == AudioCutterImageView)
        {
            // The cutter needs one more gate than the other tools: after the storage check, it
            // also needs the system-settings write permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // The result comes back under STORAGERPERMISSIONCUTTER. The grant path there
                    // opens Mp3Cutter directly, without the write-settings check made on the click
                    // path.
                    ActivityCompat.requestPermissions(DashBoard.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGERPERMISSIONCUTTER);
                }
                else
                {
                    // Settings.System.canWrite exists from API 23 on, which the enclosing SDK
                    // check guarantees. While it returns false, the tap only opens the system page
                    // where this app can be allowed to change settings; the user has to come back
                    // and tap the cutter again to open it.
                    if (!android.provider.Settings.System.canWrite(DashBoard.this))
                    {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI aims the settings page at this app's own entry instead
                        // of the general list of apps.
                        intent.setData(Uri.parse("package:" + DashBoard.this.getApplicationContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent cutterintent = new Intent(DashBoard.this,Mp3Cutter.class);
                        startActivity(cutterintent);
                    }
                }
            }
            else
            {
                // Below API 23 neither the storage prompt nor the write-settings check applies, so
                // the cutter opens directly.
                Intent cutterintent = new Intent(DashBoard.this,Mp3Cutter.class);
                startActivity(cutterintent);
            }

        }
        else if(v == AudioMixerImageView)
        {
            // Same gate as the player, with STORAGERPERMISSIONMIXER, so a later grant opens
            // AudioMixer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(DashBoard.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGERPERMISSIONMIXER);
                }
                else
                {

                    Intent intent = new Intent(DashBoard.this,AudioMixer.class);
                    startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(DashBoard.this,AudioMixer.class);
                startActivity(intent);
            }
        }
        else if(v == AudioTagEditImageView)
        {
            // Same gate, with STORAGERPERMISSIONTAGEDITOR, so a later grant opens TagEditorScreen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(DashBoard.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGERPERMISSIONTAGEDITOR);
                }
                else
                {
                    Intent intent = new Intent(DashBoard.this, TagEditorScreen.class);
                    startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(DashBoard.this, TagEditorScreen.class);
                startActivity(intent);
            }
        }
        else if(v == AudioMergerImageView)
        {
            // Same gate, with STORAGERPERMISSIONMERGER, so a later grant opens MergeMp3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(DashBoard.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGERPERMISSIONMERGER);
                }
                else
                {

                    Intent intent = new Intent(DashBoard.this,MergeMp3.class);
                    startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(DashBoard.this,MergeMp3.class);
                startActivity(intent);
            }
        }
        else if(v == AudioSavedFileImageView)
        {
            // Same gate, with STORAGERPERMISSIONSAVEDFILE, so a later grant opens
            // MyCreationActivity, the list of saved output.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(DashBoard.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGERPERMISSIONSAVEDFILE);
                }
                else
                {
                    Intent intent = new Intent(DashBoard.this,MyCreationActivity.class);
                    startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(DashBoard.this,MyCreationActivity.class);
                startActivity(intent);
            }
        }
        else if(v == AudioConverterImageView)
        {

            // Same gate, with STORAGERPERMISSIONAUDIOCONVERTER, so a later grant opens
            // AudioConverterScreen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DashBoard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(DashBoard.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGERPERMISSIONAUDIOCONVERTER);
                }
                else
                {
                    Intent intent = new Intent(DashBoard.this,AudioConverterScreen.class);
                    startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(DashBoard.this,AudioConverterScreen.class);
                startActivity(intent);
            }
        }
        else if(v == Share)
        {
            // Builds a plain-text send intent. The body is the share_txt string followed directly
            // by a store listing URL that ends in this app's package name, so share_txt must
            // supply its own trailing space or separator.
            Intent Share_intent = new Intent();
            Share_intent.setAction(Intent.ACTION_SEND);
            Share_intent.setType("text/plain");
            Share_intent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_txt) + "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            // The chooser is titled with the app name and started for a result under code 233.
            // That code is separate from every permission request code in this class.
            startActivityForResult(Intent.createChooser(Share_intent, this.getResources().getString(R.string.app_name)), 233);
        }
        else if(v == Layout1) {
            // Opens the store listing as a web URL. If no app can handle the view intent,
            // startActivity throws ActivityNotFoundException, and the store's home page is tried
            // instead.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(storeIntent);
            } catch (ActivityNotFoundException e) {
                // This fallback call is not wrapped in a try, so a device with no handler for web
                // URLs at all would throw from here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
            }
        }
        else if(v == Layout3)
        {

            {
                // Uses the market scheme, which only a store app resolves. Here the catch takes
                // any Exception, while Layout4 below catches only ActivityNotFoundException, so
                // the two rows differ in which failures reach the web fallback.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(storeIntent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
            }
        }
        else if(v == Layout4)
        {

            {
                // Same target and fallback as Layout3, but only ActivityNotFoundException leads to
                // the web page; any other exception from startActivity propagates.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(storeIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String permissions[],  @NonNull int[] grantResults)
    {
        // Handles the answer to each storage prompt, switching on the request code sent with it.
        // Every case reads only grantResults[0], which is the READ result because READ comes first
        // in the requested array; the WRITE result is not examined. An empty array means the
        // request was interrupted before the user answered, and in that case nothing happens.
        switch (requestCode)
        {

            // Grant opens the music player. The SecurityException catch only prints to standard
            // output, so a failed launch leaves the user on this screen with no visible message.
            case STORAGERPERMISSION:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            Intent mp3Intent = new Intent(DashBoard.this,MusicPlayerActvity.class);
                            startActivity(mp3Intent);
                        }
                        catch (SecurityException exe)
                        {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        // After a denial, shouldShowRequestPermissionRationale returns false when
                        // the system will no longer show the prompt, for example after the user
                        // chose not to be asked again. Only then is a dialog shown that points to
                        // the app's settings; a plain denial, where it returns true, does nothing.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            // The dialog uses the playlistdialog style and the storage_permission
                            // message. The positive button leads to the settings page, and the
                            // negative button only closes the dialog.
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens this app's own details page in system settings, where
                                    // the permission can be switched on by hand. Nothing re-checks
                                    // it when the user returns, so the tool has to be tapped
                                    // again.
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            // getButton returns the buttons only once the dialog has been shown,
                            // which is why the text colors are set after show() and not on the
                            // builder.
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;

            // Same handling as the player case, but a grant opens AudioMixer.
            case STORAGERPERMISSIONMIXER:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            Intent intent = new Intent(DashBoard.this,AudioMixer.class);
                            startActivity(intent);
                        }
                        catch (SecurityException exe)
                        {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;

            // Same handling, but a grant opens TagEditorScreen.
            case STORAGERPERMISSIONTAGEDITOR:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            Intent intent = new Intent(DashBoard.this, TagEditorScreen.class);
                            startActivity(intent);
                        }
                        catch (SecurityException exe)
                        {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;

            // Same handling, but a grant opens MergeMp3.
            case STORAGERPERMISSIONMERGER:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            Intent intent = new Intent(DashBoard.this,MergeMp3.class);
                            startActivity(intent);
                        }
                        catch (SecurityException exe)
                        {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
            // Same handling, but a grant opens MyCreationActivity.
            case STORAGERPERMISSIONSAVEDFILE:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            Intent intent = new Intent(DashBoard.this,MyCreationActivity.class);
                            startActivity(intent);
                        }
                        catch (SecurityException exe)
                        {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
            // A grant opens Mp3Cutter at once. Unlike the click path, this path does not check
            // Settings.System.canWrite first.
            case STORAGERPERMISSIONCUTTER:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            Intent cutterintent = new Intent(DashBoard.this,Mp3Cutter.class);
                            startActivity(cutterintent);
                        }
                        catch (SecurityException exe)
                        {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
            // Same handling, but a grant opens AudioConverterScreen.
            case STORAGERPERMISSIONAUDIOCONVERTER:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            Intent intent = new Intent(DashBoard.this,AudioConverterScreen.class);
                            startActivity(intent);
                        }
                        catch (SecurityException exe)
                        {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
            // A grant opens RecoderActivity with the extra key set to record, so that screen can
            // tell which mode it should start in. A denial shows the same dialog as the storage
            // cases, with the storage message text.
            case RECORDERPERMISSION:
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try {

                            // The launch happens only on API 23 and above. Runtime results like
                            // this one arrive only on those versions, so in practice the check
                            // always passes here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent i = new Intent(DashBoard.this, RecoderActivity.class);
                                i.putExtra("key", "record");
                                startActivity(i);
                            }

                        } catch (SecurityException exe) {
                            System.out.println("SecurityException:\n" + exe.toString());
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DashBoard.this, permissions[0]))
                        {
                            AlertDialog builder = new AlertDialog.Builder(DashBoard.this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(in);
                                }
                            }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
        }
    }

    /**
     * The parent's handling runs first. finishAffinity then finishes this activity and every
     * activity below it in the task with the same affinity, so pressing back here exits the app's
     * stack instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finishAffinity();
    }

}
