package com.dranorex.fitness.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranorex.fitness.base.view.BaseFragment;

/**
 * Tags do double duty here: the same string is the fragment tag and the back stack entry name,
 * which getCurrentFragment relies on.
 */
public final class AppFragmentManager {

    private FragmentManager fragmentManager;

    public AppFragmentManager(final AppCompatActivity appCompatActivity) {
        this.fragmentManager = appCompatActivity.getSupportFragmentManager();
    }

    /**
     * @param containerId   pass id of container view
     * @param fragmentTag   pass fragment tag to be added in the container view
     * @param fragment      add new `Fragment` class instance to be added in container view
     * @param addAsDistinct if true then add view else replace
     */
    public void replaceOrAddFragment(final int containerId, final String fragmentTag, final Fragment fragment, final boolean addAsDistinct) {

        // A zero container id means there is nowhere to place the fragment, so the call is
        // ignored.
        if (containerId == 0) {
            return;
        }

        final Fragment bindedFragment = fragmentManager.findFragmentByTag(fragmentTag);

        // A fragment already bound to this tag makes the call a no-op, so repeated taps never
        // stack duplicates.
        if (bindedFragment != null) {
            return;
        }

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (addAsDistinct) {
            fragmentTransaction.add(containerId, fragment, fragmentTag);
        } else {
            fragmentTransaction.replace(containerId, fragment, fragmentTag);
        }
        fragmentTransaction.addToBackStack(fragmentTag);
        // Allows committing after state is saved instead of throwing; the transaction may be lost
        // if the activity is then restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * @param containerId         pass id of container view
     * @param fragmentTag         pass fragment tag to be added in the container view
     * @param fragment            add new `Fragment` class instance to be added in container view
     * @param addAsDistinct       if true then add view else replace
     * @param addFragmentToBSTack if true then the transaction is added to the back stack
     */
    public void replaceOrAddFragment(final int containerId, final String fragmentTag, final Fragment fragment, final boolean addAsDistinct, final boolean addFragmentToBSTack) {

        if (containerId == 0) {
            return;
        }

        final Fragment bindedFragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (bindedFragment != null) {
            return;
        }

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (addAsDistinct) {
            fragmentTransaction.add(containerId, fragment, fragmentTag);
        } else {
            fragmentTransaction.replace(containerId, fragment, fragmentTag);
        }
        // Without a back stack entry under this tag, getCurrentFragment will not report this
        // fragment.
        if (addFragmentToBSTack) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * @return `true` when backstack entry count is at most one, otherwise pop back current fragment
     */
    protected boolean onBackPressed() {
        // Returning true hands the press to the activity; false means it was consumed here.
        try {
            final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                final Fragment currentFragment = getCurrentFragment();
                if (null != currentFragment && currentFragment instanceof BaseFragment) {
                    // A BaseFragment can veto back navigation entirely, even when it is the only
                    // entry.
                    if (!((BaseFragment) currentFragment).isBackPressAllowedFromFragment()) {
                        return false;
                    }
                }
                // The last entry is never popped here, so the activity decides, for example
                // whether to finish.
                if (backStackEntryCount == 1) {
                    return true;
                }
                fragmentManager.popBackStack();
                return false;
            }

            // if none of the above returns then it should send to let activity handle
            return true;
        } catch (IllegalStateException ise) {
            // Fragment state errors are swallowed and the press is treated as consumed.
            return false;
        }
    }

    /**
     * @return returns current attached fragment
     */
    public Fragment getCurrentFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // The top entry's name is looked up as a fragment tag, so this only works for entries
            // added with their tag as name.
            final String top = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            return fragmentManager.findFragmentByTag(top);
        } else {
            return null;
        }
    }

    /**
     * @param fragmentTag getting attached fragment with fragmentTag
     * @return returns the attached fragment with this tag
     */
    public BaseFragment getFragment(String fragmentTag) {
        BaseFragment fragment = null;
        try {
            // A fragment under this tag that is not a BaseFragment yields null rather than
            // throwing.
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (null != fragment) {
                return fragment;
            }
        } catch (ClassCastException clsExe) {
            clsExe.printStackTrace();
        } catch (NullPointerException exeNull) {
            exeNull.printStackTrace();
        }
        return null;
    }

    /**
     * This method will clear fragment stack
     */
    protected void clearBackStack() {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * This method will clear backstack upto particular fragment
     */
    protected void clearBackStackUptoFrag(String fragmentTag) {
        // Inclusive: the entry named by this tag is popped too, along with everything above it.
        fragmentManager.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * This method will remove fragment by tag
     */
    protected void removeFragmentByTag(String tag) {
        Fragment fragInstance = getFragment(tag);
        if (fragInstance != null){
            fragmentManager.beginTransaction().remove(fragInstance).commitAllowingStateLoss();
        }
    }

    protected void popCurrentFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }
}
