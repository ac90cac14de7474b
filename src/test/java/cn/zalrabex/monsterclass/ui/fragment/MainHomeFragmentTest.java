/*
 * Checks the home menu of the main screen under Robolectric: each of the four menu entries starts
 * the category card screen and leaves its category id in StaticObj, and the two syllabus controls
 * start their own screens. A second test builds the home fragment by hand and hides the play entry
 * before the fragment has a view. It then adds the fragment to a bare host activity to see that
 * the hidden state survives view creation. The helper open clicks a view and reads the class name
 * of the activity that click asked to start, as MainScreen.nextStarted reports it.
 */
package cn.zalrabex.monsterclass.ui.fragment;

import static cn.zalrabex.monsterclass.MainScreen.launch;
import static cn.zalrabex.monsterclass.MainScreen.nextStarted;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.MainScreen;
import cn.zalrabex.monsterclass.ui.MainActivity;
import cn.zalrabex.mosterclass.ui.BaseMainHomeFragment;
import cn.zalrabex.mosterclass.ui.ExcellentCourseActivity;
import cn.zalrabex.mosterclass.ui.SyllabusActivity;

import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home menu of the main screen and the syllabus button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest {

    /**
     * Clicks the view with aViewId in aMain and gives the class name of the activity that this
     * click asked to start.
     */
    private static String open(MainActivity aMain, int aViewId) {
        aMain.findViewById(aViewId).performClick();
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        MainScreen.freshStart();
        MainActivity lMain = launch();
        // lEntries and lCategories are parallel, so entry i must leave category lCategories[i];
        // for example, the book entry at index 1 must set "62".
        int[] lEntries = {R.id.main_fragment_home_menu_play_iv, R.id.main_fragment_home_menu_book_iv,
                R.id.main_fragment_home_menu_look_iv, R.id.main_fragment_home_menu_music_iv};
        String[] lCategories = {"49", "62", "50", "51"};
        // Every entry is clicked on the same main screen without leaving it, so each check also
        // shows that the next click overwrites the category id set by the previous one.
        for (int i = 0; i < lEntries.length; i++) {
            assertEquals(ChildActivity.class.getName(), open(lMain, lEntries[i]));
            assertEquals(lCategories[i], StaticObj.getCategory_id());
        }
        // The two syllabus controls lead to different screens: the syllabus_rl layout opens the
        // purchases list, and the paid syllabus image opens the syllabus.
        assertEquals(ExcellentCourseActivity.class.getName(), open(lMain, R.id.main_fragment_home_syllabus_rl));
        assertEquals(SyllabusActivity.class.getName(), open(lMain, R.id.main_to_paid_syllabus_iv));
    }

    @Test
    public void thePlayEntryHiddenBeforeTheMenuIsShownStaysHidden() throws Exception {
        MainScreen.freshStart();
        BaseMainHomeFragment lHome = new BaseMainHomeFragment();
        // changePlayView(0) is called before the fragment is attached, while it has no view yet;
        // the check below shows the request is kept and applied once the view exists.
        lHome.changePlayView(0);
        // A plain FragmentActivity host keeps MainActivity's own setup out of this test, and
        // commitNow creates the fragment's view at once, so getView is not null on the next line.
        FragmentActivity lHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        lHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lHome).commitNow();
        assertEquals(View.GONE, lHome.getView().findViewById(R.id.main_fragment_home_menu_play_iv).getVisibility());
    }
}
