/*
 * Holds the data part of a server reply as one flat bean, filled by name from the JSON, with
 * nested static classes for the objects and list items that different requests return. A reply
 * carries only some keys, so the rest keep Java defaults: 0 for numbers and null for strings,
 * objects and lists, except one list in DetailDataBean. Getters return the stored references and
 * setters store what they receive, so a list read from the bean is the bean's own list. Nested
 * classes are static with only the implicit no-argument constructor, so they can be created
 * without an outer instance.
 */
package cn.zalrabex.exframe.server;

import cn.zalrabex.baseframe.server.entity.IServerDataBean;

import java.util.ArrayList;
import java.util.List;

/** Data object of a server reply (fastjson bean; keys are the snake_case property names). */
public class ServerDataBean implements IServerDataBean {
    /**
     * These int flags have no separate "missing" state: a reply without the key leaves 0, which
     * reads the same as an explicit 0 from the server.
     */
    private int is_play_open;
    private int is_shop_open;
    /**
     * Text stays null when the key is absent, so check before parsing or opening it.
     */
    private String shop_url;
    private int is_new;
    /**
     * Nested object, null unless this reply carries it; check before calling its getters.
     */
    private LatestVersionBean latest_version;
    private int is_recomm_daily;
    /**
     * The key is kept as the exact text received; nothing here trims or validates it.
     */
    private String session_key;
    private UserDataBean user_data;
    private ShieldEyeSetBean shield_eye_set;
    private QualityCourseBean quality_course;
    /**
     * Every list field stays null, not empty, when its key is missing; ArrayUtil.isEmpty treats
     * null and empty alike.
     */
    private List<RecommendListBean> recommend_list;
    private List<DetailListBean> detail_list;
    private List<ScheduleTagContentListBean> schedule_tag_content_list;
    /**
     * Page count as sent; a reply without paging leaves 0, so a loop bounded by it runs no pages.
     */
    private int total_page;
    private List<SubcateListBean> subcate_list;
    private List<CommentListBean> comment_list;
    private List<CommentHotListBean> comment_hot_list;
    private BelongDataBean belong_data;
    private List<DetailDataBean> detail_data;
    private ConsumerProtectionBean consumer_protection;
    /**
     * A list of plain strings rather than beans, so each element is used as sent.
     */
    private List<String> cause;
    private List<InfoListBean> info_list;
    /**
     * Single text value; null when the reply has no such key.
     */
    private String result;

