package com.zalrabex.kids.mode_new.ms.set.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;

/**
 * 设置--系统设置: the child's age, the eye-protection time (off or minutes of use before each
 * rest of the same length) and the background music and sound switch. The value of each radio
 * button is its tag.
 */
public class SystemFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = SystemFragment.class.getName();

    /** Statistics per age button, in layout order. */
    private static final Constant.StaticType[] AGE_TYPES = {Constant.StaticType.年龄设置1,
            Constant.StaticType.年龄设置2, Constant.StaticType.年龄设置3, Constant.StaticType.年龄设置4};
    /** Statistics per eye-protection button, in layout order; the first one is "off". */
    private static final Constant.StaticType[] EYE_TYPES = {Constant.StaticType.护眼设置0,
            Constant.StaticType.护眼设置1, Constant.StaticType.护眼设置2, Constant.StaticType.护眼设置3,
            Constant.StaticType.护眼设置4};

    private RadioGroup mAgeGroup;
    private RadioGroup mEyeGroup;
    private CheckBox mMusicBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_system, container, false);
        mAgeGroup = (RadioGroup) lView.findViewById(R.id.set_system_age_rg);
        mEyeGroup = (RadioGroup) lView.findViewById(R.id.set_system_eye_rg);
        mMusicBox = (CheckBox) lView.findViewById(R.id.set_system_music_cb);
        return lView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showStored();
    }

    @Override
    public void onHiddenChanged(boolean aHidden) {
        super.onHiddenChanged(aHidden);
        if (!aHidden) {
            showStored();
        }
    }

    /** Shows the stored values each time the page is shown, e.g. the eye time a login brought. */
    private void showStored() {
        initGroup(mAgeGroup, AppUseInfo.getAge());
        initGroup(mEyeGroup, AppUseInfo.getTime());
        mMusicBox.setOnCheckedChangeListener(null);
        mMusicBox.setChecked(AppUseInfo.getMusicFlag());
        mMusicBox.setOnCheckedChangeListener(this);
    }

    /**
     * Checks the button whose tag is aValue (none when no button has it) while not listening, so
     * the stored value is not written back.
     */
    private void initGroup(RadioGroup aGroup, int aValue) {
        View lButton = aGroup.findViewWithTag(String.valueOf(aValue));
        aGroup.setOnCheckedChangeListener(null);
        aGroup.check(lButton != null ? lButton.getId() : -1);
        aGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup aGroup, int aCheckedId) {
        View lButton = aGroup.findViewById(aCheckedId);
        int lIndex = aGroup.indexOfChild(lButton);
        int lValue = Integer.parseInt((String) lButton.getTag());
        if (aGroup == mAgeGroup) {
            AppUseInfo.putAge(lValue);
            HttpUtil.getUtils().equeStatistics(AGE_TYPES[lIndex]);
        } else {
            // As at start-up (BaseMainActivity.onChildrenStart): 0 switches the service off,
            // otherwise both the use and the rest time are lValue minutes.
            AppUseInfo.putTime(lValue);
            EyeProUtils.getEpu().nOFEeyService(lValue != 0);
            if (lValue != 0) {
                EyeProUtils.getEpu().setData(0, lValue, lValue);
            }
            HttpUtil.getUtils().equeStatistics(EYE_TYPES[lIndex]);
        }
    }

    /**
     * The music flag also governs the sound effects: both services are bound only while it is on.
     */
    @Override
    public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
        AppUseInfo.putMusicFlag(aIsChecked);
        MusicUtils.getMusicUtils().nOFBGMusicService(aIsChecked);
        MusicUtils.getMusicUtils().nOFSoundService(aIsChecked);
        HttpUtil.getUtils().equeStatistics(aIsChecked ? Constant.StaticType.音效设置_开 : Constant.StaticType.音效设置_关);
    }
}
