/*
 * Holds the list items (apps, books, songs, videos) and their local per-item state, mapped by
 * xUtils to the tables "core_data" and "down_data". DataBean mixes stored columns with fields that
 * have no @Column (savePath, images, onlineImagePage, dd), which exist only in memory or in the
 * server reply. Its constructor stamps the current category and card from StaticObj, so a bean
 * belongs to whatever card was current when it was created. File locations are derived from
 * DownManagerUtil's save path plus the item id, and getDd lazily builds the DownData that shares
 * that id. OnlineImagePage is also Parcelable, and its parcel read order mirrors its write order.
 */
package com.zalrabex.kids.mode_new.ms.core.bean;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zalrabex.db.ChildLocalDataStruct;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.PackageUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Items of the child lists (apps, books, songs, videos) with their local download state.
 */
public class CoreDataBean {

    /**
     * One item of a card. Rows are keyed by the server item id; CARD_ID and CATEGORY_ID default to
     * the current card and category, so the offline and "my downloads" queries find items built
     * from a server reply. Serializable: it travels in Intent extras.
     */
    @Table(name = "core_data")
    public static class DataBean implements Serializable {
        /**
         * The table does not generate this key (autoGen = false), so the server's id must be set
         * before the row is stored; DownData uses the same value as its own key.
         */
        @Column(name = "APP_ID", isId = true, autoGen = false)
        private String appId;
        @Column(name = "APP_NAME")
        private String appName;
        @Column(name = "APP_DESC")
        private String appDesc;
        @Column(name = "DOWN_URL")
        private String downUrl;
        @Column(name = "DURATION")
        private String duration;
        @Column(name = "ICON")
        private String icon;
        @Column(name = "IS_NEW")
        private String isNew;
        @Column(name = "VERSION_NAME")
        private String versionName;
        @Column(name = "VERSION_CODE")
        private String versionCode;
        /** Play type: "1" downloadable file, "2" youku, "4" web page, "99" app market. */
        @Column(name = "SOURCE_ID")
        private String sourceId;
        @Column(name = "PIC_SHOW_TYPE")
        private String picShowType;
        @Column(name = "CARD_ID")
        private String cardID;
        @Column(name = "CATEGORY_ID")
        private String categoryID;
        @Column(name = "ALBUM_ID")
        private String albumId;
        /**
         * A primitive int column, so an item whose reply has no ct id is stored as 0, never null.
         */
        @Column(name = "CT_ID")
        private int ctId;
        @Column(name = "PACKAGE_NAME")
        private String packageName;
        @Column(name = "ALBUM_AGES")
        private String albumAges;
        @Column(name = "CATE_ZH")
        private String cateZh;
        /** DownManagerUtil state; 5 marks an item picked for download ("my downloads"). */
        @Column(name = "DOWN_STATE")
        private int downState;
        /** File the download command writes, set when a row is bound. */
        private String savePath;
        private List<ImagesBean> images;
        /**
         * Kept as an ArrayList so the bean stays Serializable when it is put into an Intent extra;
         * setOnlineImagePage copies into one.
         */
        private ArrayList<OnlineImagePage> onlineImagePage;
        private DownData dd;

        /**
         * The category and card are read from StaticObj when the bean is created, not when it is
         * saved. If there is no current card, cardID stays null, and getAlbumId then has no
         * fallback either.
         */
        public DataBean() {
            categoryID = StaticObj.getCategory_id();
            ChildLocalDataStruct lCard = StaticObj.getCurCard();
            if (lCard != null) {
                cardID = String.valueOf(lCard.getServerId());
            }
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String aAppId) {
            appId = aAppId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String aAppName) {
            appName = aAppName;
        }

        public String getAppDesc() {
            return appDesc;
        }

        public void setAppDesc(String aAppDesc) {
            appDesc = aAppDesc;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String aDownUrl) {
            downUrl = aDownUrl;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String aDuration) {
            duration = aDuration;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String aIcon) {
            icon = aIcon;
        }

        public String getIsNew() {
            return isNew;
        }

        public void setIsNew(String aIsNew) {
            isNew = aIsNew;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String aVersionName) {
            versionName = aVersionName;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String aVersionCode) {
            versionCode = aVersionCode;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String aSourceId) {
            sourceId = aSourceId;
        }

        public String getPicShowType() {
            return picShowType;
        }

        public void setPicShowType(String aPicShowType) {
            picShowType = aPicShowType;
        }

        public String getCardID() {
            return cardID;
        }

        public void setCardID(String aCardID) {
            cardID = aCardID;
        }

        public String getCategoryID() {
            return categoryID;
        }

        public void setCategoryID(String aCategoryID) {
            categoryID = aCategoryID;
        }

        /**
         * Videos only carry their album as the card id, so that stands in when no album was set.
         */
        public String getAlbumId() {
            // Null and "" both fall back. For example, albumId "" with cardID "12" returns "12",
            // while albumId "7" returns "7".
            return TextUtils.isEmpty(albumId) ? cardID : albumId;
        }

        public void setAlbumId(String aAlbumId) {
            albumId = aAlbumId;
        }

        public int getCtId() {
            return ctId;
        }

        public void setCtId(int aCtId) {
            ctId = aCtId;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String aPackageName) {
            packageName = aPackageName;
        }

        public String getAlbumAges() {
            return albumAges;
        }

        public void setAlbumAges(String aAlbumAges) {
            albumAges = aAlbumAges;
        }

        public String getCateZh() {
            return cateZh;
        }

        public void setCateZh(String aCateZh) {
            cateZh = aCateZh;
        }

