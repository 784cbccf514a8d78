/*
 * Hosts the audio recorder screen as a two-tab pager: tab 0 is a RecordFragment and tab 1 a
 * RecordedInstantFragment. onCreate sets up the toolbar, whose back arrow goes through
 * onBackPressed, then builds the pager. On Marshmallow and later this is done by way of a Nammu
 * check for read-storage, write-storage and record-audio permissions, and a refusal closes the
 * screen. Back presses never reach the default handling; they are passed to the RecorderInterface
 * stored by setInstance. The RecordFragment receives this activity through setrecorddata when the
 * pager creates it.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jn.app.mp3allinonepro.Fragment.RecordFragment;
import jn.app.mp3allinonepro.Fragment.RecordedInstantFragment;
import jn.app.mp3allinonepro.interfaces.RecorderInterface;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class RecoderActivity extends BaseActivity
{
    private Toolbar toolbar;
    /**
     * Receives every back press; onBackPressed calls it unconditionally, so it has to be set
     * through setInstance before the user presses back.
     */
    RecorderInterface recorderInterface;
    private PagerAdapetr adapter;
    private ViewPager viewPager;
    private PagerTabStrip pagerstrip;
    private RecordedInstantFragment recorded;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoder);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setTitle(getResources().getString(R.string.audio_recoder));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_backdefault);
            // Routes the toolbar arrow through onBackPressed, so it takes the same path as the
            // hardware back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();

                }

            });
        }
        if (HilioUtils.isMarshmallow())
        {
            checkPermissionAndThenLoad();
        } else
        {
            loadEverything();
        }
    }
    private void checkPermissionAndThenLoad()
    {
        // Loading goes ahead directly only when all three permissions are already held.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Nammu.checkPermission(Manifest.permission.RECORD_AUDIO))
        {
            loadEverything();
        } else
        {
            Nammu.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, permissionReadstorageCallback);
            loadEverything();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Granting the permissions builds the pager; refusing any of them closes the activity.
     */
    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback()
    {
        @Override
        public void permissionGranted()
        {
            loadEverything();
        }

        @Override
        public void permissionRefused()
        {
            finish();
        }
    };


    /**
     * Sets the custom font on the TextView children that the tab strip has at this moment, then
     * attaches the two-page adapter.
     */
    private void loadEverything()
    {
        viewPager = (ViewPager) findViewById(R.id.MusicViewPager);
        pagerstrip = (PagerTabStrip) findViewById(R.id.strip);
        Typeface Custom_font = Typeface.createFromAsset(getAssets(), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        for (int i = 0; i < pagerstrip.getChildCount(); i++)
        {
            View child = pagerstrip.getChildAt(i);

            if (child instanceof TextView)
            {
                ((TextView) child).setTypeface(Custom_font);
            }
        }
        adapter = new PagerAdapetr(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
    }
    /**
     * Fixed at two pages; tabtitles is indexed by the same positions that getItem handles.
     */
    public class PagerAdapetr extends FragmentPagerAdapter
    {
        final int pageCount = 2;
        private String tabtitles[] = new String[]{getResources().getString(R.string.record), getResources().getString(R.string.record_song)};

        public PagerAdapetr(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Positions other than 0 and 1 would return null, but getCount keeps the pager to
            // those two.
            Fragment fragment = null;
            switch (position)
            {
                case 0:
                    fragment = new RecordFragment();
                    RecordFragment recordFragment = (RecordFragment) fragment;
                    // The recording page receives this activity, linking it to the screen that
                    // holds the back-press handler.
                    recordFragment.setrecorddata(RecoderActivity.this);
                    break;
                case 1:
                    fragment = new RecordedInstantFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Position always lies in 0..1 because getCount returns 2, so the array index stays in
            // range.
            return tabtitles[position];
        }
    }
    /**
     * Replaces any earlier handler; onBackPressed uses only the most recent one.
     */
    public void setInstance(RecorderInterface handler)
    {
        recorderInterface = handler;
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

    /**
     * super is not called, so back leaves the screen only if the handler does that itself.
     */
    @Override
    public void onBackPressed() {
        recorderInterface.backpressmethod();

    }
}