    /**
     * The accessors keep the snake_case field names, underscores included; renaming one changes
     * the property name and so the JSON key it is matched to.
     */
    public int getIs_play_open() { return is_play_open; }
    public void setIs_play_open(int aIs_play_open) { is_play_open = aIs_play_open; }
    public int getIs_shop_open() { return is_shop_open; }
    public void setIs_shop_open(int aIs_shop_open) { is_shop_open = aIs_shop_open; }
    public String getShop_url() { return shop_url; }
    public void setShop_url(String aShop_url) { shop_url = aShop_url; }
    public int getIs_new() { return is_new; }
    public void setIs_new(int aIs_new) { is_new = aIs_new; }
    public LatestVersionBean getLatest_version() { return latest_version; }
    public void setLatest_version(LatestVersionBean aLatest_version) { latest_version = aLatest_version; }
    public int getIs_recomm_daily() { return is_recomm_daily; }
    public void setIs_recomm_daily(int aIs_recomm_daily) { is_recomm_daily = aIs_recomm_daily; }
    public String getSession_key() { return session_key; }
    public void setSession_key(String aSession_key) { session_key = aSession_key; }
    public UserDataBean getUser_data() { return user_data; }
    public void setUser_data(UserDataBean aUser_data) { user_data = aUser_data; }
    public ShieldEyeSetBean getShield_eye_set() { return shield_eye_set; }
    public void setShield_eye_set(ShieldEyeSetBean aShield_eye_set) { shield_eye_set = aShield_eye_set; }
    public QualityCourseBean getQuality_course() { return quality_course; }
    public void setQuality_course(QualityCourseBean aQuality_course) { quality_course = aQuality_course; }
    /**
     * Returns the stored list itself, so adding to or removing from it changes this bean's data.
     */
    public List<RecommendListBean> getRecommend_list() { return recommend_list; }
    public void setRecommend_list(List<RecommendListBean> aRecommend_list) { recommend_list = aRecommend_list; }
    public List<DetailListBean> getDetail_list() { return detail_list; }
    public void setDetail_list(List<DetailListBean> aDetail_list) { detail_list = aDetail_list; }
    /**
     * The setter stores the caller's list reference as is; later changes to that list show through
     * this getter.
     */
    public List<ScheduleTagContentListBean> getSchedule_tag_content_list() { return schedule_tag_content_list; }
    public void setSchedule_tag_content_list(List<ScheduleTagContentListBean> aSchedule_tag_content_list) { schedule_tag_content_list = aSchedule_tag_content_list; }
    public int getTotal_page() { return total_page; }
    public void setTotal_page(int aTotal_page) { total_page = aTotal_page; }
    public List<SubcateListBean> getSubcate_list() { return subcate_list; }
    public void setSubcate_list(List<SubcateListBean> aSubcate_list) { subcate_list = aSubcate_list; }
    public List<CommentListBean> getComment_list() { return comment_list; }
    public void setComment_list(List<CommentListBean> aComment_list) { comment_list = aComment_list; }
    public List<CommentHotListBean> getComment_hot_list() { return comment_hot_list; }
    public void setComment_hot_list(List<CommentHotListBean> aComment_hot_list) { comment_hot_list = aComment_hot_list; }
    public BelongDataBean getBelong_data() { return belong_data; }
    public void setBelong_data(BelongDataBean aBelong_data) { belong_data = aBelong_data; }
    public List<DetailDataBean> getDetail_data() { return detail_data; }
    public void setDetail_data(List<DetailDataBean> aDetail_data) { detail_data = aDetail_data; }
    public ConsumerProtectionBean getConsumer_protection() { return consumer_protection; }
    public void setConsumer_protection(ConsumerProtectionBean aConsumer_protection) { consumer_protection = aConsumer_protection; }
    public List<String> getCause() { return cause; }
    public void setCause(List<String> aCause) { cause = aCause; }
    public List<InfoListBean> getInfo_list() { return info_list; }
    public void setInfo_list(List<InfoListBean> aInfo_list) { info_list = aInfo_list; }
    public String getResult() { return result; }
    public void setResult(String aResult) { result = aResult; }

    /** Newest app version offered by request 1. */
    public static class LatestVersionBean {
        /**
         * Both text fields are null when absent; force is an int and reads 0 when the key is
         * missing.
         */
        private String url;
        private String intro;
        private int force;

        public String getUrl() { return url; }
        public void setUrl(String aUrl) { url = aUrl; }
        public String getIntro() { return intro; }
        public void setIntro(String aIntro) { intro = aIntro; }
        public int getForce() { return force; }
        public void setForce(int aForce) { force = aForce; }
    }

    /** Signed-in user (request 3). */
    public static class UserDataBean {
        /**
         * id is an int; a reply without user data leaves user_data null, not a bean with id 0.
         */
        private int id;
        private String username;
        private String email;
        /**
         * The country is kept both as text and as the int country_id; the two are filled
         * independently from their own keys.
         */
        private String country;
        private int country_id;
        private int sex;
        /**
         * The icon address and pic_id are separate fields; neither is derived from the other.
         */
        private String usericon;
        private int pic_id;
        /**
         * Same key as in ConsumerProtectionBean but a separate field, filled from whichever object
         * the reply carries.
         */
        private int allow_child_buy;

        public int getId() { return id; }
        public void setId(int aId) { id = aId; }
        public String getUsername() { return username; }
        public void setUsername(String aUsername) { username = aUsername; }
        public String getEmail() { return email; }
        public void setEmail(String aEmail) { email = aEmail; }
        public String getCountry() { return country; }
        public void setCountry(String aCountry) { country = aCountry; }
        public int getCountry_id() { return country_id; }
        public void setCountry_id(int aCountry_id) { country_id = aCountry_id; }
        public int getSex() { return sex; }
        public void setSex(int aSex) { sex = aSex; }
        public String getUsericon() { return usericon; }
        public void setUsericon(String aUsericon) { usericon = aUsericon; }
        public int getPic_id() { return pic_id; }
        public void setPic_id(int aPic_id) { pic_id = aPic_id; }
        public int getAllow_child_buy() { return allow_child_buy; }
        public void setAllow_child_buy(int aAllow_child_buy) { allow_child_buy = aAllow_child_buy; }
    }

