package com.zalrabex.kids.mode_new.ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.function.cartoon.CartoonActivity;
import com.zalrabex.kids.mode_new.ms.function.song.SongActivity;
import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;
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
            if (Integer.valueOf(lPager.getCurrentItem() + aIndex).equals(lPage.getTag())) {
                return ((TextView) lPage.findViewById(R.id.screens_child_card_name)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theCardsShowMyDownloadsFirstAndATapOpensTheCardsList() throws Exception {
        ChildActivity lChild = ChildMode.home(R.id.main_fragment_home_menu_music_iv);
        assertEquals(lChild.getString(R.string.mydown), cardName(lChild, 0));
        assertEquals("经典儿歌 Classic Songs", cardName(lChild, 1));

        ChildMode.tapCard(lChild, 1);
        Intent lIntent = ChildMode.next(SongActivity.class);
        assertTrue(lIntent.getStringExtra("SMALL_ICON_URL").endsWith("card-5101.png"));
        assertEquals(5101, StaticObj.getCurCard().getServerId());
    }

    @Test
    public void aLockedCardReturnsToTheStoreToBuyIt() throws Exception {
        ChildActivity lChild = ChildMode.home(R.id.main_fragment_home_menu_look_iv);
        assertEquals("恐龙探险 Dino Trek", cardName(lChild, 1));
        ChildMode.tapCard(lChild, 1);
        Intent lListIntent = ChildMode.next(CartoonActivity.class);
        CartoonActivity lList = ChildMode.start(CartoonActivity.class, lListIntent);
        RecyclerView lGrid = (RecyclerView) lList.findViewById(R.id.cartoon_gridview);
        ChildMode.row(lGrid, 1).findViewById(R.id.cartoon_item_kuang).performClick();
        assertTrue(lList.isFinishing());
        shadowOf(lChild).receiveResult(lListIntent, shadowOf(lList).getResultCode(), null);

        Intent lStore = ChildMode.next(H5StoreActivity.class);
        assertEquals("5002", lStore.getStringExtra("TargetId"));
        assertEquals("50", lStore.getStringExtra("CategoryId"));
        assertTrue(lChild.isFinishing());
    }

    @Test
    public void offlineEachCategoryShowsTheCardsCachedForIt() throws Exception {
        ChildMode.home(R.id.main_fragment_home_menu_look_iv);
        ChildMode.home(R.id.main_fragment_home_menu_music_iv);
        ChildMode.online(false);

        StaticObj.setCategory_id("50");
        ChildActivity lChild = org.robolectric.Robolectric.buildActivity(ChildActivity.class).setup().get();
        ChildMode.settle();
        assertEquals("小熊一家 The Bear Family", cardName(lChild, 0));
        assertEquals(View.GONE, lChild.findViewById(R.id.child_no_net_connect_info_rl).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheNoNetworkViewWhoseTapRetries() throws Exception {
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
