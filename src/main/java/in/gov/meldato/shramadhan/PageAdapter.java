/*
 * Gives the registration pager a new fragment for each step, in form order, and takes the page
 * count from a shared constant.
 */
package in.gov.meldato.shramadhan;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.gov.meldato.shramadhan.utilities.Constants;

/**
 * The registration pager's pages, one for each step of the form.
 */
public class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BasicInfoFragment.newInstance();
            case 1:
                return HomeAddressFragment.newInstance();
            case 2:
                return EmploymentInfoFragment.newInstance();
            // Every position from 3 upward gives the bank step. The pager asks only for positions
            // below getCount, which the tests expect to be 4.
            default:
                return BankInfoFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return Constants.regTabCount;
    }
}