    /** Eye-protection setting (request 25); minutes, 0 = off. */
    public static class ShieldEyeSetBean {
        /**
         * A missing key also reads 0, so an absent setting looks the same as "off".
         */
        private int each_usage_time;

        public int getEach_usage_time() { return each_usage_time; }
        public void setEach_usage_time(int aEach_usage_time) { each_usage_time = aEach_usage_time; }
    }

    /** Course detail (request 21). */
    public static class QualityCourseBean {
        private String intro;
        /**
         * Prices arrive as text, so any arithmetic or comparison needs parsing first; ori_price
         * and price are kept side by side as sent.
         */
        private String ori_price;
        private String price;
        private String banner;
        private String thumb;
        /**
         * This course id is text, while most other ids in this file are ints.
         */
        private String course_id;
        /**
         * price_type is an int flag and defaults to 0.
         */
        private int price_type;
        /**
         * Null when the course has no preview list in the reply.
         */
        private List<ItemListBean> item_list;

        public String getIntro() { return intro; }
        public void setIntro(String aIntro) { intro = aIntro; }
        public String getOri_price() { return ori_price; }
        public void setOri_price(String aOri_price) { ori_price = aOri_price; }
        public String getPrice() { return price; }
        public void setPrice(String aPrice) { price = aPrice; }
        public String getBanner() { return banner; }
        public void setBanner(String aBanner) { banner = aBanner; }
        public String getThumb() { return thumb; }
        public void setThumb(String aThumb) { thumb = aThumb; }
        public String getCourse_id() { return course_id; }
        public void setCourse_id(String aCourse_id) { course_id = aCourse_id; }
        public int getPrice_type() { return price_type; }
        public void setPrice_type(int aPrice_type) { price_type = aPrice_type; }
        public List<ItemListBean> getItem_list() { return item_list; }
        public void setItem_list(List<ItemListBean> aItem_list) { item_list = aItem_list; }

        /** One preview video of a course. */
        public static class ItemListBean {
            /**
             * All three are text as sent; a missing key leaves null.
             */
            private String video_url;
            private String thumb_url;
            private String name;

            public String getVideo_url() { return video_url; }
            public void setVideo_url(String aVideo_url) { video_url = aVideo_url; }
            public String getThumb_url() { return thumb_url; }
            public void setThumb_url(String aThumb_url) { thumb_url = aThumb_url; }
            public String getName() { return name; }
            public void setName(String aName) { name = aName; }
        }
    }

    /** Daily recommendation (request 17). */
    public static class RecommendListBean {
        /**
         * target_type and target_id are kept as ints and default to 0 when missing.
         */
        private int id;
        private int category_id;
        private String name;
        private int lang_id;
        private String img_url;
        /**
         * Two image addresses are kept separately; one being null says nothing about the other.
         */
        private String thumb_url;
        private String video_url;
        private int target_type;
        private int target_id;

        public int getId() { return id; }
        public void setId(int aId) { id = aId; }
        public int getCategory_id() { return category_id; }
        public void setCategory_id(int aCategory_id) { category_id = aCategory_id; }
        public String getName() { return name; }
        public void setName(String aName) { name = aName; }
        public int getLang_id() { return lang_id; }
        public void setLang_id(int aLang_id) { lang_id = aLang_id; }
        public String getImg_url() { return img_url; }
        public void setImg_url(String aImg_url) { img_url = aImg_url; }
        public String getThumb_url() { return thumb_url; }
        public void setThumb_url(String aThumb_url) { thumb_url = aThumb_url; }
        public String getVideo_url() { return video_url; }
        public void setVideo_url(String aVideo_url) { video_url = aVideo_url; }
        public int getTarget_type() { return target_type; }
        public void setTarget_type(int aTarget_type) { target_type = aTarget_type; }
        public int getTarget_id() { return target_id; }
        public void setTarget_id(int aTarget_id) { target_id = aTarget_id; }
    }

    /** Purchased item (request 22). */
    public static class DetailListBean {
        /**
         * Ids are ints defaulting to 0; title and thumb are text.
         */
        private int category_id;
        private int target_id;
        private String title;
        private String thumb;
        private int lang_id;
        /**
         * Type is DetailListBean.TargetInfoBean, which shares its simple name with
         * ScheduleTagContentListBean.TargetInfoBean but has different fields; code must name the
         * right outer class.
         */
        private TargetInfoBean target_info;