        public int getDownState() {
            return downState;
        }

        public void setDownState(int aDownState) {
            downState = aDownState;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String aSavePath) {
            savePath = aSavePath;
        }

        public List<ImagesBean> getImagesList() {
            return images;
        }

        public void setImages(List<ImagesBean> aImages) {
            images = aImages;
        }

        public ArrayList<OnlineImagePage> getOnlineImagePage() {
            return onlineImagePage;
        }

        public void setOnlineImagePage(List<OnlineImagePage> aOnlineImagePage) {
            // The list is copied, so later changes to the caller's list do not reach this bean. A
            // null argument stays null instead of becoming an empty list.
            onlineImagePage = aOnlineImagePage == null ? null : new ArrayList<>(aOnlineImagePage);
        }

        /**
         * The item's local record; made on first use with this item's id, category and card, and
         * the same instance is returned afterwards.
         */
        public DownData getDd() {
            if (dd == null) {
                // The record takes appId, categoryID and cardID as they are on the first call.
                // Later setters on this bean do not update it.
                dd = new DownData(appId, categoryID, cardID);
            }
            return dd;
        }

        public void setDd(DownData aDd) {
            dd = aDd;
        }

        /** Download folder of this item; deleting it removes everything the item downloaded. */
        public String getSaveDir() {
            // No separator is inserted between the two parts. With savePath ".../down/" and appId
            // "123" the result is ".../down/123"; the result is a child folder only when savePath
            // ends with a separator, and a null appId yields "...null".
            return DownManagerUtil.getInstance().savePath + appId;
        }

        /** Folder a downloaded book is unpacked into, ending with a separator. */
        public String getUnZipPath() {
            // Continuing the example above, this gives ".../down/123/unzip/".
            return getSaveDir() + File.separator + "unzip" + File.separator;
        }

        public boolean isFileExist() {
            // Returns false for a null or empty path without touching the disk. Otherwise it
            // checks the file that setSavePath pointed at.
            return !TextUtils.isEmpty(savePath) && new File(savePath).exists();
        }

        /** Whether the app of this item is installed. */
        public boolean isExistDevice() {
            return PackageUtils.isInstalled(App.getInstance(), packageName);
        }

        /** Launch intent of the installed app, or null. */
        public Intent getIntent() {
            // Without a package name no lookup is made. PackageManager also returns null when the
            // package has no launcher activity, so callers must handle null either way.
            return TextUtils.isEmpty(packageName) ? null
                    : App.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        }
    }

    /**
     * Local state of one item (download state, "seen" mark), keyed by the item id.
     */
    @Table(name = "down_data")
    public static class DownData implements Serializable {
        /**
         * This holds the same id as DataBean's APP_ID, so an item's core_data row and its
         * down_data row share one key.
         */
        @Column(name = "APP_ID", isId = true, autoGen = false)
        private String appId;
        @Column(name = "CATEGORY_ID")
        private String categoryId;
        @Column(name = "CARD_ID")
        private String cardId;
        @Column(name = "DOWN_STATE")
        private int downState;
        /**
         * Stored as a boolean column and read through iseed().
         */
        @Column(name = "ISEED")
        private boolean iseed;
        /** Position of the item in the list on screen; not stored. */
        private int posation;

        public DownData() {
        }

        /**
         * The constructor getDd uses. downState starts at 0 and iseed starts at false until they
         * are set.
         */
        public DownData(String aAppId, String aCategoryId, String aCardId) {
            appId = aAppId;
            categoryId = aCategoryId;
            cardId = aCardId;
        }

        public String getAppId() {
            return appId;
        }

        public int getDownState() {
            return downState;
        }

        public void setDownState(int aDownState) {
            downState = aDownState;
        }

        public boolean iseed() {
            return iseed;
        }

        public void setIseed(boolean aIseed) {
            iseed = aIseed;
        }

        public int getPosation() {
            return posation;
        }

        public void setPosation(int aPosation) {
            posation = aPosation;
        }
    }

    /** A screenshot of an app. */
    public static class ImagesBean implements Serializable {
        private String url;

        public ImagesBean() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String aUrl) {
            url = aUrl;
        }
    }

    /** One page of a book read online. */
    public static class OnlineImagePage implements Parcelable, Serializable {
        /** 1 = portrait page. */
        private int direction;
        private String page_music;
        private String page_url;

        public OnlineImagePage() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them. Changing or adding a field
         * in one method without the other would shift every later value.
         */
        protected OnlineImagePage(Parcel aIn) {
            direction = aIn.readInt();
            page_music = aIn.readString();
            page_url = aIn.readString();
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild pages and arrays of pages from
         * a Parcel.
         */
        public static final Creator<OnlineImagePage> CREATOR = new Creator<OnlineImagePage>() {
            @Override
            public OnlineImagePage createFromParcel(Parcel aIn) {
                return new OnlineImagePage(aIn);
            }

            @Override
            public OnlineImagePage[] newArray(int aSize) {
                return new OnlineImagePage[aSize];
            }
        };

        @Override
        public int describeContents() {
            // 0 because the page holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel aDest, int aFlags) {
            aDest.writeInt(direction);
            aDest.writeString(page_music);
            aDest.writeString(page_url);
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int aDirection) {
            direction = aDirection;
        }

        public String getPage_music() {
            return page_music;
        }

        public void setPage_music(String aPage_music) {
            page_music = aPage_music;
        }

        public String getPage_url() {
            return page_url;
        }

        public void setPage_url(String aPage_url) {
            page_url = aPage_url;
        }
    }
}
