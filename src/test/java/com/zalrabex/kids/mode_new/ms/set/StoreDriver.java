package com.zalrabex.kids.mode_new.ms.set;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;

import com.zalrabex.kids.mode_new.ms.util.API;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives the store as a user and its page would. Robolectric's WebView fetches nothing and runs no
 * JavaScript, so the page is fetched from the content server stand-in here, its links are followed
 * through the store's WebViewClient, and its buttons' bridge calls are read from its HTML.
 */
public final class StoreDriver {

    private StoreDriver() {
    }

    /**
     * Starts a store test as a new process would, with the shop address that the main screen takes
     * from the startup reply (shop_url with its slash); returns that address.
     */
    public static String freshStore() throws Exception {
        TestServer.freshProcess();
        API.API2 = System.getProperty("api.url") + "store/";
        return API.API2;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started activity of class aClass, skipping any other. */
    public static Intent nextStarted(Class<?> aClass) {
        Intent lIntent = nextStarted();
        while (lIntent != null && !aClass.getName().equals(lIntent.getComponent().getClassName())) {
            lIntent = nextStarted();
        }
        return lIntent;
    }

    /** Signs in through the app's login screen (the HMS stand-in answers with the device account). */
    public static void signIn() throws InterruptedException {
        Robolectric.buildActivity(HWLoginActivity.class).setup();
        TestServer.settle();
    }

    /** Starts the store with aIntent and lets its first page show. */
    public static H5StoreActivity open(Intent aIntent) {
        H5StoreActivity lStore = Robolectric.buildActivity(H5StoreActivity.class, aIntent).setup().get();
        shown(lStore);
        return lStore;
    }

    public static WebView webView(Activity aStore) {
        return (WebView) aStore.findViewById(R.id.wv_store);
    }

    public static ShadowWebView shadowWeb(Activity aStore) {
        return shadowOf(webView(aStore));
    }

    /** The page last asked for has been drawn: the WebView records it in its history and tells its client. */
    public static void shown(Activity aStore) {
        ShadowWebView lWeb = shadowWeb(aStore);
        lWeb.pushEntryToHistory(lWeb.getLastLoadedUrl());
        lWeb.getWebViewClient().onPageCommitVisible(webView(aStore), lWeb.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
    }

    /** Taps the link aUrl in the page. */
    public static void follow(Activity aStore, String aUrl) {
        shadowWeb(aStore).getWebViewClient().shouldOverrideUrlLoading(webView(aStore), aUrl);
        shown(aStore);
    }

    /** The HTML the stand-in serves at aUrl. */
    public static String fetch(String aUrl) throws Exception {
        try (InputStream lIn = new URL(aUrl).openStream()) {
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            byte[] lBuffer = new byte[4096];
            for (int n; (n = lIn.read(lBuffer)) > 0; ) {
                lOut.write(lBuffer, 0, n);
            }
            return new String(lOut.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The first group of aRegex in aText. */
    public static String find(String aText, String aRegex) {
        Matcher lMatcher = Pattern.compile(aRegex).matcher(aText);
        if (!lMatcher.find()) {
            throw new AssertionError(aRegex + " not in " + aText);
        }
        return lMatcher.group(1);
    }

    /** The link of the page the store shows that leads to aPath (e.g. "Detail/50/5002"). */
    public static String link(Activity aStore, String aPath) throws Exception {
        return find(fetch(webView(aStore).getUrl()), "href=\"([^\"]*/store/" + aPath + "\\?[^\"]*)\"").replace("&amp;", "&");
    }

    /**
     * Lets the outside screen (standin.OutsideScreen) that aFor started for a result close, and
     * hands its result back to aFor.
     */
    public static void answerOutside(Activity aFor) {
        Intent lIntent = nextStarted();
        if (!standin.OutsideScreen.class.getName().equals(lIntent.getComponent().getClassName())) {
            throw new AssertionError("no outside screen but " + lIntent);
        }
        Activity lScreen = Robolectric.buildActivity(standin.OutsideScreen.class, lIntent).setup().get();
        shadowOf(aFor).receiveResult(lIntent, shadowOf(lScreen).getResultCode(), shadowOf(lScreen).getResultIntent());
    }
}
