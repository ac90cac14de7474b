/*
 * One test follows the app's start from activity to activity: each activity built may start the
 * next with an Intent, which the loop turns into the next built activity until none with a
 * component is started. The screen reached last is drawn into a bitmap and written to a file.
 */
package cn.zalrabex.monsterclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import cn.zalrabex.basemonsterclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the app from the manifest's launcher activity with the real
 * MonsterApp against the content server stand-in, agrees on the consent screen as a user would, lets
 * the logo video end, then saves target/start.png of the screen it reaches and prints its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Intent lLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering the launcher Intent in this package is taken; with none,
        // get(0) throws.
        ResolveInfo lInfo = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lLauncher, 0).get(0);
        Intent lIntent = lLauncher.setClassName(lInfo.activityInfo.packageName, lInfo.activityInfo.name);
        Activity lActivity = null;
        while (lIntent != null) {
            // The activity is built with the started Intent itself, so any extras it carries reach
            // it.
            lActivity = Robolectric.buildActivity(Class.forName(lIntent.getComponent().getClassName()).asSubclass(Activity.class), lIntent).setup().get();
            TestServer.settle();
            // Either view may be absent on a given screen, so each step runs only where
            // findViewById finds it.
            View lOk = lActivity.findViewById(R.id.tv_ok);
            if (lOk != null) {
                lOk.performClick();
            }
            View lVideo = lActivity.findViewById(R.id.videoview);
            if (lVideo instanceof VideoView) {
                // The completion listener is called directly, passing no player, as if playback
                // had ended.
                shadowOf((VideoView) lVideo).getOnCompletionListener().onCompletion(null);
            }
            // Started Intents without a component are skipped, since Class.forName needs a class
            // name; null ends the loop and lActivity keeps the last screen.
            do {
                lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (lIntent != null && lIntent.getComponent() == null);
        }
        // Three seconds of main-looper time let delayed posts run, and settle then waits for the
        // work they start.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        TestServer.settle();
        View lRoot = lActivity.getWindow().getDecorView();
        // createBitmap throws if the decor view has no width or height, that is, if it was never
        // laid out.
        Bitmap lBitmap = Bitmap.createBitmap(lRoot.getWidth(), lRoot.getHeight(), Bitmap.Config.ARGB_8888);
        lRoot.draw(new Canvas(lBitmap));
        File lFile = new File("target/start.png");
        // The relative path resolves against the working directory, whose target folder must
        // exist; PNG is lossless, so the quality 100 has no effect.
        try (FileOutputStream lOut = new FileOutputStream(lFile)) {
            lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
        }
        System.out.println("Reached " + lActivity.getClass().getName() + "; screenshot " + lFile.getAbsolutePath());
    }
}