        public int getCategory_id() { return category_id; }
        public void setCategory_id(int aCategory_id) { category_id = aCategory_id; }
        public int getTarget_id() { return target_id; }
        public void setTarget_id(int aTarget_id) { target_id = aTarget_id; }
        public String getTitle() { return title; }
        public void setTitle(String aTitle) { title = aTitle; }
        public String getThumb() { return thumb; }
        public void setThumb(String aThumb) { thumb = aThumb; }
        public int getLang_id() { return lang_id; }
        public void setLang_id(int aLang_id) { lang_id = aLang_id; }
        public TargetInfoBean getTarget_info() { return target_info; }
        public void setTarget_info(TargetInfoBean aTarget_info) { target_info = aTarget_info; }

        /** What a purchased item points to. */
        public static class TargetInfoBean {
            /**
             * Package name and both version values are text; version_code is not an int here.
             */
            private String pack_name;
            private String version_code;
            private String version_name;
            private String down_url;
            /**
             * card_id defaults to 0 when the target carries none.
             */
            private int card_id;
            private int pic_show_type;
            /**
             * Elements are DetailListBean.TargetInfoBean.ImagesBean, which holds only img_url,
             * unlike DetailDataBean.ImagesBean.
             */
            private List<ImagesBean> images;
            private String desc;
            /**
             * Ages arrive as a list of strings, while GeneralLocalDataStruct.ageRange holds a
             * single "min-max" string, so storing them there needs a conversion.
             */
            private List<String> album_ages;
            private String duration;
            /**
             * Category names come as one string, not a list.
             */
            private String category_names;

            public String getPack_name() { return pack_name; }
            public void setPack_name(String aPack_name) { pack_name = aPack_name; }
            public String getVersion_code() { return version_code; }
            public void setVersion_code(String aVersion_code) { version_code = aVersion_code; }
            public String getVersion_name() { return version_name; }
            public void setVersion_name(String aVersion_name) { version_name = aVersion_name; }
            public String getDown_url() { return down_url; }
            public void setDown_url(String aDown_url) { down_url = aDown_url; }
            public int getCard_id() { return card_id; }
            public void setCard_id(int aCard_id) { card_id = aCard_id; }
            public int getPic_show_type() { return pic_show_type; }
            public void setPic_show_type(int aPic_show_type) { pic_show_type = aPic_show_type; }
            public List<ImagesBean> getImages() { return images; }
            public void setImages(List<ImagesBean> aImages) { images = aImages; }
            public String getDesc() { return desc; }
            public void setDesc(String aDesc) { desc = aDesc; }
            public List<String> getAlbum_ages() { return album_ages; }
            public void setAlbum_ages(List<String> aAlbum_ages) { album_ages = aAlbum_ages; }
            public String getDuration() { return duration; }
            public void setDuration(String aDuration) { duration = aDuration; }
            public String getCategory_names() { return category_names; }
            public void setCategory_names(String aCategory_names) { category_names = aCategory_names; }

            /** One screenshot. */
            public static class ImagesBean {
                /**
                 * The only field, so an image with no address is a bean with null img_url.
                 */
                private String img_url;

                public String getImg_url() { return img_url; }
                public void setImg_url(String aImg_url) { img_url = aImg_url; }
            }
        }
    }

    /** Course-schedule entry (request 20). */
    public static class ScheduleTagContentListBean {
        /**
         * id is an int defaulting to 0; name is text.
         */
        private int id;
        private String name;
        /**
         * is_buy is an int; a missing key reads 0 like an explicit 0.
         */
        private int is_buy;
        private int lang_id;
        private int category_id;
        private String img_url;
        private int target_id;
        private String target_name;
        /**
         * target_id and target_type are ints; target_name is text and may be null.
         */
        private int target_type;
        private String video_url;
        /**
         * This target_info has the schedule's own TargetInfoBean type, with icon and no image
         * list.
         */
        private TargetInfoBean target_info;

