/*
 * Checks that a locked episode of a paid card leads to the store and back to the card. The child
 * screen is built with category 50 and no user, a tap on the "Dino Trek" card starts
 * CartoonActivity, and a tap on its second episode finishes that screen. Its result code, handed
 * back to the child screen, makes the child screen finish and start H5StoreActivity, whose loaded
 * URL must carry that card's ids. Closing the store starts ChildActivity again, which starts
 * CartoonActivity on its own with card 5002 current. Each screen is built by hand from the intent
 * the one before started.
 */
package com.zalrabex.kids.mode_new.ms.core;

import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.nextStarted;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.open;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.shadowWeb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.function.cartoon.CartoonActivity;
import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;
import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Buying from child mode: a locked item of a paid card leads to the store for that card, and
 * closing the store leads back to the card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildBuyTest {

    /** Taps the card named aName in the child-mode pager. */
    private static void tapCard(Activity aChild, String aName) {
        // Only pages the ViewPager has already built are its children, so a card that is not laid
        // out near the current page ends in the AssertionError.
        ViewPager lPager = (ViewPager) aChild.findViewById(R.id.vp_list);
        for (int i = 0; i < lPager.getChildCount(); i++) {
            View lCard = lPager.getChildAt(i);
            // The match is by contains, so a name that is part of another card's name clicks
            // whichever of the two comes first among the child views.
            if (((TextView) lCard.findViewById(R.id.screens_child_card_name)).getText().toString().contains(aName)) {
                lCard.performClick();
                return;
            }
        }
        throw new AssertionError("no card " + aName);
    }

    @Test
    public void lockedItemLeadsToTheStoreForItsCardAndClosingTheStoreLeadsBackToIt() throws Exception {
        // No user is signed in and the store base is set before any screen is built, so every
        // screen built afterwards sees these values.
        TestServer.freshProcess();
        UserManager.getInstance().setUserInfo(null);
        API.API2 = System.getProperty("api.url") + "store/";
        // This category id is what the store URL must carry back as Modal_cat.
        StaticObj.setCategory_id("50");
        Activity lChild = Robolectric.buildActivity(ChildActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChildActivity.class)).setup().get();
        TestServer.settle();
        tapCard(lChild, "Dino Trek");
        Intent lCardIntent = nextStarted();
        Activity lCard = Robolectric.buildActivity(CartoonActivity.class, lCardIntent).setup().get();
        TestServer.settle();
        // Two seconds of main-looper time let delayed work run, so the episode grid has its rows
        // before position 1 is looked up.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The first episode of a paid card is open to try; the second is locked.
        RecyclerView lEpisodes = (RecyclerView) lCard.findViewById(R.id.cartoon_gridview);
        lEpisodes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cartoon_item_kuang).performClick();
        assertTrue(lCard.isFinishing());
        // Robolectric does not pass results between hand-built screens, so the card's result code
        // goes to the child screen by hand, together with the intent that started the card.
        shadowOf(lChild).receiveResult(lCardIntent, shadowOf(lCard).getResultCode(), null);

        assertTrue(lChild.isFinishing());
        H5StoreActivity lStore = open(nextStarted());
        Uri lUrl = Uri.parse(shadowWeb(lStore).getLastLoadedUrl());
        assertEquals("50", lUrl.getQueryParameter("Modal_cat"));
        assertEquals("3", lUrl.getQueryParameter("Modal_type"));
        assertEquals("5002", lUrl.getQueryParameter("Modal_id"));
        assertEquals("1", lUrl.getQueryParameter("item_lang_id"));

        // Closing the store starts ChildActivity again, and that rebuilt screen then starts
        // CartoonActivity itself once its requests are answered.
        lStore.findViewById(R.id.iv_close).performClick();
        assertTrue(lStore.isFinishing());
        Intent lBack = nextStarted();
        assertEquals(ChildActivity.class.getName(), lBack.getComponent().getClassName());
        Robolectric.buildActivity(ChildActivity.class, lBack).setup();
        TestServer.settle();
        assertEquals(CartoonActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The current card is static state that the rebuilt child screen set, so checking it shows
        // that the screen went back to card 5002.
        assertEquals(5002, StaticObj.getCurCard().getServerId());
    }
}
