package com.zalrabex.kids.mode_new.ms.set.fragment;

import cn.zalrabex.basemonsterclass.R;

/**
 * 设置--关于: the help page's layout with the about text.
 */
public class AboutFragment extends HelpFragment {

    @Override
    protected int getTextRes() {
        return R.string.set_about_text;
    }
}
