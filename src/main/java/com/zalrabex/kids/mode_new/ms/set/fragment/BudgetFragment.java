/*
 * Lets a signed-in user view and edit a permission checkbox, a coin limit and a day budget that
 * are loaded from the server and written back when the fragment is hidden or its view is
 * destroyed. When the fragment is shown, checkLoginChange either clears the views for a logged-out
 * user or fetches the data through getInfo. That callback caches the result in mConsumerProtection
 * and posts to mHandler, which fills the views. Values are typed on a keypad dialog opened by
 * showDialog, and confirming can chain into showClearDialog or showContinueDialog, with mCacheView
 * and mCacheValue holding a first value that is still waiting. submitInfo compares the views with
 * the cache and sends a request only when something differs.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.ImageUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.widget.BelowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BudgetFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag when parsing the keypad result throws.
     */
    public static final String TAG = BudgetFragment.class.getName();

    /**
     * 请求状态
     */
    private int mRequestState;
    /**
     * 提交状态
     */
    private int mSubmitState;

    /**
     * 权限选择框
     */
    private CheckBox mCheckBox;
    /**
     * 充值上限
     */
    private TextView mCoinView;
    /**
     * 每日预算
     */
    private TextView mDayView;
    /**
     * 充值上限框
     */
    private View mCoinFrame;
    /**
     * 每日预算框
     */
    private View mDayFrame;

    /**
     * Belongs to the hosting activity's layout, not this fragment's. It is shown with a blurred
     * screenshot while a keypad dialog is open, and its visibility doubles as the flag that a
     * dialog is already up.
     */
    private ImageView mBlurView;

    /**
     * 消费保护信息
     */
    private ServerDataBean.ConsumerProtectionBean mConsumerProtection;

    /**
     * Runs view updates on the main thread after the fetch callback. Zero values are shown as
     * empty text, and submitInfo turns empty text back into "0" for comparison.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mCheckBox is null after onDestroyView, so a response that arrives after the view is
            // gone is dropped. The cached bean is still kept for the next view.
            if (msg.what == 0 && mCheckBox != null) {
                mCheckBox.setChecked(mConsumerProtection.getAllow_child_buy() == 1);
                mCoinView.setText(mConsumerProtection.getPayment_sinocoin_limit() == 0 ? "" : String.valueOf(mConsumerProtection.getPayment_sinocoin_limit()));
                mDayView.setText(mConsumerProtection.getPayment_cycle_day() == 0 ? "" : String.valueOf(mConsumerProtection.getPayment_cycle_day()));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_budget, container, false);
        mCheckBox = (CheckBox) lView.findViewById(R.id.set_fragment_budget_check_bax);
        mCoinView = (TextView) lView.findViewById(R.id.set_fragment_coin_tv);
        mDayView = (TextView) lView.findViewById(R.id.set_fragment_day_tv);
        mCoinFrame = lView.findViewById(R.id.set_fragment_coin_frame);
        mDayFrame = lView.findViewById(R.id.set_fragment_day_frame);
        // Looked up through getActivity, so this view must exist in the activity's layout before
        // the fragment's view is created.
        mBlurView = (ImageView) getActivity().findViewById(R.id.set_blur_view);

        mCheckBox.setOnClickListener(this);
        mCoinFrame.setOnClickListener(this);
        mDayFrame.setOnClickListener(this);
        return lView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment refreshes or fetches the data, and hiding it pushes any edits;
        // onDestroyView covers the case where the view goes away without a hide.
        if (!hidden) {
            checkLoginChange();
        } else {
            submitInfo();
        }
    }

    /**
     * 检查登陆状态发生改变
     */
    public void checkLoginChange() {

        // Does nothing before onCreateView or after onDestroyView. When logged in with data
        // already cached, the views keep their current values and no request is made.
        if (mCheckBox != null) {
            if (UserManager.getInstance().getUserInfo() == null) {
                mCheckBox.setChecked(false);
                mCoinView.setText("");
                mDayView.setText("");
                // Dropping the cache makes submitInfo skip and forces a fresh fetch after the next
                // login.
                mConsumerProtection = null;
            } else if (mConsumerProtection == null) {
                getInfo();
            }
        }
    }

    /**
     * 获取信息
     */
    private void getInfo() {
        // mRequestState is 1 while a fetch is in flight, so repeated calls from onHiddenChanged or
        // showDialog do not start duplicate requests. Both callbacks reset it to 0.
        if (mRequestState == 1) {
            return;
        }
        mRequestState = 1;

        ServerManagerPlus actionIndexPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean bean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    bean = (ServerDataBean) aIServerDataBean;
                }
                if (bean != null && bean.getConsumer_protection() != null) {
                    mConsumerProtection = bean.getConsumer_protection();
                    UserManager.UserInfo lUserInfo = UserManager.getInstance().getUserInfo();
                    // Keeps the user record's permission flag in line with the server value,
                    // saving it only when the two differ.
                    if (lUserInfo != null && lUserInfo.getAllow_child_buy() != mConsumerProtection.getAllow_child_buy()) {
                        lUserInfo.setAllow_child_buy(mConsumerProtection.getAllow_child_buy());
                        UserManager.getInstance().setUserInfo(lUserInfo);
                    }
                    mHandler.sendEmptyMessage(0);
                }
                // Reset even when the response had no usable bean, so a later call can retry.
                mRequestState = 0;
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                mRequestState = 0;
            }
        });
        actionIndexPlus.request(15, null);
    }

    /**
     * 提交信息
     */
    private void submitInfo() {
        // Skips when a submit is already running, when nothing was ever loaded (so there is
        // nothing to compare against), or when the views are gone.
        if (mSubmitState == 1 || mConsumerProtection == null || mCheckBox == null) {
            return;
        }

        int lCheckState = 0;
        if (mCheckBox.isChecked()) {
            lCheckState = 1;
        }
        // The user record takes the checkbox state right away, before the comparison and request
        // below, so it reflects the checkbox even if the request later fails.
        UserManager.UserInfo lUserInfo = UserManager.getInstance().getUserInfo();
        if (lUserInfo != null && lUserInfo.getAllow_child_buy() != lCheckState) {
            lUserInfo.setAllow_child_buy(lCheckState);
            UserManager.getInstance().setUserInfo(lUserInfo);
        }

        // Empty text becomes "0" so it can match the cached int as a string. For example, a cached
        // limit of 0 with an empty coin view gives "0" equals "0", so that field counts as
        // unchanged.
        String lCoinValue = mCoinView.getText().length() == 0 ? "0" : mCoinView.getText().toString();
        String lDayText = mDayView.getText().length() == 0 ? "0" : mDayView.getText().toString();

        // When all three values match the cache, no request is sent.
        if (lCheckState == mConsumerProtection.getAllow_child_buy()
                && TextUtils.equals(lCoinValue, String.valueOf(mConsumerProtection.getPayment_sinocoin_limit()))
                && TextUtils.equals(lDayText, String.valueOf(mConsumerProtection.getPayment_cycle_day()))) {
            return;
        }

        mSubmitState = 1;
        Map<String, String> lParams = new HashMap<>();
        lParams.put(ServerManagerConfig.DATA_PARAMS[17], String.valueOf(lCheckState));
        lParams.put(ServerManagerConfig.DATA_PARAMS[18], lDayText);
        lParams.put(ServerManagerConfig.DATA_PARAMS[19], lCoinValue);

        // Captured as finals so the callback stores exactly the values that were sent, even if the
        // views change or are destroyed before the reply.
        final int lCheckStateValue = lCheckState;
        final String lDayValue = lDayText;
        final String lCoinValueCopy = lCoinValue;
        final ServerDataBean.ConsumerProtectionBean lConsumerProtection = mConsumerProtection;
        ServerManagerPlus actionIndexPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                // The cached data only changes on success, so a failed submit is retried by the
                // next hide or destroy. The data the submit started from is updated, even when a
                // logout has cleared the cache since.
                lConsumerProtection.setAllow_child_buy(lCheckStateValue);
                // The texts come from the keypad, which only appends digits, so they parse as
                // integers.
                lConsumerProtection.setPayment_cycle_day(Integer.valueOf(lDayValue));
                lConsumerProtection.setPayment_sinocoin_limit(Integer.valueOf(lCoinValueCopy));
                mSubmitState = 0;
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                mSubmitState = 0;
            }
        });
        actionIndexPlus.request(16, lParams);
    }


    @Override
    public void onClick(View v) {
        // Both fields need a logged-in user and a checked permission box before the keypad opens.
        // Otherwise a message explains why nothing happens.
        int i = v.getId();
        if (i == R.id.set_fragment_coin_frame) {//充值上限
            if (UserManager.getInstance().getUserInfo() == null) {
                InfoUtil.show(R.string.xiandenglu);
                return;
            }
            if (mCheckBox.isChecked()) {
                showDialog(mCoinView);
            } else {
                InfoUtil.show(R.string.set_budget_modify_before_allow);
            }
        } else if (i == R.id.set_fragment_day_frame) {//每日预算
            if (UserManager.getInstance().getUserInfo() == null) {
                InfoUtil.show(R.string.xiandenglu);
                return;
            }
            if (mCheckBox.isChecked()) {
                showDialog(mDayView);
            } else {
                InfoUtil.show(R.string.set_budget_modify_before_allow);
            }
        } else if (i == R.id.set_fragment_budget_check_bax) {//复选框
            // The box has already toggled when this runs. Checking it while logged out is undone
            // at once, while unchecking it is allowed.
            if (UserManager.getInstance().getUserInfo() == null && mCheckBox.isChecked()) {
                mCheckBox.setChecked(false);
                InfoUtil.show(R.string.xiandenglu);
                return;
            }
            //无网络
            if (NetUtil.isNetworkNotConnected()) {
                InfoUtil.showNoNet();
                mCheckBox.setChecked(!mCheckBox.isChecked());

            }
        }
    }

    @Override
    public void onDestroyView() {
        // Must run before the views are nulled, because submitInfo reads the checkbox and both
        // texts.
        submitInfo();

        // With these nulled, mHandler, checkLoginChange and submitInfo all skip their view work
        // until the next onCreateView.
        mCheckBox = null;
        mCoinView = null;
        mDayView = null;
        mCoinFrame = null;
        mDayFrame = null;
        super.onDestroyView();
    }

    /**
     * 显示对话框
     */
    public void showDialog(final TextView aBaseView) {
        showDialog(aBaseView, false);
    }

    /**
     * 显示对话框
     */
    public void showDialog(final TextView aBaseView, final boolean aContinueCache) {
        //无网络
        if (NetUtil.isNetworkNotConnected()) {
            InfoUtil.showNoNet();
            return;
        }
        // The coin limit is capped at the loaded balance and edits are saved against the loaded
        // data, so until it is loaded the keypad does not open and the data is fetched again.
        if (mConsumerProtection == null) {
            InfoUtil.showRetry();
            getInfo();
            return;
        }

        // When a dialog is already open the blur view is visible, and the call does nothing, which
        // keeps a double tap from stacking two keypads.
        if (mBlurView.getVisibility() != View.VISIBLE) {
            mBlurView.setVisibility(View.VISIBLE);
            Bitmap lBlurBitmap = ImageUtil.blur(ImageUtil.screenShot(getActivity().getWindow()), 8f, true, 0.2f);
            mBlurView.setImageBitmap(lBlurBitmap);

            final BelowDialog lDialog = new BelowDialog(getContext());
            lDialog.setContentView(R.layout.dialog_inputnum_layout);

            TextView lTitleView = (TextView) lDialog.findViewById(R.id.dialog_input_num_layout_title_tv);
            lTitleView.setText(aBaseView == mCoinView ? R.string.set_budget_coin_unit : R.string.set_budget_day_unit);

            final TextView lResultView = (TextView) lDialog.findViewById(R.id.dialog_input_num_layout_result_tv);
            final View lClearView = lDialog.findViewById(R.id.dialog_input_num_layout_result_clear_iv);
            final View lOKView = lDialog.findViewById(R.id.dialog_input_num_layout_ok_tv);
            final View lCancelView = lDialog.findViewById(R.id.dialog_input_num_layout_cancel_tv);
            // A field showing "0" or nothing starts the keypad empty.
            String lBaseNum = aBaseView.getText().toString();
            if (TextUtils.isEmpty(lBaseNum) || TextUtils.equals(lBaseNum, "0")) {
                lBaseNum = "";
            }
            lResultView.setText(lBaseNum);


            int[] lItemIDs = new int[]{R.id.dialog_input_num_layout_item_0, R.id.dialog_input_num_layout_item_1,
                    R.id.dialog_input_num_layout_item_2, R.id.dialog_input_num_layout_item_3,
                    R.id.dialog_input_num_layout_item_4, R.id.dialog_input_num_layout_item_5,
                    R.id.dialog_input_num_layout_item_6, R.id.dialog_input_num_layout_item_7,
                    R.id.dialog_input_num_layout_item_8, R.id.dialog_input_num_layout_item_9};

            final List<View> lItemViewList = new ArrayList<>();
            View.OnClickListener lItemViewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = v.getId();
                    if (i == R.id.dialog_input_num_layout_result_clear_iv) {//清除
                        lResultView.setText("");
                    } else if (i == R.id.dialog_input_num_layout_ok_tv) {//确定
                        String lNewValueStr = lResultView.getText().toString();
                        try {
                            // Empty input confirms as 0. A value over the balance is cut down to
                            // it: with a balance of 50, entering 120 stores 50 and shows a
                            // message.
                            int lNewValueInt = TextUtils.isEmpty(lNewValueStr) ? 0 : Integer.parseInt(lNewValueStr);

                            if (aBaseView == mCoinView && lNewValueInt > mConsumerProtection.getUser_balance()) {
                                lNewValueInt = mConsumerProtection.getUser_balance();
                                lNewValueStr = String.valueOf(lNewValueInt);
                                InfoUtil.show(R.string.set_budget_coin_overrun);
                            }
                            // The other field decides the flow. In a continued dialog it is the
                            // value still held in mCacheValue, because that value has not been
                            // written to its view yet.
                            final String lastResult = aBaseView.getText().toString();
                            String lOtherText;
                            if (aContinueCache) {
                                lOtherText = mCacheValue;
                            } else {
                                lOtherText = aBaseView == mCoinView ? mDayView.getText().toString() : mCoinView.getText().toString();
                            }
                            // Zero while the other field is nonzero asks whether to clear both
                            // fields. Zero while both are empty just clears this one.
                            if (lNewValueInt == 0) {
                                if (!TextUtils.isEmpty(lOtherText) && !"0".equals(lOtherText)) {
                                    showClearDialog(aBaseView, lastResult);
                                } else {
                                    aBaseView.setText("");
                                }
                            } else {
                                // The first value from the earlier dialog is written to its view
                                // only now that the second value is confirmed nonzero.
                                if (aContinueCache) {
                                    execCache();
                                }

                                // A nonzero value is stored at once if the other field is already
                                // set. If not, the user is asked to fill in the other field too,
                                // and this value waits in the cache.
                                if (!TextUtils.isEmpty(lOtherText) && !"0".equals(lOtherText)) {
                                    aBaseView.setText(lNewValueStr);
                                } else {
                                    showContinueDialog(aBaseView, lNewValueStr);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, e);
                            // Stores the raw text when parsing or the checks above throw.
                            aBaseView.setText(lNewValueStr);
                        }
                        lDialog.dismiss();
                    } else if (i == R.id.dialog_input_num_layout_cancel_tv) {//取消
                        lDialog.dismiss();
                    } else {//输入的值
                        // The list is filled in the order of lItemIDs, so a key's index is its
                        // digit: pressing the key at index 7 appends "7".
                        int lIndex = lItemViewList.indexOf(v);
                        if (lIndex >= 0) {
                            String lText = lResultView.getText().toString();
                            // Input is at most three digits, so at most 999. A lone leading "0"
                            // becomes empty, so typing 0 and then 5 gives "5", not "05".
                            if (lText.length() < 3) {
                                String lBaseText = new StringBuilder().append(TextUtils.isEmpty(lText) ? "" : lText).append(lIndex).toString();
                                lResultView.setText(TextUtils.equals(lBaseText, "0") ? "" : lBaseText);
                            }
                        }
                    }
                }
            };
            for (int i = 0; i < lItemIDs.length; i++) {
                View lItemView = lDialog.findViewById(lItemIDs[i]);
                lItemViewList.add(lItemView);
                lItemView.setOnClickListener(lItemViewClickListener);
            }

            lClearView.setOnClickListener(lItemViewClickListener);
            lOKView.setOnClickListener(lItemViewClickListener);
            lCancelView.setOnClickListener(lItemViewClickListener);

            // The blur view is cleared and hidden whenever the keypad closes, whether by OK,
            // cancel or outside dismissal, which allows the next showDialog.
            lDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mBlurView.setImageBitmap(null);
                    mBlurView.setVisibility(View.GONE);
                }
            });

            lDialog.show();
        }
    }

    /**
     * Confirming clears both fields, and declining puts back the text the field had when the
     * keypad's OK was pressed.
     */
    private void showClearDialog(final TextView aBaseView, final String lastResult) {
        DialogUtils.showUpdateDialog(getActivity(),
                getString(R.string.set_budget_clear_explain),
                false, new DialogUtils.YeOrOnListener() {
                    @Override
                    public void onOk() {
                        mCoinView.setText("");
                        mDayView.setText("");
                    }

                    @Override
                    public void onNo() {
                        aBaseView.setText(lastResult);
                    }
                });
    }

    /**
     * Holds a nonzero value and the field it belongs to while the user is asked to fill in the
     * other field. execCache writes it once that second value is confirmed nonzero.
     */
    private String mCacheValue;
    private TextView mCacheView;

    /**
     * Declining leaves the cache set and the value unwritten. A later continued dialog, or a later
     * call to execCache, can still apply it.
     */
    private void showContinueDialog(TextView aBaseView, String aNewValueStr) {

        mCacheView = aBaseView;
        mCacheValue = aNewValueStr;
        DialogUtils.showUpdateDialog(getActivity(),
                getString(R.string.set_budget_continue_explain),
                false, new DialogUtils.YeOrOnListener() {
                    @Override
                    public void onOk() {
                        // Opens the keypad for whichever field was not just edited, in continue
                        // mode, so its OK compares against and then applies the cached value.
                        showDialog(mCacheView == mCoinView ? mDayView : mCoinView, true);
                    }

                    @Override
                    public void onNo() {
                    }
                });
    }

    /**
     * Applies the pending value once and clears the cache, so a later continued dialog cannot
     * write it twice.
     */
    private void execCache() {
        if (mCacheView != null) {
            mCacheView.setText(mCacheValue == null ? "" : mCacheValue);
            mCacheView = null;
            mCacheValue = null;
        }
    }


}
