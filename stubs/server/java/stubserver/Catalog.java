// Part of the content server stand-in (stubs/server), which stands in for the app's content server:
// the catalog it serves.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The content catalog (catalog.json) and the reply objects built from it, with their field names
 * as the app's ServerDataBean has them. Links point at the base URL given (the serving server).
 */
final class Catalog {

    final JSONObject mRoot;
    private final Map<Integer, JSONObject> mCategories = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> mCards = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> mItems = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> mCourses = new LinkedHashMap<>();

    /** Reads the catalog and indexes it; each card gets "category_id" and "ordid", each item "card_id" too. */
    Catalog(InputStream aIn) throws IOException {
        mRoot = JSON.parseObject(new String(readAll(aIn), StandardCharsets.UTF_8));
        for (Object lCategoryObject : mRoot.getJSONArray("categories")) {
            JSONObject lCategory = (JSONObject) lCategoryObject;
            mCategories.put(lCategory.getInteger("id"), lCategory);
            JSONArray lCards = lCategory.getJSONArray("cards");
            for (int i = 0; i < lCards.size(); i++) {
                JSONObject lCard = lCards.getJSONObject(i);
                lCard.put("category_id", lCategory.getInteger("id"));
                lCard.put("ordid", i + 1);
                mCards.put(lCard.getInteger("id"), lCard);
                for (Object lItemObject : lCard.getJSONArray("items")) {
                    JSONObject lItem = (JSONObject) lItemObject;
                    lItem.put("card_id", lCard.getInteger("id"));
                    lItem.put("category_id", lCategory.getInteger("id"));
                    mItems.put(lItem.getInteger("id"), lItem);
                }
            }
        }
        for (Object lCourseObject : mRoot.getJSONArray("courses")) {
            JSONObject lCourse = (JSONObject) lCourseObject;
            mCourses.put(lCourse.getInteger("id"), lCourse);
        }
    }

    JSONObject category(int aId) {
        return mCategories.get(aId);
    }

    JSONObject card(int aId) {
        return mCards.get(aId);
    }

    JSONObject item(int aId) {
        return mItems.get(aId);
    }

    JSONObject course(int aId) {
        return mCourses.get(aId);
    }

    Collection<JSONObject> cards() {
        return mCards.values();
    }

    Collection<JSONObject> courses() {
        return mCourses.values();
    }