        public int getId() { return id; }
        public void setId(int aId) { id = aId; }
        public String getName() { return name; }
        public void setName(String aName) { name = aName; }
        public int getIs_buy() { return is_buy; }
        public void setIs_buy(int aIs_buy) { is_buy = aIs_buy; }
        public int getLang_id() { return lang_id; }
        public void setLang_id(int aLang_id) { lang_id = aLang_id; }
        public int getCategory_id() { return category_id; }
        public void setCategory_id(int aCategory_id) { category_id = aCategory_id; }
        public String getImg_url() { return img_url; }
        public void setImg_url(String aImg_url) { img_url = aImg_url; }
        public int getTarget_id() { return target_id; }
        public void setTarget_id(int aTarget_id) { target_id = aTarget_id; }
        public String getTarget_name() { return target_name; }
        public void setTarget_name(String aTarget_name) { target_name = aTarget_name; }
        public int getTarget_type() { return target_type; }
        public void setTarget_type(int aTarget_type) { target_type = aTarget_type; }
        public String getVideo_url() { return video_url; }
        public void setVideo_url(String aVideo_url) { video_url = aVideo_url; }
        public TargetInfoBean getTarget_info() { return target_info; }
        public void setTarget_info(TargetInfoBean aTarget_info) { target_info = aTarget_info; }

        /** What a schedule entry opens once bought. */
        public static class TargetInfoBean {
            /**
             * Carries an icon address and no download or version fields apart from pack_name.
             */
            private int card_id;
            private String icon;
            /**
             * Same list-of-strings shape for ages as in DetailListBean.TargetInfoBean.
             */
            private List<String> album_ages;
            private String desc;
            private String duration;
            private String category_names;
            private String pack_name;

            public int getCard_id() { return card_id; }
            public void setCard_id(int aCard_id) { card_id = aCard_id; }
            public String getIcon() { return icon; }
            public void setIcon(String aIcon) { icon = aIcon; }
            public List<String> getAlbum_ages() { return album_ages; }
            public void setAlbum_ages(List<String> aAlbum_ages) { album_ages = aAlbum_ages; }
            public String getDesc() { return desc; }
            public void setDesc(String aDesc) { desc = aDesc; }
            public String getDuration() { return duration; }
            public void setDuration(String aDuration) { duration = aDuration; }
            public String getCategory_names() { return category_names; }
            public void setCategory_names(String aCategory_names) { category_names = aCategory_names; }
            public String getPack_name() { return pack_name; }
            public void setPack_name(String aPack_name) { pack_name = aPack_name; }
        }
    }

    /** Card (sub-category) of a category (request 26). */
    public static class SubcateListBean {
        /**
         * Card id as an int; 0 when the key is missing.
         */
        private int id;
        private String name;
        private String desc;
        /**
         * amount is a plain int and defaults to 0.
         */
        private int amount;
        private int category_id;
        /**
         * Categories arrive both as a list of strings and as the single category_names string; the
         * two are separate keys.
         */
        private List<String> categorys;
        private String category_names;
        private String down_url;
        private String duration;
        private String icon;
        private int lang_id;
        /**
         * images is a single string here, unlike the image-bean lists in other classes, so any
         * split into addresses must be done by the reader.
         */
        private String images;
        private int pic_show_type;
        private List<String> album_ages;
        /**
         * Sort order as an int; cards without it all share 0.
         */
        private int ordid;
        /**
         * If copied into GeneralLocalDataStruct.free (1 = free, 0 = paid), a missing is_free would
         * read as 0, that is paid.
         */
        private int is_free;
        /**
         * The key here is package_name, not pack_name as in other classes, so code that reads both
         * must use both getters.
         */
        private String package_name;
        private String version_code;
        /**
         * Version code is text in this class as well.
         */
        private String version_name;
        private int type;
        /**
         * tag is an int here but text in GeneralLocalDataStruct, so moving it there needs
         * String.valueOf or similar.
         */
        private int tag;
        /**
         * is_online is an int flag defaulting to 0.
         */
        private int is_online;

