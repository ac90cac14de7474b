/*
 * Checks the card screen of a category as ChildMode opens it from a home menu entry. It covers the
 * order of the cards, what a tap on a card starts, the cards cached for each category when
 * offline, and the no-network view. That view appears after a failed card request, and a tap on it
 * retries. cardName finds the pager page whose tag equals the current item plus an offset, and
 * reads its name text.
 */
package com.zalrabex.kids.mode_new.ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.function.song.SongActivity;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cards of a category (ChildActivity), reached from the home menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildActivityTest {

    @Before
    public void setUp() throws Exception {
        ChildMode.reset();
    }

    private static String cardName(ChildActivity aChild, int aIndex) {
        ViewPager lPager = (ViewPager) aChild.findViewById(R.id.vp_list);
        for (int i = 0; i < lPager.getChildCount(); i++) {
            View lPage = lPager.getChildAt(i);
            // Pages are matched by their Integer tag and not by child index, since a ViewPager's
            // child order need not follow item order; null comes back if no page at that offset is
            // laid out.
            if (Integer.valueOf(lPager.getCurrentItem() + aIndex).equals(lPage.getTag())) {
                return ((TextView) lPage.findViewById(R.id.screens_child_card_name)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theCardsShowMyDownloadsFirstAndATapOpensTheCardsList() throws Exception {
        ChildActivity lChild = ChildMode.home(R.id.main_fragment_home_menu_music_iv);
        // The my-downloads card comes first, so the first card served sits at offset 1.
        assertEquals(lChild.getString(R.string.mydown), cardName(lChild, 0));
        assertEquals("经典儿歌 Classic Songs", cardName(lChild, 1));

        ChildMode.tapCard(lChild, 1);
        Intent lIntent = ChildMode.next(SongActivity.class);
        // The song screen gets the card's small icon URL, which ends in card-5101.png, and card
        // 5101 becomes StaticObj's current card.
        assertTrue(lIntent.getStringExtra("SMALL_ICON_URL").endsWith("card-5101.png"));
        assertEquals(5101, StaticObj.getCurCard().getServerId());
    }

    @Test
    public void offlineEachCategoryShowsTheCardsCachedForIt() throws Exception {
        // Opening both categories online fills their caches before the network goes away.
        ChildMode.home(R.id.main_fragment_home_menu_look_iv);
        ChildMode.home(R.id.main_fragment_home_menu_music_iv);
        ChildMode.online(false);

        // With category "50" set in StaticObj, a card screen built directly must show the cached
        // first card and keep the no-network view hidden.
        StaticObj.setCategory_id("50");
        ChildActivity lChild = org.robolectric.Robolectric.buildActivity(ChildActivity.class).setup().get();
        ChildMode.settle();
        assertEquals("小熊一家 The Bear Family", cardName(lChild, 0));
        assertEquals(View.GONE, lChild.findViewById(R.id.child_no_net_connect_info_rl).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheNoNetworkViewWhoseTapRetries() throws Exception {
        // Failing content/cards makes the first load fail; ChildMode.fail("") then lifts the
        // failure, so the tap on the no-network view loads the cards and hides the view.
        ChildMode.fail("content/cards");
        ChildActivity lChild = ChildMode.home(R.id.main_fragment_home_menu_look_iv);
        View lNoNet = lChild.findViewById(R.id.child_no_net_connect_info_rl);
        assertEquals(View.VISIBLE, lNoNet.getVisibility());

        ChildMode.fail("");
        lNoNet.performClick();
        ChildMode.settle();
        assertEquals(View.GONE, lNoNet.getVisibility());
        assertEquals("小熊一家 The Bear Family", cardName(lChild, 0));
    }
}
