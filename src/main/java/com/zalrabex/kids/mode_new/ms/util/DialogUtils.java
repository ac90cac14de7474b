/*
 * Builds the app's pop-up dialogs: a multiplication puzzle that must be solved to unlock, a
 * full-screen progress dialog, yes/no and update prompts, and an info dialog for the current card.
 * The puzzle is the only instance-based part. upNum fills the firstNum, secondNum and answer
 * fields, and the puzzle's click and text listeners read them, so two puzzles shown from one
 * instance would share them. The progress and info dialogs live in static fields, so a second show
 * call reuses or replaces the open one, and the matching dismiss or clear call releases it. The
 * other dialogs report the user's choice through the listener interfaces declared here.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.widget.BelowDialog;

import java.util.Locale;

public class DialogUtils {
    public static final String TAG = DialogUtils.class.getName();

    /**
     * 解锁窗口执行完任务的接口
     */
    public interface UnLockFinish {
        /**
         * Called right after the unlock dialog has been dismissed on a fully correct answer.
         */
        void onULFinish();
    }

    /**
     * 介绍窗口是否显示开始按钮
     */
    private static boolean showStartListenBtn = true;

    /**
     * Static, so it affects every info dialog shown afterwards until it is changed again.
     * showDesDialog reads it when building the book layout and hides the start button when it is
     * false.
     */
    public static void setShowStartListenBtn(boolean showStartListenBtn) {
        DialogUtils.showStartListenBtn = showStartListenBtn;
    }

    /**
     * 介绍窗口点击开始按钮的时候的监听回调
     */
    public interface BtnStartListener {
        /**
         * Invoked from the start button of the book-info layout, before that dialog is dismissed.
         */
        void onDoSome();
    }

    /**
     * Only one progress dialog is tracked. showProgressDialog replaces it once it is no longer
     * showing, and dismissProgressDialog nulls it after closing it.
     */
    private static Dialog progressDialog;//全局进度条窗口

    //---------------------------------------------------------------------------------------------
    private int firstNum;//随机生成的第一个数
    private int secondNum;//生成的第二个数字
    private String answer;//答案
    /**
     * Shared by all ten digit buttons: the click listener sets it and then appends it to the
     * answer text.
     */
    private int digit;//当前点击的按钮数字

    /**
     * Math.random() * 9 truncates to 0..8, so firstNum is 10..18, and secondNum is 2..8. The
     * product is 20..144, so answer has two or three characters; for example, 12 x 7 gives "84".
     */
    public void upNum() {
        firstNum = (int) (Math.random() * 9) + 10;
        secondNum = (int) (Math.random() * 7) + 2;
        answer = (firstNum * secondNum) + "";
    }

    /**
     * 显示解锁窗口
     *
     * @param context     上下文
     * @param ulf         解锁的监听器
     */
    public BelowDialog showULDialog(Context context, final UnLockFinish ulf) {
        return showULDialog(context, ulf, null);
    }
    /**
     * 显示解锁窗口
     *
     * @param context     上下文
     * @param ulf         解锁的监听器
     * @param aDismissListener 取消监听
     */
    public BelowDialog showULDialog(Context context, final UnLockFinish ulf, DialogInterface.OnDismissListener aDismissListener) {
        // Fresh numbers for every dialog. The listeners below read the fields, so a later upNum
        // (after a wrong digit) changes what they check against.
        upNum();
        // Shake effect: slides the box 5 px left and back, 50 ms per pass, reversing on each of 5
        // repeats. It is played only on a wrong digit.
        final TranslateAnimation animation = new TranslateAnimation(0, -5, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(50);
        animation.setRepeatCount(5); //重复5次
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        final BelowDialog bd = new BelowDialog(context);
        if(aDismissListener != null){
            bd.setOnDismissListener(aDismissListener);
        }
        // The views below can only be looked up after setContentView, because they come from the
        // dialog_unlock layout.
        bd.setContentView(R.layout.dialog_unlock);
        final View layout1 = bd.findViewById(R.id.ll_box);
        final TextView tv_prodom = (TextView) bd.findViewById(R.id.tv_prodom);
        final TextView tv_daan = (TextView) bd.findViewById(R.id.tv_daan);
        tv_prodom.setText(firstNum + "  x  " + secondNum + "  = ");
        ImageView ivb0 = (ImageView) bd.findViewById(R.id.ivb0);
        ImageView ivb1 = (ImageView) bd.findViewById(R.id.ivb1);
        ImageView ivb2 = (ImageView) bd.findViewById(R.id.ivb2);
        ImageView ivb3 = (ImageView) bd.findViewById(R.id.ivb3);
        ImageView ivb4 = (ImageView) bd.findViewById(R.id.ivb4);
        ImageView ivb5 = (ImageView) bd.findViewById(R.id.ivb5);
        ImageView ivb6 = (ImageView) bd.findViewById(R.id.ivb6);
        ImageView ivb7 = (ImageView) bd.findViewById(R.id.ivb7);
        ImageView ivb8 = (ImageView) bd.findViewById(R.id.ivb8);
        ImageView ivb9 = (ImageView) bd.findViewById(R.id.ivb9);
        // Only the ten digit images get this listener, so one branch always sets digit before it
        // is appended. Appending fires the text watcher below.
        OnClickListener voc = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.ivb0) {
                    digit = 0;
                } else if (id == R.id.ivb1) {
                    digit = 1;
                } else if (id == R.id.ivb2) {
                    digit = 2;
                } else if (id == R.id.ivb3) {
                    digit = 3;
                } else if (id == R.id.ivb4) {
                    digit = 4;
                } else if (id == R.id.ivb5) {
                    digit = 5;
                } else if (id == R.id.ivb6) {
                    digit = 6;
                } else if (id == R.id.ivb7) {
                    digit = 7;
                } else if (id == R.id.ivb8) {
                    digit = 8;
                } else if (id == R.id.ivb9) {
                    digit = 9;
                }

                tv_daan.setText(tv_daan.getText().toString() + digit);
            }
        };

        tv_daan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (str.length() != 0) {
                    // Each click adds exactly one character, so only the newest one needs
                    // checking; earlier ones were checked as they were typed. Example with answer
                    // "84": typing 8 matches index 0 and waits; typing 4 matches index 1, the
                    // whole string equals 84, and the dialog closes.
                    int dex = str.length() - 1;
                    char in = str.charAt(dex);
                    char inAB = answer.charAt(dex);
                    if (in != inAB) {
                        //如果字符错误的时候才震动抖屏
                        layout1.startAnimation(animation);
                        // A wrong digit starts over with a new problem. Clearing the text
                        // re-enters this watcher with an empty string, which the length check
                        // above ignores.
                        upNum();
                        tv_prodom.setText(firstNum + "  x  " + secondNum + "  = ");
                        tv_daan.setText("");
                    } else if (str.equals(firstNum * secondNum + "")) {
                        bd.dismiss();
                        ulf.onULFinish();
                    }
                }
            }
        });
        ivb0.setOnClickListener(voc);
        ivb1.setOnClickListener(voc);
        ivb2.setOnClickListener(voc);
        ivb3.setOnClickListener(voc);
        ivb4.setOnClickListener(voc);
        ivb5.setOnClickListener(voc);
        ivb6.setOnClickListener(voc);
        ivb7.setOnClickListener(voc);
        ivb8.setOnClickListener(voc);
        ivb9.setOnClickListener(voc);
        // Returned already shown, so the caller can dismiss it or attach more listeners.
        bd.show();
        return bd;
    }

    /**
     * 进度条窗口(已有窗口显示时不再重复创建)
     *
     * @param context Context
     * @param str     窗口显示的文本
     */
    public static void showProgressDialog(final Context context, String str) {
        // If a progress dialog is already showing, nothing happens and str is not applied to it.
        // Otherwise a new one is built, replacing any hidden one still left in the field.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new Dialog(context, R.style.customDialog);
            progressDialog.setContentView(R.layout.dialog_progress_layout);
            progressDialog.setCancelable(true);
            TextView tv = (TextView) progressDialog.findViewById(R.id.tv_str);
            tv.setText(str);
            // Stretches the window to fill the screen in both directions.
            WindowManager.LayoutParams lp = progressDialog.getWindow()
                    .getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
            progressDialog.getWindow().setAttributes(lp);
            progressDialog.show();
        }
    }

    /**
     * 关闭进度条窗口
     */
    public static boolean dismissProgressDialog() {
        // Returns true only when a showing dialog was closed. A null or already hidden dialog
        // gives false, and an exception from dismiss is logged and also gives false.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return false;
    }
    /**
     * In both dialogs that use it, each callback runs before the dialog that fired it is
     * dismissed.
     */
    public interface YeOrOnListener {
        void onOk();
        void onNo();
    }

    /**
     * Passes a null parent window to the full overload.
     */
    public static void YesOrNoDialog(Context aContext, int aTextId, final YeOrOnListener yl) {
        YesOrNoDialog(aContext, null, aTextId, yl);
    }

    /**
     * 弹出确认/取消的提示窗口
     * @param aTextId 提示信息的字符串资源id
     */
    public static void YesOrNoDialog(Context aContext, Window aParentWin, int aTextId, final YeOrOnListener yl) {
        final BelowDialog bd = new BelowDialog(aContext, aParentWin);
        bd.setContentView(R.layout.dialog_yes_no);
        TextView iv = (TextView) bd.findViewById(R.id.iv_title);
        // aTextId is a string resource id, passed to setText(int).
        iv.setText(aTextId);
        TextView iv_ok = (TextView) bd.findViewById(R.id.iv_ok);
        TextView iv_no = (TextView) bd.findViewById(R.id.iv_no);
        // For both buttons, the listener is told first and the dialog is closed afterwards.
        iv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yl.onOk();
                bd.dismiss();
            }
        });

        iv_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yl.onNo();
                bd.dismiss();
            }
        });
        AppUtils.setBtnAnmi(iv_ok);
        AppUtils.setBtnAnmi(iv_no);
        bd.show();
    }

    /**
     * Uses the same yes/no layout, but with a plain message string. When aIsForce is true, the
     * back key and outside taps cannot close it and the No button is hidden, so Ok is the only way
     * out. Otherwise it behaves like YesOrNoDialog.
     */
    public static void showUpdateDialog(Context aContext, String aMessage, boolean aIsForce, final YeOrOnListener yl) {
        final BelowDialog bd = new BelowDialog(aContext);
        bd.setContentView(R.layout.dialog_yes_no);
        TextView iv = (TextView) bd.findViewById(R.id.iv_title);
        iv.setText(aMessage);
        TextView ivOk = (TextView) bd.findViewById(R.id.iv_ok);
        TextView ivNo = (TextView) bd.findViewById(R.id.iv_no);
        bd.setCancelable(!aIsForce);
        if(aIsForce){
            ivNo.setVisibility(View.GONE);
        }
        ivOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yl.onOk();
                bd.dismiss();
            }
        });

        ivNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yl.onNo();
                bd.dismiss();
            }
        });
        AppUtils.setBtnAnmi(ivOk);
        AppUtils.setBtnAnmi(ivNo);
        bd.show();
    }

    /**
     * 弹出介绍窗口
     * 可根据类型显示不同的内容
     */
    private static BelowDialog mDesDialogTmp;

    public static void showDesDialog(Context context, Window aParentWin, final int id, final BtnStartListener dsl) {
        // Dismisses any info dialog still open, so at most one is kept in the static field.
        clearDesDialog();
        mDesDialogTmp = new BelowDialog(context, aParentWin);
        // Clears the field whenever this dialog closes by any path, so clearDesDialog will not
        // dismiss an old instance.
        mDesDialogTmp.addOnlyDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mDesDialogTmp = null;
            }
        });
        // Server id 0 and -1 each pick a text-only prompt; any other id shows the full book card.
        // For -1, the text depends on whether the current category id is "50".
        if (StaticObj.getCurCard().getServerId() == 0) {
            mDesDialogTmp.setContentView(R.layout.dialog_prompt);
            TextView iv = (TextView) mDesDialogTmp.findViewById(R.id.iv_text);
            iv.setText(R.string.yixiazai);
        } else if (-1 == StaticObj.getCurCard().getServerId()) {
            mDesDialogTmp.setContentView(R.layout.dialog_prompt);
            TextView iv = (TextView) mDesDialogTmp.findViewById(R.id.iv_text);
            if ("50".equals(StaticObj.getCategory_id())) {
                iv.setText(R.string.dianying);
            } else {
                iv.setText(R.string.danxingben);
            }
        } else {
            // An Arabic default locale gets its own layout variant. Both layouts must provide the
            // view ids looked up below.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                mDesDialogTmp.setContentView(R.layout.dialog_book_info_ar);
            } else {
                mDesDialogTmp.setContentView(R.layout.dialog_book_info);
            }
            Button btn_new = (Button) mDesDialogTmp.findViewById(R.id.btn_new);
            ImageView iv = (ImageView) mDesDialogTmp.findViewById(R.id.iv_img);
            TextView tv_age = (TextView) mDesDialogTmp.findViewById(R.id.tv_age);
            TextView tv_time = (TextView) mDesDialogTmp.findViewById(R.id.tv_time);
            TextView tv_context = (TextView) mDesDialogTmp.findViewById(R.id.tv_context);
            TextView tv_stye = (TextView) mDesDialogTmp.findViewById(R.id.tv_stye);
            ImageUtils.showImgUrl(StaticObj.getCurCard().getIconUrl(), iv);
            String lGetAlbumAges = StaticObj.getCurCard().getAgeRange();
            tv_age.setText(context.getString(R.string.age) + lGetAlbumAges);
            tv_time.setText(context.getString(R.string.shijian) + StaticObj.getCurCard().getDuration() + context.getString(R.string.min));
            tv_stye.setText(context.getString(R.string.fenlei) + StaticObj.getCurCard().getSubCategoryName());
            tv_context.setText(context.getString(R.string.jianjie) + StaticObj.getCurCard().getDesc());
            if (!showStartListenBtn) {
                btn_new.setVisibility(View.GONE);
            }
            // id is a string resource used as the button label. It also picks the statistics event
            // on click.
            btn_new.setText(id);
            AppUtils.setBtnAnmi(btn_new);
            btn_new.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicUtils.getMusicUtils().playSound(R.raw.menu_button_click);
                    // Only the three known labels record a statistic. Any other id still runs the
                    // callback and closes the dialog.
                    if (id == R.string.btn_kaishishouting) {
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起听_开始收听);
                    } else if (id == R.string.btn_kaishibofang) {
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看_开始播放);
                    } else if (id == R.string.btn_kaishiyuedu) {
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_开始阅读);
                    }
                    // The callback runs before the dismiss, and the dismiss listener then nulls
                    // mDesDialogTmp.
                    dsl.onDoSome();
                    mDesDialogTmp.dismiss();
                }
            });
        }
        // Any exception thrown by show is caught and ignored.
        if(mDesDialogTmp != null){
            try {
                mDesDialogTmp.show();
            }catch (Exception ex){}
        }
    }

    /**
     * Does nothing when no info dialog is held; otherwise closes it and forgets it.
     */
    public static void clearDesDialog(){
        if(mDesDialogTmp != null){
            mDesDialogTmp.dismiss();
            mDesDialogTmp = null;
        }
    }
}
