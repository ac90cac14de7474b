/*
 * Local row for one detail entry from the server, stored in table dl with each field in its own
 * named column. DataFormatConvert.toDetailList fills it from a server bean, and toDetailDataBean
 * reads it back. DBUtilsT saves these rows, deletes them by category and album, and selects them
 * by category with or without an album.
 */
package cn.zalrabex.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 从服务器获得的导航列表在本地存储的表
 */
@Table(name = "dl")
public class DetailListRootData {
    @Column(autoGen = false, name = "ID", isId = true)
    private int id;
    @Column(name = "PACK_NAME")
    private String pack_name;
    @Column(name = "VERSION_NAME")
    private String version_name;
    /**
     * The version code is text here, unlike the int id fields.
     */
    @Column(name = "VERSION_CODE")
    private String version_code;
    /**
     * Copied into DataBean.sourceId by toCartoonDataList and back again by
     * toDetailDataBeanByCartoonData.
     */
    @Column(name = "IS_ONLINE")
    private int is_online;
    @Column(name = "DOWN_URL")
    private String down_url;

    @Column(name = "ICON")
    private String icon;
    /**
     * Holds one type per row; on reading, every rebuilt image receives this value.
     */
    @Column(name = "PIC_SHOW_TYPE")
    private int pic_show_type;
    /**
     * The duration is kept as text exactly as received.
     */
    @Column(name = "DURATION")
    private String duration;
    @Column(name = "NAME")
    private String name;
    @Column(name = "DESC")
    private String desc;
    @Column(name = "IS_NEW")
    private int is_new;
    /**
     * Matched together with CATEGORY_ID when DBUtilsT deletes or selects the rows of one album.
     */
    @Column(name = "ALBUM_ID")
    private int album_id;
    /**
     * Every query in DBUtilsT filters on this column.
     */
    @Column(name = "CATEGORY_ID")
    private int category_id;
    /**
     * Holds all image URLs as the single string from ArrayUtil.toString; ArrayUtil.toList splits
     * it back when a row is read.
     */
    @Column(name = "IMAGES")
    private String images;
    /**
     * No converter here sets or reads this column, so rows built by toDetailList keep the int
     * default of 0.
     */
    @Column(name = "DOWN_STATE")
    private int down_state;

    public DetailListRootData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPack_name() {
        return pack_name;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPic_show_type() {
        return pic_show_type;
    }

    public void setPic_show_type(int pic_show_type) {
        this.pic_show_type = pic_show_type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getDown_state() {
        return down_state;
    }

    public void setDown_state(int down_state) {
        this.down_state = down_state;
    }

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "DetailListRootData{" +
                "id=" + id +
                ", pack_name='" + pack_name + '\'' +
                ", version_name='" + version_name + '\'' +
                ", version_code='" + version_code + '\'' +
                ", is_online=" + is_online +
                ", down_url='" + down_url + '\'' +
                ", icon='" + icon + '\'' +
                ", pic_show_type=" + pic_show_type +
                ", duration='" + duration + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", is_new=" + is_new +
                ", album_id=" + album_id +
                ", category_id=" + category_id +
                ", images='" + images + '\'' +
                ", down_state='" + down_state + '\'' +
                '}';
    }
}
