/*
 * Lists the user's generated audio in seven tabs: trimmed, mixed, merged, recorded, extracted,
 * converted and split files. onCreate sets up the toolbar, whose navigation icon acts as Back,
 * then loads the tabs either directly or after the Nammu storage check. loadEverything styles the
 * tab strip, attaches PagerAdapetr and starts the quick-controls task. The adapter stores each
 * fragment it creates in the matching field and passes this activity to it through setinstance,
 * and the public setters let those fields be replaced later.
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

import jn.app.mp3allinonepro.Fragment.ConvertedFragment;
import jn.app.mp3allinonepro.Fragment.ExtractedFragment;
import jn.app.mp3allinonepro.Fragment.MergedMp3Fragment;
import jn.app.mp3allinonepro.Fragment.MixedMp3Fragment;
import jn.app.mp3allinonepro.Fragment.RecordedFragment;
import jn.app.mp3allinonepro.Fragment.SplitMp3Fragment;
import jn.app.mp3allinonepro.Fragment.TrimmedMp3Fragment;
import jn.app.mp3allinonepro.interfaces.Menuclick;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class MyCreationActivity extends BaseActivity implements Menuclick {


    private Toolbar toolbar;
    private PagerTabStrip pagerstrip;
    /**
     * One field per tab, filled by PagerAdapetr.getItem or by a setter; each stays null until its
     * page has been created.
     */
    private TrimmedMp3Fragment trimmed;
    private MergedMp3Fragment merged;
    private MixedMp3Fragment mixed;
    private RecordedFragment recorded;
    private ExtractedFragment extracted;
    private ConvertedFragment converted;
    private SplitMp3Fragment splitMp3Fragment;
    private PagerAdapetr adapter;
    private ViewPager viewPager;
    /**
     * A grant calls loadEverything; a refusal finishes the screen.
     */
    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();

        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generated_file);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.savefile));
            setSupportActionBar(toolbar);
            // The icon is set after setSupportActionBar, and its click goes to onBackPressed, so
            // it behaves like the system Back key.
            toolbar.setNavigationIcon(R.drawable.ic_backdefault);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // When HilioUtils.isMarshmallow is true the storage check runs first; otherwise the tabs
        // load immediately.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();

        } else {
            loadEverything();

        }
    }


    private void checkPermissionAndThenLoad() {
        // If both permissions are already held, the tabs load right away.
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)&&Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {

            Nammu.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
            // This runs without waiting for the answer, so the tabs are built while the request is
            // pending; a later grant calls loadEverything again through the callback.
            loadEverything();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every system result to Nammu so the callback given to askForPermission can be
        // answered.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void loadEverything() {
        // The views are looked up here rather than in onCreate, so viewPager and pagerstrip are
        // set only once this method has run.
        viewPager = (ViewPager) findViewById(R.id.MusicViewPager);
        pagerstrip = (PagerTabStrip) findViewById(R.id.strip);
        // The font reaches only the TextView children the strip has when this loop runs.
        Typeface helveticafont = Typeface.createFromAsset(getAssets(), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        for (int i = 0; i < pagerstrip.getChildCount(); i++) {
            View v = pagerstrip.getChildAt(i);
            if (v instanceof TextView)
                ((TextView) v).setTypeface(helveticafont);
        }
        adapter = new PagerAdapetr(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With seven pages, a limit of 6 covers every other page from any current page, so once
        // created no tab fragment is torn down by swiping.
        viewPager.setOffscreenPageLimit(6);
        // The quick-controls task starts after the adapter is attached.
        new initQuickControls().execute();
    }


    @Override
    public void clickOnmenu(String name) {

    }

    /**
     * class used for perform the pager adapetr*
     */
    public class PagerAdapetr extends FragmentPagerAdapter {
        /**
         * Must match the seven titles and the seven getItem cases; the trailing comma in the
         * titles adds no element.
         */
        final int pageCount = 7;
        /**
         * Sets the tab order: index 1 is the mixed title, matching MixedMp3Fragment at position 1
         * in getItem.
         */
        private String tabtitles[]
                = new String[]{
                getResources().getString(R.string.trimed_song),
                getResources().getString(R.string.mixed_song),
                getResources().getString(R.string.merge_song),
                getResources().getString(R.string.record_song),
                getResources().getString(R.string.extracted_song),
                getResources().getString(R.string.converted_song),
                getResources().getString(R.string.splitted_song),
        };


        public PagerAdapetr(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each new fragment is stored in its field and handed this activity. A fragment
            // restored by the FragmentManager after recreation skips getItem, so its field stays
            // null unless its setter (setTrimmedFragment and the like) is called.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    trimmed = new TrimmedMp3Fragment();
                    trimmed.setinstance(MyCreationActivity.this);
                    fragment = trimmed;
                    break;
                case 1:
                    mixed = new MixedMp3Fragment();
                    mixed.setinstance(MyCreationActivity.this);
                    fragment = mixed;
                    break;
                case 2:
                    merged = new MergedMp3Fragment();
                    merged.setinstance(MyCreationActivity.this);
                    fragment = merged;
                    break;
                case 3:
                    recorded = new RecordedFragment();
                    recorded.setinstance(MyCreationActivity.this);
                    fragment = recorded;
                    break;
                case 4:
                    extracted = new ExtractedFragment();
                    extracted.setinstance(MyCreationActivity.this);
                    fragment = extracted;
                    break;
                case 5:
                    converted = new ConvertedFragment();
                    converted.setinstance(MyCreationActivity.this);
                    fragment = converted;
                    break;
                case 6:
                    splitMp3Fragment = new SplitMp3Fragment();
                    splitMp3Fragment.setinstance(MyCreationActivity.this);
                    fragment = splitMp3Fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabtitles directly, so only positions 0 to 6 are valid.
            return tabtitles[position];
        }
    }


    /**
     * These lifecycle overrides only delegate to BaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each setter only replaces its field; unlike getItem, it does not call setinstance on the
     * fragment it receives.
     */
    public void setTrimmedFragment(TrimmedMp3Fragment fragment) {
        this.trimmed = fragment;
    }

    public void setMergedFragment(MergedMp3Fragment fragment) {
        this.merged = fragment;
    }

    public void setMixedFragment(MixedMp3Fragment fragment) {
        this.mixed = fragment;
    }

    public void setRecordedFragment(RecordedFragment fragment) {
        this.recorded = fragment;
    }

    public void setExtractedFragment(ExtractedFragment fragment) {
        this.extracted = fragment;

    }

    public void setConvertedFragment(ConvertedFragment fragment) {
        this.converted = fragment;

    }

    /**
     * The parameter has the same name as the field, so this is needed to assign the field.
     */
    public void setSplitFragment(SplitMp3Fragment splitMp3Fragment) {
        this.splitMp3Fragment = splitMp3Fragment;
    }


}
