/*
 * Pager adapter backed by two lists that the add methods fill: fragments by position and optional
 * titles by position. There is one page per added fragment.
 */
package com.talvitor.server.ctsquick.function.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * This list alone sets the page count; no add method keeps the title list in step with it.
     */
    private final List<Fragment> mFragmentList = new ArrayList();
    private final List<String> mTitleList = new ArrayList();

    public MainPagerAdapter(FragmentManager fragmentManager) {
        // 1: only the current fragment is resumed
        super(fragmentManager, 1);
    }

    public final void addFragment(Fragment fragment) {
        this.mFragmentList.add(fragment);
    }

    public final void addPageTitle(String title) {
        this.mTitleList.add(title);
    }

    @Override
    public int getCount() {
        return this.mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.mFragmentList.get(position);
    }

    /**
     * The id is the fragment's hashCode, so each fragment instance keeps its own id even when an
     * insert by position shifts it.
     */
    @Override
    public long getItemId(int position) {
        return (long) this.mFragmentList.get(position).hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles every page gets an empty title. Once any title is added, every position
        // below getCount must have one, or the list get throws.
        return this.mTitleList.isEmpty() ? "" : this.mTitleList.get(position);
    }

    public final int indexOf(Fragment fragment) {
        return this.mFragmentList.indexOf(fragment);
    }

    public final void addFragment(int position, Fragment fragment) {
        this.mFragmentList.add(position, fragment);
    }
}