        public int getId() { return id; }
        public void setId(int aId) { id = aId; }
        public String getName() { return name; }
        public void setName(String aName) { name = aName; }
        public String getDesc() { return desc; }
        public void setDesc(String aDesc) { desc = aDesc; }
        public int getAmount() { return amount; }
        public void setAmount(int aAmount) { amount = aAmount; }
        public int getCategory_id() { return category_id; }
        public void setCategory_id(int aCategory_id) { category_id = aCategory_id; }
        public List<String> getCategorys() { return categorys; }
        public void setCategorys(List<String> aCategorys) { categorys = aCategorys; }
        public String getCategory_names() { return category_names; }
        public void setCategory_names(String aCategory_names) { category_names = aCategory_names; }
        public String getDown_url() { return down_url; }
        public void setDown_url(String aDown_url) { down_url = aDown_url; }
        public String getDuration() { return duration; }
        public void setDuration(String aDuration) { duration = aDuration; }
        public String getIcon() { return icon; }
        public void setIcon(String aIcon) { icon = aIcon; }
        public int getLang_id() { return lang_id; }
        public void setLang_id(int aLang_id) { lang_id = aLang_id; }
        public String getImages() { return images; }
        public void setImages(String aImages) { images = aImages; }
        public int getPic_show_type() { return pic_show_type; }
        public void setPic_show_type(int aPic_show_type) { pic_show_type = aPic_show_type; }
        public List<String> getAlbum_ages() { return album_ages; }
        public void setAlbum_ages(List<String> aAlbum_ages) { album_ages = aAlbum_ages; }
        public int getOrdid() { return ordid; }
        public void setOrdid(int aOrdid) { ordid = aOrdid; }
        public int getIs_free() { return is_free; }
        public void setIs_free(int aIs_free) { is_free = aIs_free; }
        public String getPackage_name() { return package_name; }
        public void setPackage_name(String aPackage_name) { package_name = aPackage_name; }
        public String getVersion_code() { return version_code; }
        public void setVersion_code(String aVersion_code) { version_code = aVersion_code; }
        public String getVersion_name() { return version_name; }
        public void setVersion_name(String aVersion_name) { version_name = aVersion_name; }
        public int getType() { return type; }
        public void setType(int aType) { type = aType; }
        public int getTag() { return tag; }
        public void setTag(int aTag) { tag = aTag; }
        public int getIs_online() { return is_online; }
        public void setIs_online(int aIs_online) { is_online = aIs_online; }
    }

    /** One comment (request 7). */
    public static class CommentListBean {
        /**
         * All fields are text; create_time is kept as sent and never parsed into a date here.
         */
        private String user_name;
        private String comment;
        private String user_icon;
        private String create_time;

        public String getUser_name() { return user_name; }
        public void setUser_name(String aUser_name) { user_name = aUser_name; }
        public String getComment() { return comment; }
        public void setComment(String aComment) { comment = aComment; }
        public String getUser_icon() { return user_icon; }
        public void setUser_icon(String aUser_icon) { user_icon = aUser_icon; }
        public String getCreate_time() { return create_time; }
        public void setCreate_time(String aCreate_time) { create_time = aCreate_time; }
    }

    /** Suggested comment phrase (request 8). */
    public static class CommentHotListBean {
        /**
         * One phrase per bean; the reply gives a list of them.
         */
        private String key;

        public String getKey() { return key; }
        public void setKey(String aKey) { key = aKey; }
    }

    /** Card the item list of request 32 belongs to. */
    public static class BelongDataBean {
        /**
         * Only the card name is kept from this object.
         */
        private String name;

        public String getName() { return name; }
        public void setName(String aName) { name = aName; }
    }

    /** Item of a card (request 32). */
    public static class DetailDataBean {
        /**
         * id and album_id are separate int fields, both 0 when missing.
         */
        private int id;
        private String pack_name;
        /**
         * Version name and code are text here too.
         */
        private String version_name;
        private String version_code;
        /**
         * is_online is an int flag defaulting to 0.
         */
        private int is_online;
        private String down_url;
        private String icon;
        private int pic_show_type;
        private String duration;
        private String name;
        private String desc;
        /**
         * is_new defaults to 0 when missing.
         */
        private int is_new;
        private int album_id;
        /**
         * category_id is an int defaulting to 0.
         */
        private int category_id;
        /**
         * Elements are DetailDataBean.ImagesBean, which also carries pic_show_type.
         */
        private List<ImagesBean> images;
        /**
         * Starts as an empty ArrayList, so a reply without this key gives an empty list instead of
         * null; a setOnline_image_page(null) call still stores null.
         */
        private List<OnlineImagePage> online_image_page = new ArrayList<>();

