/*
 * Shows a home screen with five entry views: look, music, play, book and the course list.
 * onCreateView builds them, sends every click to this fragment's onClick and applies the stored
 * visibility of the play entry. onClick picks a to* method by view id. Each of those asks a
 * BaseMainActivity host (checkToShop) whether to go on. If it may, it sets the shared category id,
 * plays a sound, starts the child activity named by the app's config adapter and records
 * statistics events. The course entry instead opens ExcellentCourseActivity, unless the host
 * handles it itself.
 */
package cn.zalrabex.mosterclass.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.BaseMainActivity;
import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

public class BaseMainHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * These entry views are assigned only in onCreateView and stay null before it; subclasses can
     * reach them because they are protected.
     */
    protected View mSyllabusView;
    protected View mLookView;
    protected View mMusicView;
    protected View mPlayView;
    protected View mBookView;

    /**
     * play入口是否显示
     */
    protected int mPlayViewShowState = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View lView = inflater.inflate(R.layout.fragment_main_home_base, container, false);
        mLookView = lView.findViewById(R.id.main_fragment_home_menu_look_iv);
        mMusicView = lView.findViewById(R.id.main_fragment_home_menu_music_iv);
        mPlayView = lView.findViewById(R.id.main_fragment_home_menu_play_iv);
        mBookView = lView.findViewById(R.id.main_fragment_home_menu_book_iv);
        mSyllabusView = lView.findViewById(R.id.main_fragment_home_syllabus_rl);
        mLookView.setOnClickListener(this);
        mMusicView.setOnClickListener(this);
        mPlayView.setOnClickListener(this);
        mBookView.setOnClickListener(this);
        mSyllabusView.setOnClickListener(this);

        AppUtils.setBtnAnmi(mLookView);
        AppUtils.setBtnAnmi(mMusicView);
        AppUtils.setBtnAnmi(mPlayView);
        AppUtils.setBtnAnmi(mBookView);
        AppUtils.setBtnAnmi(mSyllabusView);
        // Applies a state that may have been set through changePlayView before the views existed.
        changePlayView(mPlayViewShowState);

        return lView;
    }

    /**
     * The state is stored even while mPlayView is still null, before onCreateView, which applies
     * it. Only 0 hides the play entry; any other value shows it.
     */
    public void changePlayView(int aShowState) {
        mPlayViewShowState = aShowState;
        if (mPlayView != null) {
            if (mPlayViewShowState == 0) {
                mPlayView.setVisibility(View.GONE);
            } else {
                mPlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The play entry needs a BaseMainActivity host; with any other host, or none, nothing happens.
     * A false checkToShop stops here. A true executePlay means the host handled play itself, so
     * nothing is launched from this fragment.
     */
    protected void toPlay() {
        Activity parent = getActivity();
        if (parent != null) {
            if (parent instanceof BaseMainActivity) {
                BaseMainActivity realBaseMainActivity = (BaseMainActivity) getActivity();
                if (realBaseMainActivity.checkToShop()) {
                    if (!realBaseMainActivity.executePlay()) {
                        Intent lIntent = new Intent(getActivity(), App.getInstance().getConfigAdapter().getChildActivity());
                        MusicUtils.getMusicUtils().playSound(R.raw.objective_score);
                        // The shared category id is set before startActivity, so it is already in
                        // place when the launched activity starts.
                        StaticObj.setCategory_id("49");
                        startActivity(lIntent);
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起玩);

                        StaticsProxy.onEventForGoogle("主页二屏", "一起玩");
                        StaticsProxy.onEventForSinoAndUmeng("02_03");
                    }
                }
            }
        }
    }

    /**
     * Unlike toPlay, a host that is not a BaseMainActivity skips the check and launches directly.
     * Only a BaseMainActivity whose checkToShop returns false can stop it.
     */
    protected void toBook() {
        if (getActivity() instanceof BaseMainActivity) {
            if (!((BaseMainActivity) getActivity()).checkToShop()) {
                return;
            }
        }
        Intent lIntent = new Intent(getActivity(), App.getInstance().getConfigAdapter().getChildActivity());
        MusicUtils.getMusicUtils().playSound(R.raw.objective_digging);
        StaticObj.setCategory_id("62");
        startActivity(lIntent);
        HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事);

        StaticsProxy.onEventForGoogle("主页二屏", "讲故事");
        StaticsProxy.onEventForSinoAndUmeng("02_02");
    }

    /**
     * Same flow as toBook. It differs only in the sound, the category id "50" and the event
     * labels.
     */
    protected void toLook() {
        if (getActivity() instanceof BaseMainActivity) {
            if (!((BaseMainActivity) getActivity()).checkToShop()) {
                return;
            }
        }
        Intent lIntent = new Intent(getActivity(), App.getInstance().getConfigAdapter().getChildActivity());
        MusicUtils.getMusicUtils().playSound(R.raw.menu_refill1);
        StaticObj.setCategory_id("50");
        startActivity(lIntent);
        HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看);
        StaticsProxy.onEventForGoogle("主页二屏", "一起看");
        StaticsProxy.onEventForSinoAndUmeng("02_04");
    }

    /**
     * Same flow as toBook, with its own sound, category id "51" and event labels.
     */
    protected void toMusic() {
        if (getActivity() instanceof BaseMainActivity) {
            if (!((BaseMainActivity) getActivity()).checkToShop()) {
                return;
            }
        }
        Intent lIntent = new Intent(getActivity(), App.getInstance().getConfigAdapter().getChildActivity());
        MusicUtils.getMusicUtils().playSound(R.raw.objective_item);
        StaticObj.setCategory_id("51");
        startActivity(lIntent);
        HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起听);
        StaticsProxy.onEventForGoogle("主页二屏", "一起听");
        StaticsProxy.onEventForSinoAndUmeng("02_05");
    }

    /**
     * A BaseMainActivity host can stop this in two ways: checkToShop returns false, or
     * toMySyllabus returns true because the host opened the courses itself. Otherwise
     * ExcellentCourseActivity is started from here.
     */
    private void toSyllabus() {
        if (getActivity() instanceof BaseMainActivity) {
            if (!((BaseMainActivity) getActivity()).checkToShop()) {
                return;
            }
            if (((BaseMainActivity) getActivity()).toMySyllabus()) return;
        }
        startActivity(new Intent(getContext(), ExcellentCourseActivity.class));
        StaticsProxy.onEventForGoogle("主页二屏", "我的课程");
        StaticsProxy.onEventForSinoAndUmeng("02_01");
    }

    @Override
    public void onClick(View v) {

        // A view id that matches no branch is ignored.
        int id = v.getId();
        if (id == R.id.main_fragment_home_menu_play_iv) {//游戏
            toPlay();
        } else if (id == R.id.main_fragment_home_menu_book_iv) {//绘本
            toBook();
        } else if (id == R.id.main_fragment_home_menu_look_iv) {//动画
            toLook();
        } else if (id == R.id.main_fragment_home_menu_music_iv) {//音乐
            toMusic();
        } else if (id == R.id.main_fragment_home_syllabus_rl) {//我的课程
            toSyllabus();
        }
    }
}
