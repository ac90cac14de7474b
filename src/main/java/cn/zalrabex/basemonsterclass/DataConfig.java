/*
 * Holds shared constants: item-type keys for child album and item lists, numeric category ids,
 * playback source codes for look content, and album tag codes.
 */
package cn.zalrabex.basemonsterclass;

public class DataConfig {
    /**
     * 儿童app
     */
    public static final String TYPE_CHILD_ALBUM = "album_subcate";
    public static final String TYPE_CHILD_ITEM = "item_subcate";

    /**
     * app分类标识
     */
    public static final int CATEGORY_PLAY = 49;
    public static final int CATEGORY_LOOK = 50;
    public static final int CATEGORY_MUSIC = 51;
    public static final int CATEGORY_BOOK = 62;

    /**
     * 0=表示根本播不了
     * 1=mp4
     * 2=youku
     * 3=iqiyi
     * 4 = youtube
     */
    public static final int LOOK_TYPE_IGNORE = 0;
    /**
     * These codes follow the numbering in the comment above; LOOK_TYPE_OTHER adds 5, which that
     * comment does not list.
     */
    public static final int LOOK_TYPE_MP4 = 1;
    public static final int LOOK_TYPE_YOUKU = 2;
    public static final int LOOK_TYPE_IQIYI = 3;
    public static final int LOOK_TYPE_YOUTUBE = 4;
    public static final int LOOK_TYPE_OTHER = 5;

    /**
     * app专辑标签
     * app  11:儿歌，12:图书，13:绘画，14:认知，15:手工
     */
    public static final int TAG_MUSIC = 11;
    /**
     * Tag values run from 11 to 15, in the order of the tag list in the comment above.
     */
    public static final int TAG_BOOK = 12;
    public static final int TAG_DRAW = 13;
    public static final int TAG_COGNITION = 14;
    public static final int TAG_HAND = 15;
}
