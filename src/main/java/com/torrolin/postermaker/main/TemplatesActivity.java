/*
 * Shows template categories as ViewPager pages kept in step with a MaterialTabHost strip: swiping
 * selects a tab and tapping a tab moves the pager. An "isChanged" preference is cleared on create
 * and checked on every resume; once another screen sets it, the first page is shown again, the
 * adapter is refreshed and MyTemplateFragment reloads its templates, and then the flag is cleared.
 * Activity results are forwarded to the current page's fragment. The banner ad follows pause,
 * resume and destroy, and is dropped once the user is premium.
 */
package com.torrolin.postermaker.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.R;

import app.gallery.CategoryPagerAdapter;

import it.neokree.materialtabs.MaterialTabHost;

import app.fragments.BackgroundAssets;
import app.fragments.MyTemplateFragment;

import java.lang.reflect.Field;

import ads.AdController;

import tabs.TabItem;
import tabs.TabListener;

public class TemplatesActivity extends Activity implements
        TabListener {
    CategoryPagerAdapter pagerAdapter;
    ViewPager pager;
    MaterialTabHost tabHost;
    /**
     * Regular comes from the secondary typeface and bold from the primary one, the reverse of the
     * pairing in ShareImageActivity.
     */
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    /**
     * Last value read from the "isChanged" preference in onResume.
     */
    boolean changed = false;

    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private PosterMakerApplication app = null;
    AdController adHelper = null;

    private void setupTabs() {
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        // init view pager
        pager.setOffscreenPageLimit(0);
        pagerAdapter = new CategoryPagerAdapter(this,
                getFragmentManager());

        pagerAdapter.notifyDataSetChanged();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });
        // TabItem i is added for page i, so tab positions and page positions stay interchangeable in
        // both listeners.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabItem tab = new TabItem(this, false);

            tabHost.addTab(tab.setText(pagerAdapter.getPageTitle(i)).setTabListener(this));

            // the tab's text view is private, so its typeface is set through reflection
            try {
                Field field = TabItem.class.getDeclaredField("f");
                field.setAccessible(true);

                // A missing field, a non-TextView value or a null view is caught below, and the
                // tab keeps its default typeface.
                TextView customView = (TextView) field.get(tab);

                customView.setTypeface(regularTypeface);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onTabSelected(TabItem tab) {
        // when tab is clicked update pager
        if (pager != null)
            pager.setCurrentItem(tab.getPosition(), true);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {


        // Only the fragment at the current page gets the result, and only once the pager has laid
        // out children.
        if (pager.getChildCount() != 0) {
            pagerAdapter.getFragment(pager.getCurrentItem())
                    .onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);

        regularTypeface = BackgroundAssets.getSecondaryTypeface(this);
        boldTypeface = BackgroundAssets.getPrimaryTypeface(this);

        prefs = PreferenceManager
                .getDefaultSharedPreferences(TemplatesActivity.this);
        prefsEditor = prefs.edit();
        // Resetting here means only changes made after this screen opens trigger the refresh in
        // onResume.
        prefsEditor.putBoolean("isChanged", false);
        prefsEditor.commit();

        if (getApplication() instanceof PosterMakerApplication)
            app = (PosterMakerApplication) getApplication();

        if (app != null) {
            adHelper = app.adManager.loadBanner((ViewGroup) findViewById(R.id.ad_container));
        }

        TextView app_title = (TextView) findViewById(R.id.txt_appname);
        app_title.setTypeface(boldTypeface);

        // Must follow the typeface loading, since each tab label is given regularTypeface.
        setupTabs();

        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_bck);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null)
            adHelper.destroy();
    }

    @Override
    public void onTabReselected(TabItem tab) {

    }

    @Override
    public void onTabUnselected(TabItem tab) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When set, the tab and the pager are moved back to page 0 before the fragment there is
        // looked up.
        changed = prefs.getBoolean("isChanged", false);
        if (changed) {
            tabHost.setSelectedNavigationItem(0);
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(0, true);

            Fragment fragment = pagerAdapter.getFragment(pager
                    .getCurrentItem());
            // Only a MyTemplateFragment reloads its templates; other fragments get just the
            // adapter refresh.
            if (fragment instanceof MyTemplateFragment)
                ((MyTemplateFragment) fragment).loadTemplates();

            pager.postInvalidate();
            // Clearing the flag stops the next resume from repeating the refresh.
            prefsEditor.putBoolean("isChanged", false);
            prefsEditor.commit();
        }
        // Once the user is premium the banner is removed and adHelper nulled, so later pause and
        // destroy calls skip it.
        if (app != null && app.isPremium()) {
            if (adHelper != null) {
                adHelper.remove();
                adHelper = null;

            }


        } else {

            if (adHelper != null)
                adHelper.resume();
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
