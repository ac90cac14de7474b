/*
 * Checks that the picture-book list reached from the book menu's second card finishes when the
 * user comes back to it after opening a card from the music menu, and that its title stays as it
 * was.
 */
package com.zalrabex.kids.mode_new.ms.function.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.ChildMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The picture-book list when the user comes back to it after opening a card of another category.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintingActivityReturnTest {

    @Test
    public void backInAnotherCategoryTheListOnlyCloses() throws Exception {
        ChildMode.reset();
        ChildMode.tapCard(ChildMode.home(R.id.main_fragment_home_menu_book_iv), 1);
        PaintingActivity lList = ChildMode.open(PaintingActivity.class);
        TextView lTitle = (TextView) lList.findViewById(R.id.tv_title);
        // The title is read before the music card opens, so any reload of the list with the other
        // card's data would change it.
        String lBooks = lTitle.getText().toString();

        ChildMode.tapCard(ChildMode.home(R.id.main_fragment_home_menu_music_iv), 1);
        // The stop and the restart that comeBack drives are where the list notices the other
        // category and finishes.
        ChildMode.comeBack(lList);
        assertTrue(lList.isFinishing());
        assertEquals(lBooks, lTitle.getText().toString());
    }
}
