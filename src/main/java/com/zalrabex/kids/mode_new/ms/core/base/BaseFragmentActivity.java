/*
 * Base activity that, on each child resume and pause, reports the event to StaticsProxy and then
 * starts or pauses ES through EyeProUtils. Subclasses can override startES or stopES to change
 * that behavior. When the flow reports an error, it calls both MusicUtils service switches with
 * false before the parent's error handling runs.
 */
package com.zalrabex.kids.mode_new.ms.core.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zalrabex.baseframe.ui.frame.FrameAppCompatActivity;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;

public abstract class BaseFragmentActivity extends FrameAppCompatActivity {
    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void onChildrenResume() {
        // Reporting to statistics comes before startES, so the report happens even if a subclass
        // overrides startES to do nothing.
        StaticsProxy.onResume(this);
        startES();
    }

    protected void startES() {
        EyeProUtils.getEpu().startOrPsueES(true);
    }

    @Override
    protected void onChildrenPause() {
        StaticsProxy.onPause(this);
        stopES();
    }

    protected void stopES() {
        EyeProUtils.getEpu().startOrPsueES(false);
    }

    @Override
    protected void flowError() {
        // Both the background music service and the sound service are switched with false before
        // super.flowError runs.
        MusicUtils.getMusicUtils().nOFBGMusicService(false);
        MusicUtils.getMusicUtils().nOFSoundService(false);
        super.flowError();
    }

    @Override
    public void respondBroadcast(Context aContext, Intent aIntent) {
        super.respondBroadcast(aContext, aIntent);
        String lActionStr = aIntent.getAction();
        if (TextUtils.isEmpty(lActionStr)) {

        }
    }
}
