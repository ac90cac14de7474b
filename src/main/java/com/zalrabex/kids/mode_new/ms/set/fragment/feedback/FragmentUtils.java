package com.zalrabex.kids.mode_new.ms.set.fragment.feedback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Shows one of several fragments sharing a container.
 */
public class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Adds the fragments to the container and shows only the one at aShowIndex.
     */
    public static void addFragments(FragmentManager aManager, List<Fragment> aFragments, int aContainerViewId, int aShowIndex) {
        FragmentTransaction lTransaction = aManager.beginTransaction();
        for (int i = 0; i < aFragments.size(); i++) {
            Fragment lFragment = aFragments.get(i);
            if (!lFragment.isAdded()) {
                lTransaction.add(aContainerViewId, lFragment);
            }
            if (i == aShowIndex) {
                lTransaction.show(lFragment);
            } else {
                lTransaction.hide(lFragment);
            }
        }
        lTransaction.commit();
    }

    /**
     * Shows aFragment and hides every other fragment of its manager.
     */
    public static void hideAllShowFragment(Fragment aFragment) {
        FragmentManager lManager = aFragment.getFragmentManager();
        if (lManager == null) {
            return;
        }
        FragmentTransaction lTransaction = lManager.beginTransaction();
        List<Fragment> lFragments = lManager.getFragments();
        if (lFragments != null) {
            for (Fragment lFragment : lFragments) {
                if (lFragment != null && lFragment != aFragment) {
                    lTransaction.hide(lFragment);
                }
            }
        }
        lTransaction.show(aFragment);
        lTransaction.commitAllowingStateLoss();
    }

    /**
     * Removes every fragment of the manager; allowed after the state is saved (onDestroy).
     */
    public static void removeFragments(FragmentManager aManager) {
        List<Fragment> lFragments = aManager.getFragments();
        if (lFragments == null) {
            return;
        }
        FragmentTransaction lTransaction = aManager.beginTransaction();
        for (Fragment lFragment : lFragments) {
            if (lFragment != null) {
                lTransaction.remove(lFragment);
            }
        }
        lTransaction.commitAllowingStateLoss();
    }
}
