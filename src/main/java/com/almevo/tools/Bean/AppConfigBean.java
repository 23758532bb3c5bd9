/*
 * Read-only holder of the control server's config answer: a JSON parser fills the fields by name,
 * since there are no setters, and the outer object only wraps DataBean under the data key.
 */
package com.almevo.tools.Bean;

/**
 * The config that the control server answers with: {"data": {...}}.
 */
public class AppConfigBean {

    /**
     * Stays null when the parsed JSON has no data object, so callers must check it before reading
     * any value.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Flags and counts are all kept as text, exactly as sent, so they compare as strings ("0",
         * "1"), not numbers.
         */
        private String control_open;
        /**
         * A count as text, which may also be empty; the tests send both "2" and "".
         */
        private String share_count;
        private String ad_show;
        private String is_alert;
        private String is_alert_cancel;
        private String alert_content;
        private String group_qq;
        private String cs_qq;
        private String home_url;
        private String notice;
        private String ad_image1;
        private String ad_url1;
        private String share_content;

        public String getControl_open() {
            return control_open;
        }

        public String getShare_count() {
            return share_count;
        }

        public String getAd_show() {
            return ad_show;
        }

        public String getIs_alert() {
            return is_alert;
        }

        public String getIs_alert_cancel() {
            return is_alert_cancel;
        }

        public String getAlert_content() {
            return alert_content;
        }

        public String getGroup_qq() {
            return group_qq;
        }

        public String getCs_qq() {
            return cs_qq;
        }

        public String getHome_url() {
            return home_url;
        }

        public String getNotice() {
            return notice;
        }

        public String getAd_image1() {
            return ad_image1;
        }

        public String getAd_url1() {
            return ad_url1;
        }

        public String getShare_content() {
            return share_content;
        }
    }
}
