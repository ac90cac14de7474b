/*
 * The feedback page of settings, where four radio buttons switch between four child fragments in
 * one container. initViews reuses the children the child FragmentManager already holds, for
 * example after state restore, and matches them by class name. It creates whichever are missing
 * and adds only the ones not yet added, showing the first and hiding the rest in one transaction.
 * A click hands the chosen child to FragmentUtils.hideAllShowFragment.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.FragmentUtils;
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.ListenFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.LookFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.PlayFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.SpeakFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置--反馈页面
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = FeedbackFragment.class.getName();
    private RadioButton feedback_play;
    private RadioButton feedback_look;
    private RadioButton feedback_speak;
    private RadioButton feedback_listen;
    /**
     * Order is play, look, speak, listen; index 0 is the child shown first.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager mFM;
    private PlayFragment playFragment;
    private LookFragment lookFragment;
    private SpeakFragment speakFragment;
    private ListenFragment listenFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        initViews(view, savedInstanceState);
        return view;
    }


    /**
     * Listeners are attached before the children exist, but clicks can only arrive once the view
     * is on screen.
     */
    protected void initViews(View view, Bundle savedInstanceState) {
        feedback_play = (RadioButton) view.findViewById(R.id.feedback_play);
        feedback_look = (RadioButton) view.findViewById(R.id.feedback_look);
        feedback_speak = (RadioButton) view.findViewById(R.id.feedback_speak);
        feedback_listen = (RadioButton) view.findViewById(R.id.feedback_listen);
        feedback_play.setOnClickListener(this);
        feedback_look.setOnClickListener(this);
        feedback_speak.setOnClickListener(this);
        feedback_listen.setOnClickListener(this);


        mFM = getChildFragmentManager();
        // Holds the restored children after recreation and may be null on a fresh start, which the
        // code checks before use.
        List<Fragment> lFragments = mFM.getFragments();
        if (lFragments != null) {
            for (Fragment lFragment : lFragments) {
                if (lFragment != null) {
                    // Matching is by exact class name, so only these four classes are picked up
                    // again.
                    String name = lFragment.getClass().getName();
                    if (name.equals(PlayFragment.class.getName())) {
                        playFragment = (PlayFragment) lFragment;
                    } else if (name.equals(LookFragment.class.getName())) {
                        lookFragment = (LookFragment) lFragment;
                    } else if (name.equals(SpeakFragment.class.getName())) {
                        speakFragment = (SpeakFragment) lFragment;
                    } else if (name.equals(ListenFragment.class.getName())) {
                        listenFragment = (ListenFragment) lFragment;
                    }
                }

            }
        }

        if (playFragment == null) {
            playFragment = new PlayFragment();
        }
        if (lookFragment == null) {
            lookFragment = new LookFragment();
        }
        if (speakFragment == null) {
            speakFragment = new SpeakFragment();
        }
        if (listenFragment == null) {
            listenFragment = new ListenFragment();
        }
        fragments.add(playFragment);
        fragments.add(lookFragment);
        fragments.add(speakFragment);
        fragments.add(listenFragment);

        FragmentTransaction lFT = mFM.beginTransaction();
        Fragment lFragment;
        for (int i = 0; i < fragments.size(); i++) {
            lFragment = fragments.get(i);
            // Children already in the manager are skipped so they are not added twice; their
            // visibility stays as it was restored.
            if (!(lFragments != null && lFragments.contains(lFragment))) {
                lFT.add(R.id.feedback_framelayout, lFragment);
                if (i == 0) {
                    lFT.show(lFragment);
                } else {
                    lFT.hide(lFragment);
                }
            }
        }
        lFT.commit();
        // setChecked does not fire the OnClickListener, so it only marks the button; which child
        // is visible comes from the transaction or the restored state.
        feedback_play.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Each button id selects its own child; any other id is ignored.
        if (i == R.id.feedback_play) {
            FragmentUtils.hideAllShowFragment(playFragment);
        } else if (i == R.id.feedback_look) {
            FragmentUtils.hideAllShowFragment(lookFragment);
        } else if (i == R.id.feedback_speak) {
            FragmentUtils.hideAllShowFragment(speakFragment);
        } else if (i == R.id.feedback_listen) {
            FragmentUtils.hideAllShowFragment(listenFragment);
        }
    }

}