    /** True when aAgeFilter is not "1", aAge is not a number, or the card lists aAge. */
    static boolean fitsAge(JSONObject aCard, String aAge, String aAgeFilter) {
        if (!"1".equals(aAgeFilter)) {
            return true;
        }
        try {
            return aCard.getJSONArray("ages").contains(Integer.parseInt(aAge));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** Owned-set key of a purchasable target: "category:id". */
    static String key(int aCategoryId, int aId) {
        return aCategoryId + ":" + aId;
    }

    /** A JSON object of key, value pairs, in that order. */
    static JSONObject obj(Object... aPairs) {
        JSONObject lObject = new JSONObject(true);
        for (int i = 0; i < aPairs.length; i += 2) {
            lObject.put((String) aPairs[i], aPairs[i + 1]);
        }
        return lObject;
    }

    /** A card as SubcateListBean. */
    JSONObject cardBean(JSONObject aCard, String aBase, boolean aFree) {
        int lId = aCard.getIntValue("id");
        int lCategoryId = aCard.getIntValue("category_id");
        return obj("id", lId, "name", aCard.getString("name"), "desc", aCard.getString("desc"),
                "amount", aCard.getJSONArray("items").size(), "category_id", lCategoryId,
                "categorys", new String[]{String.valueOf(lCategoryId)}, "category_names", category(lCategoryId).getString("name"),
                "down_url", "", "duration", aCard.getString("duration"), "icon", aBase + "files/img/card-" + lId + "-icon.png",
                "lang_id", 1, "images", aBase + "files/img/card-" + lId + ".png", "pic_show_type", 1, "album_ages", ages(aCard),
                "ordid", aCard.getIntValue("ordid"), "is_free", aFree ? 1 : 0, "type", 1, "tag", 0, "is_online", 1);
    }

    /** An item of a card as DetailDataBean. */
    JSONObject itemBean(JSONObject aItem, String aBase) {
        int lId = aItem.getIntValue("id");
        int lCategoryId = aItem.getIntValue("category_id");
        JSONArray lImages = new JSONArray();
        JSONArray lPages = new JSONArray();
        for (int i = 1; lCategoryId == 49 && i <= 3; i++) {
            lImages.add(obj("img_url", aBase + "files/img/item-" + lId + "-shot" + i + ".png", "pic_show_type", 1));
        }
        for (int i = 1; lCategoryId == 62 && i <= aItem.getIntValue("pages"); i++) {
            lPages.add(obj("direction", aItem.getIntValue("direction"), "page_url", aBase + "files/img/" + pageImage(aItem, i),
                    "page_music", aBase + "files/media/book-" + lId + "-p" + i + ".mp3"));
        }
        // is_online: for books 1 = portrait, else landscape; elsewhere 1 = a downloadable file, or
        // the item's "source" (2 = a streaming site, 4 = a web page).
        return obj("id", lId, "name", aItem.getString("name"),
                "desc", aItem.containsKey("desc") ? aItem.getString("desc") : aItem.getString("name"),
                "duration", aItem.containsKey("duration") ? aItem.getString("duration") : "", "is_new", aItem.getIntValue("new"),
                "album_id", aItem.getIntValue("card_id"), "category_id", lCategoryId, "icon", aBase + "files/img/item-" + lId + ".png",
                "pic_show_type", 1, "is_online", aItem.containsKey("source") ? aItem.getIntValue("source")
                        : lCategoryId == 62 && aItem.getIntValue("direction") != 1 ? 2 : 1,
                "version_name", "1.0", "version_code", "1", "pack_name", lCategoryId == 49 ? aItem.getString("pack") : "",
                "down_url", downUrl(aItem, aBase), "images", lImages, "online_image_page", lPages);
    }

    /** Name of a book page picture; "_v" marks a portrait picture. */
    static String pageImage(JSONObject aBook, int aPage) {
        return "book-" + aBook.getIntValue("id") + "-p" + aPage + (aBook.getIntValue("direction") == 1 ? "_v" : "") + ".png";
    }

    static String downUrl(JSONObject aItem, String aBase) {
        int lId = aItem.getIntValue("id");
        switch (aItem.getIntValue("category_id")) {
            case 49:
                return aBase + "files/apk/" + aItem.getString("pack") + ".apk";
            case 50:
                return aBase + "files/media/item-" + lId + ".mp4";
            case 51:
                return aBase + "files/media/item-" + lId + ".mp3";
            default:
                return aBase + "files/book/" + lId + ".zip";
        }
    }

    /** The daily recommendations as RecommendListBean. */
    JSONArray recommendations(String aBase) {
        JSONArray lList = new JSONArray();
        for (Object lObject : mRoot.getJSONArray("recommend")) {
            JSONObject lEntry = (JSONObject) lObject;
            int lId = lEntry.getIntValue("id");
            lList.add(obj("id", lId, "category_id", lEntry.getIntValue("category_id"), "name", lEntry.getString("name"), "lang_id", 1,
                    "img_url", aBase + "files/img/recommend-" + lId + ".png", "thumb_url", aBase + "files/img/recommend-" + lId + "-thumb.png",
                    "video_url", aBase + "files/media/recommend-" + lId + ".mp4", "target_type", lEntry.getIntValue("target_type"),
                    "target_id", lEntry.getIntValue("target_id")));
        }
        return lList;
    }

    /**
     * The syllabus entries of a tag as ScheduleTagContentListBean: its courses (target type 4)
     * then its cards (type 3). aOwned holds the user's owned keys and "course:id" entries.
     */
    List<JSONObject> schedule(int aTag, Set<String> aOwned, String aBase) {
        List<JSONObject> lList = new ArrayList<>();
        for (JSONObject lCourse : mCourses.values()) {
            if (lCourse.getJSONArray("tags").contains(aTag)) {
                JSONArray lFirst = lCourse.getJSONArray("targets").getJSONArray(0);
                int lId = lCourse.getIntValue("id");
                lList.add(scheduleBean(lCourse, 4, lFirst.getIntValue(0), aOwned.contains("course:" + lId),
                        aBase + "files/img/course-" + lId + "-thumb.png", aBase + "files/media/course-" + lId + "-1.mp4",
                        targetInfo(lFirst.getIntValue(0), lFirst.getIntValue(1), aBase)));
            }
        }
        for (JSONObject lCard : mCards.values()) {
            JSONArray lTags = lCard.getJSONArray("tags");
            if (lTags != null && lTags.contains(aTag)) {
                int lId = lCard.getIntValue("id");
                int lCategoryId = lCard.getIntValue("category_id");
                lList.add(scheduleBean(lCard, 3, lCategoryId, lCard.getIntValue("free") == 1 || aOwned.contains(key(lCategoryId, lId)),
                        aBase + "files/img/card-" + lId + ".png", aBase + "files/media/card-" + lId + "-preview.mp4",
                        targetInfo(lCategoryId, lId, aBase)));
            }
        }
        return lList;
    }

    private static JSONObject scheduleBean(JSONObject aTarget, int aType, int aCategoryId, boolean aBought, String aImage,
                                           String aVideo, JSONObject aInfo) {
        return obj("id", aTarget.getIntValue("id"), "name", aTarget.getString("name"), "is_buy", aBought ? 1 : 0, "lang_id", 1,
                "category_id", aCategoryId, "img_url", aImage, "target_id", aTarget.getIntValue("id"),
                "target_name", aTarget.getString("name"), "target_type", aType, "video_url", aVideo, "target_info", aInfo);
    }

    /**
     * What a purchasable target opens, as DetailListBean.TargetInfoBean (a superset of the
     * schedule's TargetInfoBean): a game item for category 49, else a card.
     */
    JSONObject targetInfo(int aCategoryId, int aId, String aBase) {
        JSONObject lItem = aCategoryId == 49 ? item(aId) : null;
        JSONObject lCard = lItem != null ? card(lItem.getIntValue("card_id")) : card(aId);
        JSONObject lInfo = obj("card_id", lCard.getIntValue("id"), "icon", aBase + "files/img/card-" + lCard.getIntValue("id") + "-icon.png",
                "album_ages", ages(lCard), "desc", lCard.getString("desc"), "duration", lCard.getString("duration"),
                "category_names", category(lCard.getIntValue("category_id")).getString("name"), "pic_show_type", 1,
                "pack_name", "", "images", new JSONArray());
        if (lItem != null) {
            JSONObject lItemBean = itemBean(lItem, aBase);
            for (String lKey : new String[]{"pack_name", "version_code", "version_name", "down_url", "images"}) {
                lInfo.put(lKey, lItemBean.get(lKey));
            }
        }
        return lInfo;
    }

    /** A bought target as DetailListBean. */
    JSONObject boughtBean(int aCategoryId, int aId, String aBase) {
        JSONObject lTarget = aCategoryId == 49 ? item(aId) : card(aId);
        return obj("category_id", aCategoryId, "target_id", aId, "title", lTarget.getString("name"),
                "thumb", aBase + "files/img/" + (aCategoryId == 49 ? "item-" + aId : "card-" + aId + "-icon") + ".png",
                "lang_id", 1, "target_info", targetInfo(aCategoryId, aId, aBase));
    }

    /** A course as QualityCourseBean. */
    JSONObject courseBean(JSONObject aCourse, String aBase) {
        int lId = aCourse.getIntValue("id");
        JSONArray lLessons = new JSONArray();
        JSONArray lNames = aCourse.getJSONArray("lessons");
        for (int i = 0; i < lNames.size(); i++) {
            lLessons.add(obj("name", lNames.getString(i), "video_url", aBase + "files/media/course-" + lId + "-" + (i + 1) + ".mp4",
                    "thumb_url", aBase + "files/img/course-" + lId + "-" + (i + 1) + ".png"));
        }
        return obj("course_id", String.valueOf(lId), "intro", aCourse.getString("name") + "\n" + aCourse.getString("intro"),
                "price", aCourse.getString("price"), "ori_price", aCourse.getString("ori_price"),
                "price_type", aCourse.getIntValue("price_type"), "banner", aBase + "files/img/course-" + lId + "-banner.png",
                "thumb", aBase + "files/img/course-" + lId + "-thumb.png", "item_list", lLessons);
    }

    private static List<String> ages(JSONObject aCard) {
        List<String> lAges = new ArrayList<>();
        for (Object lAge : aCard.getJSONArray("ages")) {
            lAges.add(String.valueOf(lAge));
        }
        return lAges;
    }

    static byte[] readAll(InputStream aIn) throws IOException {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        byte[] lBuffer = new byte[8192];
        for (int lRead; (lRead = aIn.read(lBuffer)) > 0; ) {
            lOut.write(lBuffer, 0, lRead);
        }
        aIn.close();
        return lOut.toByteArray();
    }
}
