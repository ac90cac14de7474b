/*
 * Robolectric tests of H5StoreActivity using StoreDriver helpers. Each test gets a fresh shop
 * address in setUp, opens the store, and drives its WebView through ShadowWebView: following
 * links, calling the WebViewClient callbacks directly, and calling the page's "Android" JavaScript
 * bridge. The checks cover the loaded URL and its query, Back handling, the log tagged
 * H5StoreActivity.TAG, the error page and toast, and the intent started when the store closes.
 */
package com.zalrabex.kids.mode_new.ms.set;

import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.follow;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.link;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.nextStarted;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.open;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.shadowWeb;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zalrabex.baseframe.utils.LanguageUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.MainActivity;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.set.js.H5StoreJavaScript;
import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The H5 store: the shop address it opens, going back through its pages, and its error page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5StoreActivityTest {

    /**
     * The shop address StoreDriver.freshStore returned. The tests compare loaded URLs and error
     * callbacks against it.
     */
    private String mShop;

    @Before
    public void setUp() throws Exception {
        mShop = StoreDriver.freshStore();
    }

    /** Answers the parental puzzle that is showing, digit by digit, as a parent would. */
    private static void solvePuzzle() {
        // Works on the newest dialog, which is expected to be the parental puzzle.
        Dialog lPuzzle = ShadowDialog.getLatestDialog();
        // The prompt is split at "x" and "=". For example, "6x7=" gives ["6","7"], because the
        // trailing empty piece is dropped.
        String[] lTerms = ((TextView) lPuzzle.findViewById(R.id.tv_prodom)).getText().toString().split("x|=");
        int[] lKeys = {R.id.ivb0, R.id.ivb1, R.id.ivb2, R.id.ivb3, R.id.ivb4, R.id.ivb5, R.id.ivb6, R.id.ivb7, R.id.ivb8, R.id.ivb9};
        // The product is typed one digit at a time. For 6 x 7 = 42, the buttons ivb4 and ivb2 are
        // tapped, each found as lKeys[digit - '0'].
        for (char lDigit : String.valueOf(Integer.parseInt(lTerms[0].trim()) * Integer.parseInt(lTerms[1].trim())).toCharArray()) {
            lPuzzle.findViewById(lKeys[lDigit - '0']).performClick();
        }
    }

    @Test
    public void shopButtonOpensTheShopAddressOfTheStartupReplyWithSessionLanguageChannelAndVersion() throws Exception {
        // API.API2 is cleared before MainActivity starts. When the loaded address later matches
        // mShop, that shows the address was filled in during MainActivity's start-up.
        API.API2 = "";
        StoreDriver.signIn();
        Activity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the start-up requests finish before the shop button is tapped.
        TestServer.settle();
        lMain.findViewById(R.id.main_to_shop_iv).performClick();
        solvePuzzle();

        // Takes the intent MainActivity started after the puzzle was solved and opens the store
        // with it.
        H5StoreActivity lStore = open(StoreDriver.nextStarted(H5StoreActivity.class));
        Uri lUrl = Uri.parse(shadowWeb(lStore).getLastLoadedUrl());
        // The query is removed before comparing with mShop, and then each query parameter is
        // checked on its own.
        assertEquals(mShop, lUrl.buildUpon().clearQuery().build().toString());
        assertEquals(UserManager.getInstance().getUserInfo().getSession_key(), lUrl.getQueryParameter("session_key"));
        assertEquals("" + LanguageUtil.getLanguageType(), lUrl.getQueryParameter("lang_id"));
        assertEquals("monsterclass", lUrl.getQueryParameter("app_name"));
        assertEquals("huawei", lUrl.getQueryParameter("channel_num"));
        assertEquals("35", lUrl.getQueryParameter("channel_id"));
        assertEquals("2.1.3", lUrl.getQueryParameter("version"));
    }

    @Test
    public void backStepsBackThroughThePagesThenCloses() throws Exception {
        H5StoreActivity lStore = open(new Intent(RuntimeEnvironment.getApplication(), H5StoreActivity.class));
        String lList = shadowWeb(lStore).getLastLoadedUrl();
        // Following a detail link gives the WebView one page to go back to.
        follow(lStore, link(lStore, "Detail/50/5002"));

        lStore.findViewById(R.id.iv_back).performClick();
        // The first Back returns to the list page and leaves the activity open. The second Back
        // finishes it.
        assertEquals(lList, webView(lStore).getUrl());
        assertFalse(lStore.isFinishing());

        lStore.findViewById(R.id.iv_back).performClick();
        assertTrue(lStore.isFinishing());
    }

    @Test
    public void theSessionKeyOfTheShopAddressStaysOutOfTheLog() throws Exception {
        StoreDriver.signIn();
        H5StoreActivity lStore = open(new Intent(RuntimeEnvironment.getApplication(), H5StoreActivity.class));
        follow(lStore, link(lStore, "Detail/50/5002"));
        lStore.findViewById(R.id.iv_back).performClick();

        String lKey = UserManager.getInstance().getUserInfo().getSession_key();
        // The key must really be in the loaded URL, or the log check below would pass without
        // meaning anything.
        assertTrue(shadowWeb(lStore).getLastLoadedUrl().contains(lKey));
        // Covers the whole round trip of opening, following a link and going back. No message
        // logged under the store's tag may contain the key.
        for (ShadowLog.LogItem lItem : ShadowLog.getLogsForTag(H5StoreActivity.TAG)) {
            assertFalse(lItem.msg, lItem.msg.contains(lKey));
        }
    }

    @Test
    public void aLinkToAnotherSiteIsNotOpenedInTheStore() {
        H5StoreActivity lStore = open(new Intent(RuntimeEnvironment.getApplication(), H5StoreActivity.class));
        String lList = shadowWeb(lStore).getLastLoadedUrl();
        // The callback is called directly with an outside host. Its return value is not checked;
        // what matters is that the store loads nothing new.
        shadowWeb(lStore).getWebViewClient().shouldOverrideUrlLoading(webView(lStore), "http://other.example/page");
        assertEquals(lList, shadowWeb(lStore).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsTheErrorPage() {
        H5StoreActivity lStore = open(new Intent(RuntimeEnvironment.getApplication(), H5StoreActivity.class));
        // The error arrives for mShop itself, the store's main page.
        shadowWeb(lStore).getWebViewClient().onReceivedError(webView(lStore), WebViewClient.ERROR_CONNECT, "refused", mShop);

        // The error page is loaded as data, with the asset image as its base URL.
        assertEquals("file:///android_asset/bg_connect_error.png", shadowWeb(lStore).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_down_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAShopAddressTheStoreClosesAtOnce() {
        API.API2 = "";
        // The controller is kept so the finished activity can be paused, stopped and destroyed
        // afterwards.
        ActivityController<H5StoreActivity> lStore =
                Robolectric.buildActivity(H5StoreActivity.class).setup();
        assertTrue(lStore.get().isFinishing());
        lStore.pause().stop().destroy();
    }

    @Test
    public void backFirstClosesTheLoadingDialogThenThePagesOwnDialog() {
        // Built and set up directly without StoreDriver.open, so the loading dialog is still
        // showing when Back is tapped.
        H5StoreActivity lStore = Robolectric.buildActivity(H5StoreActivity.class).setup().get();
        lStore.findViewById(R.id.iv_back).performClick();
        // dismissProgressDialog returning false here shows Back already closed the loading dialog.
        // The activity also stays open.
        assertFalse(DialogUtils.dismissProgressDialog());
        assertFalse(lStore.isFinishing());

        StoreDriver.shown(lStore);
        ((H5StoreJavaScript) shadowWeb(lStore).getJavascriptInterface("Android")).call("Dialog", "1");
        // With the page's own dialog open, Back reloads the page once and shows the close button,
        // and the store does not finish.
        lStore.onBackPressed();
        // Runs the work Back posted to the main looper before the reload count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowWeb(lStore).getReloadInvocations());
        assertEquals(View.VISIBLE, lStore.findViewById(R.id.iv_close).getVisibility());
        assertFalse(lStore.isFinishing());
    }

    @Test
    public void backOnTheFirstPageOfAStoreOpenedToBuyGoesBackToTheCard() {
        // Category 49 is set beforehand. After Back it is 50, the category from the intent.
        StaticObj.setCategory_id("49");
        H5StoreActivity lStore = open(new Intent(RuntimeEnvironment.getApplication(), H5StoreActivity.class)
                .putExtra(H5StoreActivity.PARAM_CATEGORY_ID, "50").putExtra(H5StoreActivity.PARAM_TARGET_ID, "5002")
                .putExtra(H5StoreActivity.PARAM_BUY_RETURN, 1));
        lStore.findViewById(R.id.iv_back).performClick();

        assertTrue(lStore.isFinishing());
        Intent lCard = nextStarted();
        assertEquals(ChildActivity.class.getName(), lCard.getComponent().getClassName());
        // The card screen receives the target id from the intent as its "data" extra.
        assertEquals("5002", lCard.getStringExtra("data"));
        assertEquals("50", StaticObj.getCategory_id());
    }
}
