package com.zenvozo.wylx.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FragmentAdapterBase;

@RunWith(RobolectricTestRunner.class)
public class TransformViewPagerTest {

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }

    @Test
    public void pagesFragmentsAndReportsSelection() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TransformViewPager pager = new TransformViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        final List<Fragment> pages = new ArrayList<Fragment>();
        for (int i = 0; i < 5; i++) {
            pages.add(new PageFragment());
        }
        final List<Integer> selected = new ArrayList<Integer>();
        pager.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new FragmentAdapterBase(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(selected.isEmpty());
        assertNotNull(pages.get(0).getView());
        assertTrue(pages.get(1).isAdded());
        assertFalse(pages.get(2).isAdded());

        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("[3]", selected.toString());
        assertTrue(pages.get(3).isAdded());
        assertTrue(pages.get(4).isAdded());
        assertFalse(pages.get(0).isAdded());
    }
}
