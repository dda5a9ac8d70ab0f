/*
 * Shows a two-page ViewPager whose pages are one Fragment1 and one Fragment3 instance, both
 * created fresh in every onCreate and handed to a FragmentPagerAdapter in array order.
 */
package com.fenmetix.viviyoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.fragment.Fragment1;
import com.fenmetix.viviyoo.fragment.Fragment3;

/**
 * 启动页：首页和我的两个页面
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FragmentPagerAdapter calls getItem only for positions the fragment manager has not
        // already restored, so after recreation these new instances may go unused; the array order
        // is the page order.
        final Fragment[] fragments = {new Fragment1(), new Fragment3()};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
    }
}
