/*
 * Shows a lock screen with the remaining time from the "TIME" extra as minutes and seconds, and
 * finishes when that value is zero or negative. The unlock button opens a DialogUtils unlock
 * dialog, and finishing it clears EyeProUtils state and closes the screen. The back key is
 * swallowed, and returning to the screen closes it once EyeProUtils reports no remaining wait.
 */
package com.zalrabex.kids.mode_new.ms.set;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;
import com.zalrabex.kids.mode_new.ms.widget.BelowDialog;

public class LockScreenActivity extends BaseFragmentActivity {
  @Override
  protected int getLayoutID() {
    return R.layout.activity_lock_screen;
  }

  private TextView iv_unlock, tv1;

  @Override
  protected void initViewBackground() {
    mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
  }

  private long now;

  @Override
  protected void initChildrenView() {
    super.initChildrenView();
    iv_unlock = (TextView) findViewById(R.id.iv_unlock);
    tv1 = (TextView) findViewById(R.id.tv1);
    // The value 99999 is shown as "--:--"; any other positive value is formatted by toTime.
    now = this.getIntent().getLongExtra("TIME", 0);

    if (now <= 0) {
      this.finish();
    } else {
      if (now==99999) {
        tv1.setText("--:--");
      } else {
        tv1.setText(toTime(now));
      }
      iv_unlock.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Any earlier dialog is dismissed first, so only one unlock dialog is open at a time.
          checkClearDialog();
          mBelowDialog = new DialogUtils().showULDialog(LockScreenActivity.this, new DialogUtils.UnLockFinish() {
            @Override
            public void onULFinish() {
              EyeProUtils.getEpu().clear();
              finish();
            }
          });
        }
      });
    }
  }

  private BelowDialog mBelowDialog;

  private void checkClearDialog() {
    if (mBelowDialog != null) {
      mBelowDialog.dismiss();
      mBelowDialog = null;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A new intent reuses this instance and refreshes the displayed time using the same rules as
    // initChildrenView.
    now = intent.getLongExtra("TIME", 0);
    if (now <= 0) {
      this.finish();
    } else {
      if (now==99999) {
        tv1.setText("--:--");
      } else{
        tv1.setText(toTime(now));
      }
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (EyeProUtils.getEpu().getWaitEing() <= 0)
      finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Consuming the back key keeps the user on the lock screen.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public String toTime(long time) {
    // Example: 125 gives mm 2 and ss 5, shown as " 02:05 "; minutes are not wrapped into hours, so
    // 3700 shows " 61:40 ".
    long ss = time % 60;

    long mm = time / 60;
    return String.format(" %02d:%02d ", mm, ss);
  }

  @Override
  protected void onChildrenDestroy() {
    // The open dialog is dismissed before the window goes away.
    checkClearDialog();
    super.onChildrenDestroy();
  }
}
