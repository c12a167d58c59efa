/*
 * Hosts a tabbed dashboard: after setting the toolbar as the action bar with an up button, it
 * builds the sensor, telephony and battery fragments and hands that list to
 * MyFragmentPagerAdapter. It then attaches the adapter to the ViewPager, and
 * TabLayout.setupWithViewPager creates one tab per pager page, so tab order follows list order.
 */
package com.pridelin.sensornode.dashboard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.pridelin.sensornode.R;
import com.pridelin.sensornode.dashboard.fragments.BatteryStatusFragment;
import com.pridelin.sensornode.dashboard.fragments.MainSensorsFragment;
import com.pridelin.sensornode.dashboard.fragments.TelephonyStatusFragment;
import com.pridelin.sensornode.utility.fragments.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Activity to create the Tabs and populate the Tabs
 */
public class PageViewActivity extends AppCompatActivity {

    /**
     * Created in onCreate from the fragments list; the ViewPager reads its pages from this
     * adapter.
     */
    MyFragmentPagerAdapter pageAdapter;
    List<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_view);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Must run before the adapter is built, because the adapter constructor receives
        // this.fragments and would otherwise get null.
        this.setupFragments();

        //FragmentPagerAdapter, which walks through the list and assigns each page to a tab
        pageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this.fragments);
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(pageAdapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
    }

    private void setupFragments(){
        this.fragments = new ArrayList<>();

        //Add Fragments for each Tab
        fragments.add(MainSensorsFragment.newInstance("Fragment 1"));
        // Every fragment gets the same "Fragment 1" message, stored only in its arguments bundle.
        fragments.add(TelephonyStatusFragment.newInstance("Fragment 1"));
        fragments.add(BatteryStatusFragment.newInstance("Fragment 1"));
    }

}