        public int getId() { return id; }
        public void setId(int aId) { id = aId; }
        public String getPack_name() { return pack_name; }
        public void setPack_name(String aPack_name) { pack_name = aPack_name; }
        public String getVersion_name() { return version_name; }
        public void setVersion_name(String aVersion_name) { version_name = aVersion_name; }
        public String getVersion_code() { return version_code; }
        public void setVersion_code(String aVersion_code) { version_code = aVersion_code; }
        public int getIs_online() { return is_online; }
        public void setIs_online(int aIs_online) { is_online = aIs_online; }
        public String getDown_url() { return down_url; }
        public void setDown_url(String aDown_url) { down_url = aDown_url; }
        public String getIcon() { return icon; }
        public void setIcon(String aIcon) { icon = aIcon; }
        public int getPic_show_type() { return pic_show_type; }
        public void setPic_show_type(int aPic_show_type) { pic_show_type = aPic_show_type; }
        public String getDuration() { return duration; }
        public void setDuration(String aDuration) { duration = aDuration; }
        public String getName() { return name; }
        public void setName(String aName) { name = aName; }
        public String getDesc() { return desc; }
        public void setDesc(String aDesc) { desc = aDesc; }
        public int getIs_new() { return is_new; }
        public void setIs_new(int aIs_new) { is_new = aIs_new; }
        public int getAlbum_id() { return album_id; }
        public void setAlbum_id(int aAlbum_id) { album_id = aAlbum_id; }
        public int getCategory_id() { return category_id; }
        public void setCategory_id(int aCategory_id) { category_id = aCategory_id; }
        public List<ImagesBean> getImages() { return images; }
        public void setImages(List<ImagesBean> aImages) { images = aImages; }
        public List<OnlineImagePage> getOnline_image_page() { return online_image_page; }
        public void setOnline_image_page(List<OnlineImagePage> aOnline_image_page) { online_image_page = aOnline_image_page; }

        /** One screenshot. */
        public static class ImagesBean {
            private String img_url;
            /**
             * Each image has its own pic_show_type as well as the one on the item.
             */
            private int pic_show_type;

            public String getImg_url() { return img_url; }
            public void setImg_url(String aImg_url) { img_url = aImg_url; }
            public int getPic_show_type() { return pic_show_type; }
            public void setPic_show_type(int aPic_show_type) { pic_show_type = aPic_show_type; }
        }

        /** One page of an online picture book. */
        public static class OnlineImagePage {
            /**
             * direction is an int defaulting to 0; page_music and page_url are text and null when
             * missing.
             */
            private int direction;
            private String page_music;
            private String page_url;

            public int getDirection() { return direction; }
            public void setDirection(int aDirection) { direction = aDirection; }
            public String getPage_music() { return page_music; }
            public void setPage_music(String aPage_music) { page_music = aPage_music; }
            public String getPage_url() { return page_url; }
            public void setPage_url(String aPage_url) { page_url = aPage_url; }
        }
    }

    /** Purchase limits (request 15). */
    public static class ConsumerProtectionBean {
        /**
         * All four are ints, so a missing key and a limit or balance of 0 cannot be told apart.
         */
        private int allow_child_buy;
        private int payment_sinocoin_limit;
        private int payment_cycle_day;
        private int user_balance;

        public int getAllow_child_buy() { return allow_child_buy; }
        public void setAllow_child_buy(int aAllow_child_buy) { allow_child_buy = aAllow_child_buy; }
        public int getPayment_sinocoin_limit() { return payment_sinocoin_limit; }
        public void setPayment_sinocoin_limit(int aPayment_sinocoin_limit) { payment_sinocoin_limit = aPayment_sinocoin_limit; }
        public int getPayment_cycle_day() { return payment_cycle_day; }
        public void setPayment_cycle_day(int aPayment_cycle_day) { payment_cycle_day = aPayment_cycle_day; }
        public int getUser_balance() { return user_balance; }
        public void setUser_balance(int aUser_balance) { user_balance = aUser_balance; }
    }

    /** Item offered in a feedback form (request 18). */
    public static class InfoListBean {
        /**
         * feed_id is text, not an int, though it names an id.
         */
        private String feed_id;
        private String feed_icon;
        private String feed_name;

        public String getFeed_id() { return feed_id; }
        public void setFeed_id(String aFeed_id) { feed_id = aFeed_id; }
        public String getFeed_icon() { return feed_icon; }
        public void setFeed_icon(String aFeed_icon) { feed_icon = aFeed_icon; }
        public String getFeed_name() { return feed_name; }
        public void setFeed_name(String aFeed_name) { feed_name = aFeed_name; }
    }
}
