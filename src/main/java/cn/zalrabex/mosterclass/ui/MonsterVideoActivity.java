/*
 * Plays one video whose url and item ids come from the launching intent, and when it ends, offers
 * a subscribe dialog that leads to the store page. Any dismissal of that dialog finishes the
 * activity. finish reports the item ids and the played time to analytics when isNextFlow allows
 * it.
 */
package cn.zalrabex.mosterclass.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.zalrabex.baseframe.ui.view.TiRoundImageView;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;
import cn.zalrabex.ui.ex.view.CommonVideoPlayer;

import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;
import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.widget.CustomDialog;

import java.util.HashMap;

public class MonsterVideoActivity extends BaseFragmentActivity implements CommonVideoPlayer.OnVideoPlayComplete, DialogInterface.OnDismissListener, View.OnClickListener {
    // 用于网络播放的视频控件
    private CommonVideoPlayer jzVideoPlayer;

    private CustomDialog dialog;

    private String mCategoryId, mTargetType, mTargetId, mLangId;
    private String videoUrl;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_monstervideo;
    }

    @Override
    protected void initChildrenView() {
        mCategoryId = getIntent().getStringExtra("CategoryId");
        mTargetType = getIntent().getStringExtra("TargetType");
        mTargetId = getIntent().getStringExtra("TargetId");
        mLangId = getIntent().getStringExtra("ItemLangId");

        videoUrl = getIntent().getStringExtra("videoUrl");
        // With no url, a message is shown and the screen closes before any player setup happens.
        if (TextUtils.isEmpty(videoUrl)) {
            InfoUtil.show("视频地址不存在，无法加载~");
            stopFlow();
            finish();
        } else {
            jzVideoPlayer = (CommonVideoPlayer) findViewById(R.id.monster_jcvideo_view);
            // This is a static field, so the value also applies to every other JZVideoPlayer.
            JZVideoPlayer.NORMAL_ORIENTATION = 0;
            jzVideoPlayer.batteryLevel.setVisibility(View.GONE);//隐藏电量
            jzVideoPlayer.fullscreenButton.setVisibility(View.GONE);//隐藏全屏按钮
            jzVideoPlayer.setUp(videoUrl, 2, "");

            jzVideoPlayer.setOnVideoPlayComplete(this);//视频播放完成监听

            String imgUrl = getIntent().getStringExtra("imgUrl");
            // The round thumbnail is only set when the view is a TiRoundImageView and a url was
            // passed; otherwise the thumbnail view is left as it is.
            if (jzVideoPlayer.thumbImageView instanceof TiRoundImageView && !TextUtils.isEmpty(imgUrl)) {
                ((TiRoundImageView) jzVideoPlayer.thumbImageView).setAddScale(0.08F);
                ImageUtils.showImgUrlRound(imgUrl, jzVideoPlayer.thumbImageView, 0);
            }
            jzVideoPlayer.backButton.setOnClickListener(this);
        }
    }

    @Override
    protected void initEvent() {

    }


    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        // Every player is stopped and released whenever this screen pauses.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void Complete() {
        // With no category, target type or target id, the video simply closes; if any one of them
        // is present, the subscribe dialog is offered.
        if (TextUtils.isEmpty(mCategoryId) && TextUtils.isEmpty(mTargetType) && TextUtils.isEmpty(mTargetId)) {
            finish();
        } else {
            ShowPayTypeDialog();
        }
    }

    private void ShowPayTypeDialog() {
        dialog = new CustomDialog.Builder(this)
                .cancelTouchout(false)
                .view(R.layout.dialog_subscribe)
                .style(R.style.customDialog)
                .addViewOnclick(R.id.subscribe_btn_ok, this)
                .addViewOnclick(R.id.subscribe_btn_back, this)
                .addAnim(R.id.subscribe_btn_ok)
                .addAnim(R.id.subscribe_btn_back)
                .build();

        // Closing the dialog in any way reaches onDismiss, which finishes this activity.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    private void toShop() {
        // Offline, only a notice is shown and the dialog stays open.
        if (NetUtil.isNetworkNotConnected()) {
            InfoUtil.showNoNet();
        } else {
            // The store page opens only when API.API2 is set. The dialog is dismissed either way,
            // which then finishes this activity through onDismiss.
            if (!TextUtils.isEmpty(API.API2)) {
                Intent lIntent = new Intent(MonsterVideoActivity.this, H5StoreActivity.class);
                lIntent.putExtra("CategoryId", mCategoryId);
                lIntent.putExtra("TargetType", mTargetType);
                lIntent.putExtra("TargetId", mTargetId);
                lIntent.putExtra("ItemLangId", mLangId);
                lIntent.putExtra("IsCourse", "1");
                startActivity(lIntent);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data) {
        super.onChildrenActivityResult(requestCode, resultCode, data);
        // A result code of 100 from a started screen retries going to the store.
        if (resultCode == 100) {
            toShop();
        }
    }

    @Override
    public void onClick(View view) {
        // The back button is matched by identity first; the two dialog buttons are then told apart
        // by id.
        if (jzVideoPlayer != null && jzVideoPlayer.backButton == view) {
            // Drops the saved play position for this url, so a later play starts from the
            // beginning.
            JZVideoPlayer.clearSavedProgress(this, videoUrl);
            finish();
        } else {
            int i = view.getId();
            if (i == R.id.subscribe_btn_ok) {//前往订阅
                toShop();
            } else if (i == R.id.subscribe_btn_back) {//返回
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Cleared first so that finish does not dismiss the dialog again. When the dismissal was
        // started by finish, isFinishing is already true and finish is not entered twice.
        dialog = null;
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (isNextFlow()) {
            HashMap<String, String> lDataMap = new HashMap<String, String>();
            // Empty ids are left out of the map rather than sent as empty values.
            if (!TextUtils.isEmpty(mCategoryId)) {
                lDataMap.put("category_id", mCategoryId);
            }
            if (!TextUtils.isEmpty(mTargetType)) {
                lDataMap.put("target_type", mTargetType);
            }
            if (!TextUtils.isEmpty(mTargetId)) {
                lDataMap.put("target_id", mTargetId);
            }

            // The played value is divided by 1000 with integer division; for example, 12500 is
            // sent as "12".
            lDataMap.put("duration", "" + jzVideoPlayer.getPalyedValidTime() / 1000L);

            StaticsProxy.setPageParamsForSino(lDataMap);
        }
    }
}
