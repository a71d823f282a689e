/*
 * Serializable holder for an ad response: a status code plus an optional nested Datas record with
 * the picture or video, its name, its link and an extra splash delay. Datas is serializable too,
 * so an AdveMode can be serialized whole.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * Ad descriptor: {"code":"200","datas":{...}}. Code "200" carries an ad, "0" clears the stored one.
 */
public class AdveMode implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable while the fields keep this layout.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string, so compare it with equals against "200" or "0", not as a number.
     */
    private String code;

    private Datas datas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Datas getDatas() {
        return datas;
    }

    public void setDatas(Datas datas) {
        this.datas = datas;
    }

    public static class Datas implements Serializable {

        private static final long serialVersionUID = 1L;

        private String ad_pic;

        private String ad_name;

        private String ad_url;

        /** 0 = image, 1 = video */
        private int is_video;

        /** milliseconds added to the splash countdown */
        private long ad_delay_time;

        public String getAd_pic() {
            return ad_pic;
        }

        public void setAd_pic(String ad_pic) {
            this.ad_pic = ad_pic;
        }

        public String getAd_name() {
            return ad_name;
        }

        public void setAd_name(String ad_name) {
            this.ad_name = ad_name;
        }

        public String getAd_url() {
            return ad_url;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }

        /**
         * Only 0 and 1 have a meaning given on the field; any other number is stored as is.
         */
        public int getIs_video() {
            return is_video;
        }

        public void setIs_video(int is_video) {
            this.is_video = is_video;
        }

        /**
         * Example: a value of 3000 lengthens the splash countdown by three seconds.
         */
        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public void setAd_delay_time(long ad_delay_time) {
            this.ad_delay_time = ad_delay_time;
        }
    }
}
