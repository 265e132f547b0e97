/*
 * Supplies the fundraiser screen's pager pages: position 0 is a new DonationAmountFragment and
 * position 1 a new FRInfoFragment. The tab count comes from the constructor, and any position
 * above 1 returns null, so the count must not exceed two.
 */
package com.gallenex.mymohid.FR;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gallenex.mymohid.Donation.DonationAmountFragment;

public class FRFragmentPagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public FRFragmentPagerAdapter(FragmentManager fm, int NumofTabs) {
        super(fm);
        this.mNumOfTabs = NumofTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new DonationAmountFragment();
            case 1:
                return new FRInfoFragment();
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
