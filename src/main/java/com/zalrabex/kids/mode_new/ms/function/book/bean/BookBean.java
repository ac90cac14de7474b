package com.zalrabex.kids.mode_new.ms.function.book.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Content of a downloaded picture book, parsed from "1.txt" in its unpacked folder.
 */
public class BookBean implements Serializable {
    /** "1" when the book has narration (read with PaintingToolActivity). */
    private String video;
    private List<DataBean> data;

    public BookBean() {
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String aVideo) {
        video = aVideo;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> aData) {
        data = aData;
    }

    /** One page; file names are relative to the book's unpacked folder. */
    public static class DataBean implements Serializable {
        private String background;
        private String mp3File;
        /** Delay before the subtitle image shows, in milliseconds. */
        private String second;
        private String subTitle2;

        public DataBean() {
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String aBackground) {
            background = aBackground;
        }

        public String getMp3File() {
            return mp3File;
        }

        public void setMp3File(String aMp3File) {
            mp3File = aMp3File;
        }

        public String getSecond() {
            return second;
        }

        public void setSecond(String aSecond) {
            second = aSecond;
        }

        public String getSubTitle2() {
            return subTitle2;
        }

        public void setSubTitle2(String aSubTitle2) {
            subTitle2 = aSubTitle2;
        }
    }
}
