/*
 * Inflates a shared text layout and fills its one TextView with the string resource from
 * getTextRes, so a subclass such as AboutFragment reuses the whole page by overriding only that
 * method.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;

/**
 * 设置--帮助: a scrollable page of help text.
 */
public class HelpFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager adds it to the container
        // itself.
        View lView = inflater.inflate(R.layout.fragment_set_text, container, false);
        ((TextView) lView.findViewById(R.id.set_text_tv)).setText(getTextRes());
        return lView;
    }

    /**
     * The string shown on the page.
     */
    protected int getTextRes() {
        return R.string.set_help_text;
    }
}
