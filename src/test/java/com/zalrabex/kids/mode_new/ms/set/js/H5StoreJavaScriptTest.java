/*
 * Drives the store screen's JavaScript bridge, registered on its web view as "Android", by making
 * the calls the store page makes and checking what the app does in answer. Each test opens a fresh
 * H5StoreActivity through StoreDriver and fetches the bridge from the shadow web view, so the
 * calls reach the same object the page would use. setUp gives every test a fresh store whose base
 * address is kept for building expected URLs. The tests check that each pay call leads to one page
 * reload, that sign-in sends the store to the login screen and back, that the dialog toggles the
 * store's own buttons, and that opening content goes on into child mode.
 */
package com.zalrabex.kids.mode_new.ms.set.js;

import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.answerOutside;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.fetch;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.find;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.follow;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.link;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.nextStarted;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.open;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.shadowWeb;
import static com.zalrabex.kids.mode_new.ms.set.StoreDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;
import cn.zalrabex.user.UserManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;
import com.zalrabex.kids.mode_new.ms.set.StoreDriver;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store page's bridge "Android": payments, sign-in, the page's dialog and opening content.
 * Each call is made as the stand-in's store page makes it (stubs/server, StubFiles.storeDetail).
 */
@RunWith(RobolectricTestRunner.class)
public class H5StoreJavaScriptTest {

    /**
     * Base address of the store for this test; paths such as Detail/50/5002 are appended to it
     * directly.
     */
    private String mShop;

    @Before
    public void setUp() throws Exception {
        mShop = StoreDriver.freshStore();
    }

    private static H5StoreActivity openStore() {
        return open(new Intent(RuntimeEnvironment.getApplication(), H5StoreActivity.class));
    }

    private static H5StoreJavaScript bridge(Activity aStore) {
        // Looked up anew on each call, so it is whatever interface the web view holds under that
        // name at that moment.
        return (H5StoreJavaScript) shadowWeb(aStore).getJavascriptInterface("Android");
    }

    @Test
    public void eachPayCallReachesItsStandInAndThePageReloads() throws Exception {
        // The Google Play build: only there does the store set up Google billing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "GooglePlay");
        StoreDriver.signIn();
        H5StoreActivity lStore = openStore();
        follow(lStore, link(lStore, "Detail/50/5002"));
        // The detail page names its order address in ORDER; find returns the regex's first group
        // from the fetched page.
        String lOrder = find(fetch(webView(lStore).getUrl()), "var ORDER='([^']*)'");
        String[][] lChannels = {{"AliPay", "alipay"}, {"WXPay", "wxpay"}, {"PayPal", "paypal"}, {"Fortumo", "fortumo"},
                {"HuaweiPay", "huaweipay"}, {"GooglePay", "googlepay"}};
        // Baseline count, since earlier navigation may already have reloaded the page; each
        // channel must then add exactly one.
        int lReloads = shadowWeb(lStore).getReloadInvocations();
        for (String[] lChannel : lChannels) {
            // The page's pay(bs, type): an order from the server, then the bridge.
            JSONObject lData = JSON.parseObject(fetch(lOrder + "&pay_type=" + lChannel[1])).getJSONObject("data");
            bridge(lStore).call("Dialog", "0");
            // Alipay takes the signed order string rsa_str; every other channel takes the order
            // object rsa_obj.
            bridge(lStore).call(lChannel[0], "AliPay".equals(lChannel[0]) ? lData.getString("rsa_str") : lData.getString("rsa_obj"));
            // Only these three wrappers answer through OutsideScreen.answer, an activity result
            // that answerOutside delivers; AliPay, WeiXinPay and GooglePay post onPayError
            // instead.
            if (lChannel[0].matches("PayPal|Fortumo|HuaweiPay")) {
                answerOutside(lStore);
            }
            // Runs the callbacks posted to the main looper, so the pay listener has run and
            // reloaded before the count is read.
            ShadowLooper.idleMainLooper();
            // The channel name is the assertion message, so a failure names the channel that did
            // not reload.
            assertEquals(lChannel[0], ++lReloads, shadowWeb(lStore).getReloadInvocations());
        }
        // Unpaid answers reload the page but leave the store open.
        assertFalse(lStore.isFinishing());
    }

