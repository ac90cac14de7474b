package com.zalrabex.kids.mode_new.ms.core.bean;

import java.util.ArrayList;

/**
 * Start-up ad configuration: the app version range it applies to and the fan-ad pictures.
 */
public class LoadConfig {
    private int min_ver;
    private int max_ver;
    private ADFans ad_fans;

    public LoadConfig() {
    }

    public int getMin_ver() {
        return min_ver;
    }

    public void setMin_ver(int aMin_ver) {
        min_ver = aMin_ver;
    }

    public int getMax_ver() {
        return max_ver;
    }

    public void setMax_ver(int aMax_ver) {
        max_ver = aMax_ver;
    }

    public ADFans getAd_fans() {
        return ad_fans;
    }

    public void setAd_fans(ADFans aAd_fans) {
        ad_fans = aAd_fans;
    }

    /** Fan ad: on when status is 1, shown with these picture urls. */
    public static class ADFans {
        private int status;
        private ArrayList<String> pics;

        public ADFans() {
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int aStatus) {
            status = aStatus;
        }

        public ArrayList<String> getPics() {
            return pics;
        }

        public void setPics(ArrayList<String> aPics) {
            pics = aPics;
        }
    }
}
