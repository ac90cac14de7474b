/*
 * Holds the signed-in user as a process-wide singleton backed by one preferences entry: the first
 * getUserInfo call reads and parses the stored JSON, later calls return the cached object, and
 * setUserInfo replaces both the cache and the stored JSON. An empty stored string stands for no
 * user. All access goes through synchronized methods of the one instance, so a read and a write
 * cannot interleave.
 */
package cn.zalrabex.user;

import android.text.TextUtils;

import cn.zalrabex.baseframe.data.SPManager;

import com.alibaba.fastjson.JSON;

/**
 * The signed-in user; kept in SharedPreferences as JSON so the sign-in survives restarts.
 */
public class UserManager {
    private static final String SP_FILE = "user_info";
    private static final String SP_KEY_USER = "user";
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static UserManager mInstance;

    private SPManager mSPManager;
    private UserInfo mUserInfo;
    /**
     * Set once the stored value has been read or overwritten, so a stored absence (a null user) is
     * not read again on every call.
     */
    private boolean mLoaded;

    private UserManager() {
        mSPManager = new SPManager(SP_FILE);
    }

    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public synchronized UserInfo getUserInfo() {
        if (!mLoaded) {
            // Set before parsing, so if the stored JSON cannot be parsed the exception reaches
            // this caller and later calls return null without reading again.
            mLoaded = true;
            String lJson = mSPManager.getString(SP_KEY_USER, "");
            // An empty string, whether written by setUserInfo(null) or returned as the default
            // before any sign-in, maps to null.
            mUserInfo = TextUtils.isEmpty(lJson) ? null : JSON.parseObject(lJson, UserInfo.class);
        }
        return mUserInfo;
    }

    /**
     * Stores the user (after sign-in or a change); null signs the user out.
     */
    public synchronized void setUserInfo(UserInfo aUserInfo) {
        mUserInfo = aUserInfo;
        // Marks the cache as current so a later getUserInfo does not replace it with a parse of
        // the stored copy.
        mLoaded = true;
        // Null is stored as an empty string, which getUserInfo reads back as signed out.
        mSPManager.commitString(SP_KEY_USER, aUserInfo == null ? "" : JSON.toJSONString(aUserInfo));
    }

    /**
     * Account data of the sign-in reply (session key and user_data).
     */
    public static class UserInfo {
        private String session_key;
        private int id;
        private String username;
        private String email;
        private String country;
        private int country_id;
        private int sex;
        private String usericon;
        private int pic_id;
        private int allow_child_buy;

        /**
         * The no-argument constructor and the setters let fastjson build an instance from the
         * stored JSON; the underscored accessor names give the property names, so renaming one
         * changes the stored key and older entries no longer fill that field.
         */
        public UserInfo() {
        }

        public UserInfo(String aSession_key, int aId, String aUsername, String aEmail, String aCountry,
                        int aCountry_id, int aSex, String aUsericon, int aPic_id, int aAllow_child_buy) {
            session_key = aSession_key;
            id = aId;
            username = aUsername;
            email = aEmail;
            country = aCountry;
            country_id = aCountry_id;
            sex = aSex;
            usericon = aUsericon;
            pic_id = aPic_id;
            allow_child_buy = aAllow_child_buy;
        }

        public String getSession_key() {
            return session_key;
        }

        public void setSession_key(String aSession_key) {
            session_key = aSession_key;
        }

        public int getId() {
            return id;
        }

        public void setId(int aId) {
            id = aId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String aUsername) {
            username = aUsername;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String aEmail) {
            email = aEmail;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String aCountry) {
            country = aCountry;
        }

        public int getCountry_id() {
            return country_id;
        }

        public void setCountry_id(int aCountry_id) {
            country_id = aCountry_id;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int aSex) {
            sex = aSex;
        }

        public String getUsericon() {
            return usericon;
        }

        public void setUsericon(String aUsericon) {
            usericon = aUsericon;
        }

        public int getPic_id() {
            return pic_id;
        }

        public void setPic_id(int aPic_id) {
            pic_id = aPic_id;
        }

        public int getAllow_child_buy() {
            return allow_child_buy;
        }

        public void setAllow_child_buy(int aAllow_child_buy) {
            allow_child_buy = aAllow_child_buy;
        }
    }
}
