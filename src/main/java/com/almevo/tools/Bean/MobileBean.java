/*
 * Holder of the phone lookup answer as parsed from JSON; the lookup server sends no text object
 * with a false status, so getText() is then null and only the status should be read.
 */
package com.almevo.tools.Bean;

/**
 * The phone lookup's answer: {"status": true, "text": {...}}, or a false status.
 */
public class MobileBean {

    /**
     * False by default when the key is missing from the answer.
     */
    private boolean status;
    private TextBean text;

    public boolean isStatus() {
        return status;
    }

    public TextBean getText() {
        return text;
    }

    public static class TextBean {
        private String mobile;
        private String areacode;
        private String province;
        private String city;
        private String postcode;
        private String corp;

        public String getMobile() {
            return mobile;
        }

        public String getAreacode() {
            return areacode;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getCorp() {
            return corp;
        }
    }
}
