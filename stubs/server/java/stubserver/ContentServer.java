// Stand-in for the app's content server (stubs/server), which cannot be had here; see the class
// comment for what it answers.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Catalog.obj;

/**
 * Stands in for the app's content server (API.API): answers the commands of ServerManagerConfig
 * (form POST, reply {"flag","msg","data"}) from the catalog in catalog.json, keeps users,
 * sessions, comments, feedback, settings and enrolments in memory, records statistics
 * (statistics/collect), and serves the files the catalog links to, the start-up ad configuration
 * and the H5 store. It is a billing stand-in too: pay orders are created but never paid.
 * The paths listed in the system property stubserver.fail (comma-separated, e.g. "comment/list")
 * answer 503, as a server in trouble would.
 */
public class ContentServer {

    /** Reply flags the app reads. */
    public static final int FLAG_OK = 1, FLAG_FAIL = 0, FLAG_NOT_SIGNED_IN = 101001, FLAG_ALREADY_BOUGHT = 102002;
    private static final int PAGE_SIZE = 4;

    private final int mPort;
    private final Catalog mCatalog;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private int mNextUserId = 1001;
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mSessions = new HashMap<>();
    private final Set<String> mGuestBlacklist = new LinkedHashSet<>();
    private final List<JSONObject> mComments = new ArrayList<>();
    private final List<JSONObject> mFeedback = new ArrayList<>();
    private final List<JSONObject> mOrders = new ArrayList<>();
    private final List<JSONObject> mStatistics = new ArrayList<>();
    /** Start-up switches set through /stub/app, answered by app/init instead of the catalog's. */
    private final Map<String, Integer> mAppSwitches = new HashMap<>();

    /** A signed-in user and what the server keeps for them. */
    private static class User {
        int mId;
        String mName;
        String mIcon;
        JSONObject mBudget;
        int mEyeTime;
        /** Catalog.key of owned targets and "course:id" of enrolled courses, in order. */
        Set<String> mOwned = new LinkedHashSet<>();
        Set<String> mBlacklist = new LinkedHashSet<>();
    }

    /** aPort 0 takes any free port. */
    public ContentServer(int aPort) throws IOException {
        mPort = aPort;
        mCatalog = new Catalog(ContentServer.class.getResourceAsStream("catalog.json"));
    }

