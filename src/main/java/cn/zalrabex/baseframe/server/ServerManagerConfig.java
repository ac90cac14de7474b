package cn.zalrabex.baseframe.server;

import android.util.SparseArray;

import com.zalrabex.kids.mode_new.ms.util.API;

/**
 * Server protocol: the path of each command and the request parameter names.
 * <p>
 * Every request is an HTTP POST (form, UTF-8) to {@code API.API + path}. Besides the parameters
 * below it carries {@code session_key} when a user is signed in. The reply is JSON
 * {@code {"flag": int, "msg": string, "data": {...}}}; flag {@value ServerManagerPlus#SUCCESS_FLAG}
 * is success, 101001 = not signed in, 102002 = already bought; "data" holds the fields of
 * {@code cn.zalrabex.exframe.server.ServerDataBean} (of {@code PayServerDataBean} for command 5).
 * <pre>
 * cmd  path                       params (reply data read)
 *  1   app/init                   - (is_shop_open, shop_url, is_recomm_daily, is_play_open, is_new, latest_version{url,intro,force})
 *  3   user/third_login           nickname, openid, unionid, platform, avatar (session_key, user_data{...})
 *  5   pay/order                  course_id, price_type, pay_type (rsa_str | rsa_obj{...})
 *  7   comment/list               album_id, target_id, category_id, page (comment_list[], total_page)
 *  8   comment/hot_words          category_id, album_id (comment_hot_list[{key}])
 *  9   comment/submit             target_id (album id), content, category_id, score
 * 15   user/consumer_protection   - (consumer_protection{allow_child_buy, payment_sinocoin_limit, payment_cycle_day, user_balance})
 * 16   user/consumer_protection/save   allow_child_buy, payment_cycle_day, payment_sinocoin_limit
 * 17   recommend/daily            - (recommend_list[])
 * 18   feedback/info              category_id, age, age_filter (cause[], info_list[])
 * 19   feedback/submit            feed_ids (JSON array), email, cause, reason, category_id (result "1")
 * 20   schedule/tag_content       tag_id, page (schedule_tag_content_list[], total_page)
 * 21   course/detail              target_id (quality_course{...})
 * 22   course/bought              page (detail_list[]; empty = last page)
 * 25   user/eye_set               - (shield_eye_set{each_usage_time})
 * 26   content/cards              category_id, age, age_filter (subcate_list[])
 * 29   user/logout                -
 * 30   course/free_buy            course_id, price_type
 * 32   content/items              target_id (card id), category_id, age, age_filter (belong_data{name}, detail_data[])
 * 33   content/blacklist/add      category_id, item_id (hides a card from the child's lists)
 * 34   content/blacklist/remove   category_id, item_id
 * </pre>
 */
public class ServerManagerConfig {

    /**
     * Parameter names by index; null slots are not sent by any caller.
     */
    public static String[] DATA_PARAMS = {
            "nickname", "openid", "unionid", "platform", "avatar", // 0-4 third-party sign-in
            "pay_type", "category_id", "target_id", "item_id", "album_id", // 5-9
            "content", "score", "page", null, null, // 10-14
            null, null, "allow_child_buy", "payment_cycle_day", "payment_sinocoin_limit", // 15-19
            "feed_ids", "email", "cause", "reason", "tag_id", // 20-24
            "course_id", "price_type", null, null, null, // 25-29
            "age", "age_filter" // 30-31
    };

    private static final SparseArray<String> PATHS = new SparseArray<>();

    static {
        PATHS.put(1, "app/init");
        PATHS.put(3, "user/third_login");
        PATHS.put(5, "pay/order");
        PATHS.put(7, "comment/list");
        PATHS.put(8, "comment/hot_words");
        PATHS.put(9, "comment/submit");
        PATHS.put(15, "user/consumer_protection");
        PATHS.put(16, "user/consumer_protection/save");
        PATHS.put(17, "recommend/daily");
        PATHS.put(18, "feedback/info");
        PATHS.put(19, "feedback/submit");
        PATHS.put(20, "schedule/tag_content");
        PATHS.put(21, "course/detail");
        PATHS.put(22, "course/bought");
        PATHS.put(25, "user/eye_set");
        PATHS.put(26, "content/cards");
        PATHS.put(29, "user/logout");
        PATHS.put(30, "course/free_buy");
        PATHS.put(32, "content/items");
        PATHS.put(33, "content/blacklist/add");
        PATHS.put(34, "content/blacklist/remove");
    }

    /**
     * Full URL of a command, or null for a number that is not mapped.
     */
    public static String getUrl(int aCommand) {
        String lPath = PATHS.get(aCommand);
        return lPath == null ? null : API.API + lPath;
    }
}
