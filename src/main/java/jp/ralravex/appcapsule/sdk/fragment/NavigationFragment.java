/*
 * Keeps a stack of pages in this fragment's child FragmentManager, on top of the page routing
 * inherited from PageRouterFragment. showFragment swaps a page into a container view and can push
 * a back-stack entry while asking the host to show a back button. popBackStackIfAny and
 * clearBackStack undo entries at once, handleBackPress reports whether a back press was consumed,
 * and onStart removes the back button. The host activity must be a BaseActivity, since both
 * back-button calls cast to it.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.ralravex.appcapsule.sdk.BaseActivity;

public class NavigationFragment extends PageRouterFragment {

    public void clearBackStack() {
        int count = getChildFragmentManager().getBackStackEntryCount();

        while (count > 0) {
            getChildFragmentManager().popBackStack();
            // Executing each pop immediately keeps the count read at the start in step with the
            // real stack.
            getChildFragmentManager().executePendingTransactions();
            count--;
        }
    }

    public void showFragment(Fragment fragment, int id, String pageId, boolean willStack) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (willStack) {
            fragmentTransaction.addToBackStack(null);
            ((BaseActivity) getActivity()).addBackButton();
        }
        // A non-empty pageId becomes the fragment's tag so it can be found by that id later; a
        // null or blank id adds the page untagged.
        if (pageId != null && !pageId.equals("")) {
            fragmentTransaction.replace(id, fragment, pageId);
        } else {
            fragmentTransaction.replace(id, fragment);
        }
        fragmentTransaction.commit();
        // Runs the commit right away, so the new page is attached before this method returns.
        fragmentManager.executePendingTransactions();
    }

    public boolean handleBackPress() {
        return popBackStackIfAny();
    }

    public boolean popBackStackIfAny() {
        boolean flag;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            getChildFragmentManager().executePendingTransactions();
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseActivity) getActivity()).removeBackButton();
    }
}