    public static void main(String[] aArgs) throws IOException {
        ContentServer lServer = new ContentServer(aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 8080);
        lServer.start();
        System.out.println(lServer.getApiUrl());
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The value for API.API (system property api.url), ending with "/". */
    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Statistics received: each GET as its query parameters, each POST as its JSON body. */
    public synchronized List<JSONObject> getStatistics() {
        return new ArrayList<>(mStatistics);
    }

    /** Feedback stored (user_id, category_id, feed_ids, email, cause, reason, create_time). */
    public synchronized List<JSONObject> getFeedback() {
        return new ArrayList<>(mFeedback);
    }

    /** Pay orders created (order_sn, user_id, product, price, pay_type, status "unpaid"). */
    public synchronized List<JSONObject> getOrders() {
        return new ArrayList<>(mOrders);
    }

    private void handle(HttpExchange aExchange) throws IOException {
        try {
            String lPath = aExchange.getRequestURI().getPath();
            String lHost = aExchange.getRequestHeaders().getFirst("Host");
            String lBase = lHost == null ? getApiUrl() : "http://" + lHost + "/";
            byte[] lBody = Catalog.readAll(aExchange.getRequestBody());
            String lType = aExchange.getRequestHeaders().getFirst("Content-Type");
            boolean lJsonBody = lType != null && lType.startsWith("application/json");
            Map<String, String> lParams = parse(aExchange.getRequestURI().getRawQuery());
            if (!lJsonBody) {
                lParams.putAll(parse(new String(lBody, StandardCharsets.UTF_8)));
            }
            if (Arrays.asList(System.getProperty("stubserver.fail", "").split(",")).contains(lPath.substring(1))) {
                send(aExchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (lPath.startsWith("/files/")) {
                byte[] lFile = StubFiles.file(mCatalog, lPath.substring(7));
                send(aExchange, lFile == null ? 404 : 200, StubFiles.contentType(lPath), lFile == null ? new byte[0] : lFile);
                return;
            }
            String lReply;
            String lContentType = "application/json; charset=utf-8";
            synchronized (this) {
                if (lPath.equals("/statistics/collect")) {
                    mStatistics.add(lJsonBody ? JSON.parseObject(new String(lBody, StandardCharsets.UTF_8))
                            : new JSONObject(new HashMap<String, Object>(lParams)));
                    lReply = ok(new JSONObject()).toJSONString();
                } else if (lPath.equals("/stub/app")) {
                    // Test control: the switches given (e.g. is_new=1) replace the catalog's in
                    // app/init until the next call; a call without any puts the catalog's back.
                    mAppSwitches.clear();
                    for (Map.Entry<String, String> lEntry : lParams.entrySet()) {
                        mAppSwitches.put(lEntry.getKey(), Integer.parseInt(lEntry.getValue()));
                    }
                    lReply = ok(new JSONObject()).toJSONString();
                } else if (lPath.equals("/app/ad/config.json")) {
                    lReply = adConfig(lBase).toJSONString();
                } else if (lPath.equals("/store/order")) {
                    lReply = storeOrder(lParams, lBase).toJSONString();
                } else if (lPath.startsWith("/store")) {
                    lReply = store(lPath, lParams, aExchange.getRequestURI().getRawQuery(), lBase);
                    lContentType = "text/html; charset=utf-8";
                } else {
                    JSONObject lJson = command(lPath.substring(1), lParams, lBase);
                    lReply = lJson == null ? null : lJson.toJSONString();
                }
            }
            if (lReply == null) {
                send(aExchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            } else {
                send(aExchange, 200, lContentType, lReply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(aExchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply of a command path, or null for an unknown path. */
    private JSONObject command(String aPath, Map<String, String> aParams, String aBase) {
        User lUser = mSessions.get(aParams.get("session_key"));
        JSONObject lData = new JSONObject(true);
        switch (aPath) {
            case "app/init": {
                JSONObject lApp = mCatalog.mRoot.getJSONObject("app");
                for (String lKey : new String[]{"is_shop_open", "is_recomm_daily", "is_play_open", "is_new"}) {
                    lData.put(lKey, mAppSwitches.containsKey(lKey) ? mAppSwitches.get(lKey) : lApp.getIntValue(lKey));
                }
                lData.put("shop_url", aBase + "store");
                JSONObject lVersion = lApp.getJSONObject("latest_version");
                lData.put("latest_version", obj("url", aBase + "files/apk/" + lVersion.getString("pack") + ".apk",
                        "intro", lVersion.getString("intro"), "force", lVersion.getIntValue("force")));
                return ok(lData);
            }
            case "user/third_login":
                return signIn(aParams, aBase);
            case "recommend/daily":
                lData.put("recommend_list", mCatalog.recommendations(aBase));
                return ok(lData);
            case "content/cards": {
                JSONObject lCategory = mCatalog.category(intParam(aParams, "category_id"));
                if (lCategory == null) {
                    return fail(FLAG_FAIL, "no such category");
                }
                Set<String> lHidden = lUser == null ? mGuestBlacklist : lUser.mBlacklist;
                JSONArray lCards = new JSONArray();
                for (Object lObject : lCategory.getJSONArray("cards")) {
                    JSONObject lCard = (JSONObject) lObject;
                    String lKey = Catalog.key(lCard.getIntValue("category_id"), lCard.getIntValue("id"));
                    if (Catalog.fitsAge(lCard, aParams.get("age"), aParams.get("age_filter")) && !lHidden.contains(lKey)) {
                        lCards.add(mCatalog.cardBean(lCard, aBase, lCard.getIntValue("free") == 1 || owns(lUser, lKey)));
                    }
                }
                lData.put("subcate_list", lCards);
                return ok(lData);
            }
            case "content/items": {
                JSONObject lCard = mCatalog.card(intParam(aParams, "target_id"));
                if (lCard == null) {
                    return fail(FLAG_FAIL, "no such card");
                }
                lData.put("belong_data", obj("name", lCard.getString("name")));
                JSONArray lItems = new JSONArray();
                for (Object lItem : lCard.getJSONArray("items")) {
                    lItems.add(mCatalog.itemBean((JSONObject) lItem, aBase));
                }
                lData.put("detail_data", lItems);
                return ok(lData);
            }
            case "content/blacklist/add":
            case "content/blacklist/remove": {
                Set<String> lHidden = lUser == null ? mGuestBlacklist : lUser.mBlacklist;
                String lKey = Catalog.key(intParam(aParams, "category_id"), intParam(aParams, "item_id"));
                if (aPath.endsWith("add")) {
                    lHidden.add(lKey);
                } else {
                    lHidden.remove(lKey);
                }
                return ok(lData);
            }
            case "comment/list": {
                List<JSONObject> lList = new ArrayList<>();
                for (int i = mComments.size() - 1; i >= 0; i--) {
                    JSONObject lComment = mComments.get(i);
                    if (lComment.getString("category_id").equals(aParams.get("category_id"))
                            && lComment.getString("album_id").equals(aParams.get("album_id"))) {
                        lList.add(lComment);
                    }
                }
                lData.put("comment_list", page(lList, aParams));
                lData.put("total_page", (lList.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                return ok(lData);
            }
            case "comment/hot_words": {
                JSONObject lCategory = mCatalog.category(intParam(aParams, "category_id"));
                JSONArray lWords = new JSONArray();
                for (Object lWord : (lCategory != null ? lCategory : mCatalog.mRoot).getJSONArray("hot_words")) {
                    lWords.add(obj("key", lWord));
                }
                lData.put("comment_hot_list", lWords);
                return ok(lData);
            }
            case "feedback/info": {
                JSONObject lCategory = mCatalog.category(intParam(aParams, "category_id"));
                if (lCategory == null) {
                    return fail(FLAG_FAIL, "no such category");
                }
                lData.put("cause", lCategory.getJSONArray("causes"));
                JSONArray lInfo = new JSONArray();
                for (Object lObject : lCategory.getJSONArray("cards")) {
                    JSONObject lCard = (JSONObject) lObject;
                    if (Catalog.fitsAge(lCard, aParams.get("age"), aParams.get("age_filter"))) {
                        lInfo.add(obj("feed_id", lCard.getString("id"), "feed_name", lCard.getString("name"),
                                "feed_icon", aBase + "files/img/card-" + lCard.getString("id") + "-icon.png"));
                    }
                }
                lData.put("info_list", lInfo);
                return ok(lData);
            }
            case "schedule/tag_content": {
                List<JSONObject> lList = mCatalog.schedule(intParam(aParams, "tag_id"),
                        lUser == null ? new LinkedHashSet<String>() : lUser.mOwned, aBase);
                lData.put("schedule_tag_content_list", page(lList, aParams));
                lData.put("total_page", (lList.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                return ok(lData);
            }
            case "course/detail": {
                JSONObject lCourse = mCatalog.course(intParam(aParams, "target_id"));
                if (lCourse == null) {
                    return fail(FLAG_FAIL, "no such course");
                }
                lData.put("quality_course", mCatalog.courseBean(lCourse, aBase));
                return ok(lData);
            }
            default:
                break;
        }
        // The commands below act for the signed-in user.
        if (!aPath.matches("user/.*|comment/submit|feedback/submit|course/.*|pay/order")) {
            return null;
        }
        if (lUser == null) {
            return fail(FLAG_NOT_SIGNED_IN, "not signed in");
        }
        switch (aPath) {
            case "user/logout":
                mSessions.remove(aParams.get("session_key"));
                return ok(lData);
            case "user/consumer_protection":
                lData.put("consumer_protection", lUser.mBudget);
                return ok(lData);
            case "user/consumer_protection/save":
                for (String lKey : new String[]{"allow_child_buy", "payment_cycle_day", "payment_sinocoin_limit"}) {
                    lUser.mBudget.put(lKey, intParam(aParams, lKey));
                }
                return ok(lData);
            case "user/eye_set": {
                // The app only reads it; a parent's page would send each_usage_time to set it.
                if (aParams.containsKey("each_usage_time")) {
                    lUser.mEyeTime = intParam(aParams, "each_usage_time");
                }
                lData.put("shield_eye_set", obj("each_usage_time", lUser.mEyeTime));
                return ok(lData);
            }
            case "comment/submit": {
                String lText = aParams.get("content");
                if (lText == null || lText.trim().isEmpty()) {
                    return fail(FLAG_FAIL, "empty comment");
                }
                mComments.add(obj("category_id", String.valueOf(aParams.get("category_id")),
                        "album_id", String.valueOf(aParams.get("target_id")), "user_id", lUser.mId, "user_name", lUser.mName,
                        "user_icon", lUser.mIcon, "comment", lText.trim(), "score", aParams.get("score"), "create_time", now()));
                lData.put("result", "1");
                return ok(lData);
            }
            case "feedback/submit": {
                String lIds = aParams.get("feed_ids");
                mFeedback.add(obj("user_id", lUser.mId, "category_id", aParams.get("category_id"),
                        "feed_ids", lIds == null || lIds.isEmpty() ? new JSONArray() : JSON.parseArray(lIds), "email", aParams.get("email"),
                        "cause", aParams.get("cause"), "reason", aParams.get("reason"), "create_time", now()));
                lData.put("result", "1");
                return ok(lData);
            }
            case "course/bought": {
                List<JSONObject> lList = new ArrayList<>();
                for (String lKey : lUser.mOwned) {
                    if (!lKey.startsWith("course:")) {
                        String[] lParts = lKey.split(":");
                        lList.add(mCatalog.boughtBean(Integer.parseInt(lParts[0]), Integer.parseInt(lParts[1]), aBase));
                    }
                }
                lData.put("detail_list", page(lList, aParams));
                return ok(lData);
            }
            case "course/free_buy": {
                JSONObject lCourse = mCatalog.course(intParam(aParams, "course_id"));
                if (lCourse == null || !lCourse.getString("price").startsWith("0.00")) {
                    return fail(FLAG_FAIL, lCourse == null ? "no such course" : "not a free course");
                }
                if (!lUser.mOwned.add("course:" + lCourse.getIntValue("id"))) {
                    return fail(FLAG_ALREADY_BOUGHT, "already enrolled");
                }
                for (Object lTarget : lCourse.getJSONArray("targets")) {
                    JSONArray lPair = (JSONArray) lTarget;
                    lUser.mOwned.add(Catalog.key(lPair.getIntValue(0), lPair.getIntValue(1)));
                }
                lData.put("result", "1");
                return ok(lData);
            }
            case "pay/order": {
                JSONObject lCourse = mCatalog.course(intParam(aParams, "course_id"));
                if (lCourse == null) {
                    return fail(FLAG_FAIL, "no such course");
                }
                return order(lUser, "course:" + lCourse.getIntValue("id"), lCourse.getString("name"),
                        lCourse.getString("price"), aParams.get("pay_type"), aBase);
            }
            default:
                return null;
        }
    }

    /** Command 3: finds or creates the user of the openid and opens a new session. */
    private JSONObject signIn(Map<String, String> aParams, String aBase) {
        String lOpenid = aParams.get("openid");
        if (lOpenid == null || lOpenid.isEmpty()) {
            return fail(FLAG_FAIL, "openid missing");
        }
        User lUser = mUsers.get(lOpenid);
        if (lUser == null) {
            lUser = new User();
            lUser.mId = mNextUserId++;
            // A new account holds 100 coins; the budget page caps the coin limit at the balance.
            lUser.mBudget = obj("allow_child_buy", 0, "payment_sinocoin_limit", 0, "payment_cycle_day", 0, "user_balance", 100);
            mUsers.put(lOpenid, lUser);
        }
        lUser.mName = aParams.containsKey("nickname") ? aParams.get("nickname") : "User " + lUser.mId;
        lUser.mIcon = aParams.containsKey("avatar") ? aParams.get("avatar") : aBase + "files/img/user-" + lUser.mId + ".png";
        String lSession = UUID.randomUUID().toString();
        mSessions.put(lSession, lUser);
        return ok(obj("session_key", lSession, "user_data", obj("id", lUser.mId, "username", lUser.mName, "email", "",
                "country", "CN", "country_id", 1, "sex", 0, "usericon", lUser.mIcon, "pic_id", 0,
                "allow_child_buy", lUser.mBudget.getIntValue("allow_child_buy"))));
    }

    /** Creates an unpaid order; the reply holds PayServerDataBean (rsa_str for Ali, rsa_obj for the rest). */
    private JSONObject order(User aUser, String aProduct, String aName, String aPrice, String aPayType, String aBase) {
        if (owns(aUser, aProduct)) {
            return fail(FLAG_ALREADY_BOUGHT, "already bought");
        }
        String lSn = "SO" + System.currentTimeMillis() + (mOrders.size() + 1);
        mOrders.add(obj("order_sn", lSn, "user_id", aUser.mId, "product", aProduct, "price", aPrice, "pay_type", aPayType,
                "status", "unpaid", "create_time", now()));
        JSONObject lObj = obj("appid", "stub-app", "partnerid", "stub-partner", "prepayid", lSn, "noncestr", UUID.randomUUID().toString(),
                "timestamp", System.currentTimeMillis() / 1000, "sign", "unsigned", "client_id", "stub-client", "amount", aPrice,
                "currency_code", "CNY", "short_description", aName, "invoice_number", lSn, "custom", String.valueOf(aUser.mId),
                "service_id", "stub-service", "app_secret", "stub-secret", "display_string", aName, "product_name", aName,
                "applicationID", "stub-app", "merchantId", "stub-merchant", "merchantName", "Stub Store", "productName", aName,
                "productDesc", aName, "requestId", lSn, "sdkChannel", 1, "urlVer", "2", "url", aBase + "store/", "extReserved", "",
                "serviceCatalog", "X6", "country", "CN", "currency", "CNY", "productId", aProduct, "order_sn", lSn, "order_type", 1);
        return ok(obj("rsa_str", "out_trade_no=" + lSn + "&total_amount=" + aPrice + "&subject=" + aName + "&sign=unsigned",
                "rsa_obj", lObj));
    }

    /** The store page's order call: product "course:id" or "category:cardId". */
    private JSONObject storeOrder(Map<String, String> aParams, String aBase) {
        User lUser = mSessions.get(aParams.get("session_key"));
        String lProduct = String.valueOf(aParams.get("product"));
        String[] lParts = lProduct.split(":");
        JSONObject lTarget = lParts.length != 2 || !lParts[1].matches("\\d+") ? null
                : "course".equals(lParts[0]) ? mCatalog.course(Integer.parseInt(lParts[1])) : mCatalog.card(Integer.parseInt(lParts[1]));
        if (lUser == null) {
            return fail(FLAG_NOT_SIGNED_IN, "not signed in");
        } else if (lTarget == null) {
            return fail(FLAG_FAIL, "no such product");
        }
        String lPrice = lTarget.containsKey("price") ? lTarget.getString("price") : "0.00";
        return order(lUser, lProduct, lTarget.getString("name"), lPrice, aParams.get("pay_type"), aBase);
    }

    /**
     * The H5 store (API.API2 = shop_url + "/"): the list of paid cards and courses, and a
     * product page (Detail/category/id or Detail/course/id, or the list page with Modal_type,
     * Modal_cat and Modal_id) whose buttons call the app's "Android" bridge.
     */
    private String store(String aPath, Map<String, String> aParams, String aRawQuery, String aBase) {
        String lQuery = aRawQuery == null ? "" : aRawQuery;
        String lKind = null;
        int lId = 0;
        if (aPath.matches("/store/Detail/(course|\\d+)/\\d+")) {
            String[] lParts = aPath.split("/");
            lKind = lParts[3];
            lId = Integer.parseInt(lParts[4]);
        } else if (aParams.containsKey("Modal_id") && aParams.get("Modal_id").matches("\\d+")) {
            lKind = "4".equals(aParams.get("Modal_type")) ? "course" : aParams.get("Modal_cat");
            lId = Integer.parseInt(aParams.get("Modal_id"));
        }
        if (lKind == null) {
            List<String[]> lLinks = new ArrayList<>();
            for (JSONObject lCard : mCatalog.cards()) {
                if (lCard.getIntValue("free") == 0) {
                    lLinks.add(new String[]{aBase + "store/Detail/" + lCard.getIntValue("category_id") + "/" + lCard.getIntValue("id")
                            + "?" + lQuery, lCard.getString("name"), lCard.getString("price")});
                }
            }
            for (JSONObject lCourse : mCatalog.courses()) {
                if (lCourse.getString("price").startsWith("0.00")) {
                    continue;
                }
                lLinks.add(new String[]{aBase + "store/Detail/course/" + lCourse.getIntValue("id") + "?" + lQuery,
                        lCourse.getString("name"), lCourse.getString("price")});
            }
            return StubFiles.storeList(lLinks);
        }
        User lUser = mSessions.get(aParams.get("session_key"));
        JSONObject lProduct = "course".equals(lKind) ? mCatalog.course(lId) : mCatalog.card(lId);
        if (lProduct == null) {
            return null;
        }
        String lOpenJs;
        String lPicture;
        String lKey;
        if ("course".equals(lKind)) {
            lKey = "course:" + lId;
            JSONArray lFirst = lProduct.getJSONArray("targets").getJSONArray(0);
            JSONObject lItem = lFirst.getIntValue(0) == 49 ? mCatalog.item(lFirst.getIntValue(1)) : null;
            lOpenJs = "Android.callOpenApp('" + lFirst.getIntValue(0) + "','" + (lItem == null ? lFirst.getIntValue(1)
                    : lItem.getIntValue("card_id")) + "','" + lFirst.getIntValue(1) + "')";
            lPicture = aBase + "files/img/course-" + lId + "-banner.png";
        } else {
            lKey = Catalog.key(lProduct.getIntValue("category_id"), lId);
            lOpenJs = "Android.callOpen('" + lProduct.getIntValue("category_id") + "','" + lId + "')";
            lPicture = aBase + "files/img/card-" + lId + ".png";
        }
        boolean lOwned = lProduct.getIntValue("free") == 1 || owns(lUser, lKey);
        String lSession = lUser == null ? "" : aParams.get("session_key");
        // A free card has no price.
        String lPrice = lProduct.containsKey("price") ? lProduct.getString("price") : "0.00";
        return StubFiles.storeDetail(lProduct.getString("name"), lPicture, lPrice, lOwned ? lOpenJs : null,
                lUser != null, "Detail/" + lKind + "/" + lId + "?", aBase + "store/order?session_key=" + lSession + "&product=" + lKey);
    }

    private JSONObject adConfig(String aBase) {
        JSONObject lAds = mCatalog.mRoot.getJSONObject("ads");
        JSONArray lPics = new JSONArray();
        for (Object lName : lAds.getJSONArray("pics")) {
            lPics.add(aBase + "files/img/" + lName + ".png");
        }
        return obj("min_ver", lAds.getIntValue("min_ver"), "max_ver", lAds.getIntValue("max_ver"),
                "ad_fans", obj("status", lAds.getIntValue("status"), "pics", lPics));
    }

    private static boolean owns(User aUser, String aKey) {
        return aUser != null && aUser.mOwned.contains(aKey);
    }

    /** Page "page" (from 1) of aList; past the end it is empty. */
    private static List<JSONObject> page(List<JSONObject> aList, Map<String, String> aParams) {
        int lPage = Math.max(1, intParam(aParams, "page"));
        int lFrom = Math.min(aList.size(), (lPage - 1) * PAGE_SIZE);
        return new ArrayList<>(aList.subList(lFrom, Math.min(aList.size(), lFrom + PAGE_SIZE)));
    }

    /** The parameter as an int; 0 when missing or not a number. */
    private static int intParam(Map<String, String> aParams, String aName) {
        try {
            return Integer.parseInt(aParams.get(aName).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JSONObject ok(JSONObject aData) {
        return obj("flag", FLAG_OK, "msg", "ok", "data", aData);
    }

    private static JSONObject fail(int aFlag, String aMsg) {
        return obj("flag", aFlag, "msg", aMsg);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Decodes a query or form body (UTF-8). */
    private static Map<String, String> parse(String aText) {
        Map<String, String> lParams = new HashMap<>();
        if (aText == null || aText.isEmpty()) {
            return lParams;
        }
        for (String lPair : aText.split("&")) {
            int lEqual = lPair.indexOf('=');
            try {
                String lName = URLDecoder.decode(lEqual < 0 ? lPair : lPair.substring(0, lEqual), "UTF-8");
                lParams.put(lName, lEqual < 0 ? "" : URLDecoder.decode(lPair.substring(lEqual + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                lParams.put(lPair, "");
            }
        }
        return lParams;
    }

    private static void send(HttpExchange aExchange, int aStatus, String aType, byte[] aBody) throws IOException {
        aExchange.getResponseHeaders().set("Content-Type", aType);
        aExchange.sendResponseHeaders(aStatus, aBody.length == 0 ? -1 : aBody.length);
        OutputStream lOut = aExchange.getResponseBody();
        lOut.write(aBody);
        lOut.close();
    }
}
