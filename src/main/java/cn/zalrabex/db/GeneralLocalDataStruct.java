/*
 * Maps one row of a local card table to Java fields through xUtils @Column annotations, and serves
 * as a plain getter/setter bean for JSON as well. Each field is stored under the name in its
 * annotation, so the Java field name can change freely, while changing a name string changes the
 * column used. Numeric fields start at 0 and text fields at null until set. Every accessor just
 * reads or assigns its field, with no checks or conversion.
 */
package cn.zalrabex.db;

import org.xutils.db.annotation.Column;

/**
 * Columns shared by the local card tables (clds, dlds, mrlds); also a fastjson bean, because
 * StaticObj keeps the current card as JSON.
 */
public class GeneralLocalDataStruct {
    /**
     * The server id is the row id (not generated), so saving a list again updates its rows and
     * DBUtilsT can prune by SERVER_ID. 0 marks the "my downloads" card, -1 a single-item card.
     */
    @Column(name = "SERVER_ID", isId = true, autoGen = false)
    private int serverId;
    /**
     * Card title and description are stored as text as given; null stays null in the row.
     */
    @Column(name = "NAME")
    private String name;
    @Column(name = "DESC")
    private String desc;
    /**
     * Stored as a plain count; 0 is also the value of a card whose count was never set.
     */
    @Column(name = "SUB_AMOUNT")
    private int subAmount;
    @Column(name = "CATEGORY_ID")
    private int categoryId;
    /**
     * Unlike categoryId, the sub-category id is kept as text, so the two cannot be compared as
     * numbers without parsing.
     */
    @Column(name = "SUB_CATEGORY_ID")
    private String subCategoryId;
    @Column(name = "SUB_CATEGORY_NAME")
    private String subCategoryName;
    @Column(name = "DOWN_URL")
    private String downUrl;
    /**
     * The duration is stored as text, not as a number of seconds, so sorting by it sorts
     * lexically.
     */
    @Column(name = "DURATION")
    private String duration;
    @Column(name = "ICON_URL")
    private String iconUrl;
    /**
     * LanguageUtil.getLanguageType returns ids from 1 upward, so the default 0 matches no language
     * there.
     */
    @Column(name = "LANG_ID")
    private int langId;
    @Column(name = "IMG_URL")
    private String imgUrl;
    @Column(name = "SUB_IMG_URL")
    private String subImgUrl;
    /**
     * Stored as an int flag; 0 until set.
     */
    @Column(name = "IMAGE_TYPE")
    private int imageType;
    @Column(name = "AGE_DESC")
    private String ageDesc;
    /** "min-max" of the album ages. */
    @Column(name = "AGE_RANGE")
    private String ageRange;
    /**
     * Sort position of the card; rows never given one all share 0.
     */
    @Column(name = "ORDER_ID")
    private int orderId;
    /** 1 = free, 0 = paid (locked until bought). */
    @Column(name = "FREE")
    private int free;
    @Column(name = "PACK_NAME")
    private String packName;
    /**
     * Version code is text, so comparing two codes as strings puts "10" before "9"; parse them
     * before ordering versions.
     */
    @Column(name = "VERSION_CODE")
    private String versionCode;
    @Column(name = "VERSION_NAME")
    private String versionName;
    @Column(name = "TYPE")
    private int type;
    /**
     * Tag is text here, while the same value arrives as an int in ServerDataBean.SubcateListBean.
     */
    @Column(name = "TAG")
    private String tag;
    @Column(name = "TAG_ID")
    private String tagId;
    @Column(name = "TYPE_DETAIL")
    private String typeDetail;
    /**
     * Stored as an int flag; the getter getIsNew gives the bean property the name isNew.
     */
    @Column(name = "IS_NEW")
    private int isNew;
    /**
     * An int id with no default other than 0.
     */
    @Column(name = "BELONG_ID")
    private int belongId;

    /**
     * The database and JSON libraries build instances through this no-argument constructor, so it
     * must stay if other constructors are added.
     */
    public GeneralLocalDataStruct() {
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * serverId is the id column with autoGen off, so changing it makes the next save address a
     * different row rather than update this one.
     */
    public void setServerId(int aServerId) {
        serverId = aServerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String aDesc) {
        desc = aDesc;
    }

    public int getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(int aSubAmount) {
        subAmount = aSubAmount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int aCategoryId) {
        categoryId = aCategoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String aSubCategoryId) {
        subCategoryId = aSubCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String aSubCategoryName) {
        subCategoryName = aSubCategoryName;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String aIconUrl) {
        iconUrl = aIconUrl;
    }

    public int getLangId() {
        return langId;
    }

    public void setLangId(int aLangId) {
        langId = aLangId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String aImgUrl) {
        imgUrl = aImgUrl;
    }

    public String getSubImgUrl() {
        return subImgUrl;
    }

    public void setSubImgUrl(String aSubImgUrl) {
        subImgUrl = aSubImgUrl;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int aImageType) {
        imageType = aImageType;
    }

    public String getAgeDesc() {
        return ageDesc;
    }

    public void setAgeDesc(String aAgeDesc) {
        ageDesc = aAgeDesc;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String aAgeRange) {
        ageRange = aAgeRange;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int aOrderId) {
        orderId = aOrderId;
    }

    public int getFree() {
        return free;
    }

    /**
     * No range check: values other than 0 and 1 are stored as given.
     */
    public void setFree(int aFree) {
        free = aFree;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String aPackName) {
        packName = aPackName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String aVersionCode) {
        versionCode = aVersionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String aVersionName) {
        versionName = aVersionName;
    }

    public int getType() {
        return type;
    }

    public void setType(int aType) {
        type = aType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String aTag) {
        tag = aTag;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String aTagId) {
        tagId = aTagId;
    }

    public String getTypeDetail() {
        return typeDetail;
    }

    public void setTypeDetail(String aTypeDetail) {
        typeDetail = aTypeDetail;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int aIsNew) {
        isNew = aIsNew;
    }

    public int getBelongId() {
        return belongId;
    }

    public void setBelongId(int aBelongId) {
        belongId = aBelongId;
    }
}
