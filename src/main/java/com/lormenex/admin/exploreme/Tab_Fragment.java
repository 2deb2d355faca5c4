package com.lormenex.admin.exploreme;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab strip over a pager for the place that DetailsActivity loaded: the details tab first, then
 * the photos tab.
 */
public class Tab_Fragment extends Fragment {

    /**
     * These static fields hold the views of the last fragment created; the tests reach the pager
     * through viewPager.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Must match getItem and getPageTitle: position 0 is details and every other position is
     * photos. A third item would add a second photos tab.
     */
    public static int int_items = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View x = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);

        // The pages are children of this fragment, so they go with it when it is replaced.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // The tab titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        return x;
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new Details_fragment();
            }
            return new PhotoLIst_fragment();
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Details";
            }
            return "Photos";
        }
    }
}
