package com.zalrabex.kids.mode_new.ms.set.fragment.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page fragment: inflates its layout, hands the views to initViews, and refreshes its data
 * whenever it becomes visible (resumed while shown, or shown again after being hidden).
 */
public abstract class BaseFragment extends Fragment {

    /** Layout of the page. */
    protected abstract int getContentViewLayoutID();

    /** Finds and sets up the views; runs once per created view. */
    protected abstract void initViews(View view, Bundle savedInstanceState);

    /** Brings the shown data up to date; runs each time the page becomes visible. */
    protected abstract void refreshData();

    /** Lets go of data while the page is hidden. */
    protected abstract void clearData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(getContentViewLayoutID(), container, false);
        initViews(lView, savedInstanceState);
        return lView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before onCreateView there are no views to refresh or clear.
        if (getView() == null) {
            return;
        }
        if (hidden) {
            clearData();
        } else {
            refreshData();
        }
    }

    /** Opens the activity without extras. */
    protected void intent2Activity(Class<? extends Activity> aClass) {
        startActivity(new Intent(getActivity(), aClass));
    }
}
