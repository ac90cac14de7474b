// Stands in for the screens of outside SDKs that are not here (pay sheets, sign-in pages).
// Needs a manifest entry: <activity android:name="standin.OutsideScreen"
//     android:theme="@android:style/Theme.NoDisplay" android:exported="false" />
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.zalrabex.paybase.JPayListener;

/**
 * The screen an outside SDK would open for a result (a pay sheet, a sign-in page). It shows
 * nothing and closes at once with the result code it was started with.
 */
public class OutsideScreen extends Activity {
    private static final String EXTRA_RESULT = "result";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Opens the screen for aActivity under aRequestCode; it answers aResultCode, which reaches
     * aActivity.onActivityResult.
     */
    public static void answer(Activity aActivity, int aRequestCode, int aResultCode) {
        aActivity.startActivityForResult(new Intent(aActivity, OutsideScreen.class)
                .putExtra(EXTRA_RESULT, aResultCode), aRequestCode);
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setResult(getIntent().getIntExtra(EXTRA_RESULT, RESULT_CANCELED));
        finish();
    }

    /** Runs aAnswer later on the main thread, as an outside service answers asynchronously. */
    public static void post(Runnable aAnswer) {
        MAIN.post(aAnswer);
    }

    /** Tells aListener what a pay screen's result means: RESULT_OK is paid, anything else cancelled. */
    public static boolean tellPay(int aResultCode, JPayListener aListener) {
        if (aResultCode == Activity.RESULT_OK) {
            aListener.onPaySuccess();
        } else {
            aListener.onPayCancel();
        }
        return true;
    }
}