    @Test
    public void loginOpensTheLoginScreenAndTheStoreReopensLoggedIn() throws Exception {
        H5StoreActivity lStore = openStore();
        follow(lStore, link(lStore, "Detail/50/5002"));
        // The path the page itself passes to Login, taken from the page's HTML.
        String lPath = find(fetch(webView(lStore).getUrl()), "Android.call\\('Login','([^']*)'\\)");

        bridge(lStore).call("Login", lPath);
        Intent lLoginIntent = nextStarted();
        assertEquals(HWLoginActivity.class.getName(), lLoginIntent.getComponent().getClassName());
        // Settling the server afterwards lets the login screen's requests finish before its result
        // code is read.
        Activity lLogin = Robolectric.buildActivity(HWLoginActivity.class, lLoginIntent).setup().get();
        TestServer.settle();
        // Hands the login screen's result code back to the store with no data, as the system
        // would.
        shadowOf(lStore).receiveResult(lLoginIntent, shadowOf(lLogin).getResultCode(), null);

        // The store finishes and starts itself again instead of reloading in place.
        assertTrue(lStore.isFinishing());
        H5StoreActivity lAgain = open(nextStarted());
        String lUrl = shadowWeb(lAgain).getLastLoadedUrl();
        assertTrue(lUrl, lUrl.startsWith(mShop + "Detail/50/5002?"));
        // The reopened page carries the session key of the user who just signed in.
        assertEquals(UserManager.getInstance().getUserInfo().getSession_key(), Uri.parse(lUrl).getQueryParameter("session_key"));
    }

    @Test
    public void dialogHidesAndShowsBackAndClose() {
        H5StoreActivity lStore = openStore();
        // "1" hides back and close; the change only shows after the main looper is idled.
        bridge(lStore).call("Dialog", "1");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, lStore.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.GONE, lStore.findViewById(R.id.iv_close).getVisibility());

        bridge(lStore).call("Dialog", "0");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, lStore.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.VISIBLE, lStore.findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void openAndOpenAppOpenTheContentInChildMode() throws Exception {
        // A free card's page (and a bought one's) has Open; a bought course's page has OpenApp with
        // its first target, here course 703's first game.
        String[] lOpen = find(fetch(mShop + "Detail/50/5001"), "Android.callOpen\\('([^)]*)'\\)").split("','");
        // Two values make an Open call (category and item from the page); three make an OpenApp
        // call for course 703's first game.
        String[][] lCalls = {{lOpen[0], lOpen[1]}, {"49", "4902", "490201"}};
        // A parent had hidden the card from child mode; opening it from the store shows it again.
        fetch(System.getProperty("api.url") + "content/blacklist/add?category_id=50&item_id=5001");
        for (String[] lCall : lCalls) {
            H5StoreActivity lStore = openStore();
            // The call is chosen by the row's length.
            if (lCall.length == 2) {
                bridge(lStore).callOpen(lCall[0], lCall[1]);
            } else {
                bridge(lStore).callOpenApp(lCall[0], lCall[1], lCall[2]);
            }
            // The store finishes at once; settling the server then lets the child-mode start
            // complete.
            assertTrue(lStore.isFinishing());
            TestServer.settle();
            Intent lChild = nextStarted();
            assertEquals(ChildActivity.class.getName(), lChild.getComponent().getClassName());
            // The category chosen is kept in StaticObj, which ChildActivity reads.
            assertEquals(lCall[0], StaticObj.getCategory_id());
            Robolectric.buildActivity(ChildActivity.class, lChild).setup();
            TestServer.settle();
            // ChildActivity, once set up, starts the content in turn, and the current card's
            // server id is the item opened.
            assertNotNull(nextStarted());
            assertEquals(lCall[1], "" + StaticObj.getCurCard().getServerId());
        }
    }
}
