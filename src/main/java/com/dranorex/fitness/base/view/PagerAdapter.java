/*
 * Supplies pages to a view pager from a fragment list passed in by the caller, with an optional
 * title list read by position. The list reference is kept, so addItem and removeLastItem change
 * the caller's list, then notify the pager.
 */
package com.dranorex.fitness.base.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;
    private List<String> mFragmentTitleList;

    public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager);
        this.fragmentList = fragmentList;
    }

    public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList, List<String> mFragmentTitleList) {
        super(fragmentManager);
        this.fragmentList = fragmentList;
        this.mFragmentTitleList = mFragmentTitleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional: without a title list every tab gets an empty title, and with one it
        // needs an entry for each position.
        if (mFragmentTitleList == null || mFragmentTitleList.isEmpty()) {
            return "";
        }
        return mFragmentTitleList.get(position);
    }

    public void addItem(Fragment fragment){
        if(fragmentList!=null){
            fragmentList.add(fragment);
            notifyDataSetChanged();
        }
    }
    public void removeLastItem(){
        try {
            // Removal stops at one page, so a one-item list stays as it is.
            if(fragmentList!=null && fragmentList.size() > 1){
                fragmentList.remove(fragmentList.size()-1);
                notifyDataSetChanged();
            }
        }catch (Exception ignored){
        }
    }
}
