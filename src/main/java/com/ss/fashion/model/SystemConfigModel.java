/*
 * Specializes CommonModel with a SystemConfig payload holding application settings as plain
 * fields. SystemConfig is a static nested class, so it is created on its own, without a
 * SystemConfigModel. Every member is a getter or setter with no validation; unset strings and the
 * saleStore list read null and the int settings read 0.
 */
package com.ss.fashion.model;

import java.util.List;

public class SystemConfigModel extends CommonModel<SystemConfigModel.SystemConfig> {


    public static class SystemConfig {
        private String appVersion;
        private String defaultAdvSearchValue;
        private String emailFaby;
        /**
         * firstAdIndex and noOfDataBetweenAds stay 0 when unset and accept any int, negatives
         * included; this class does no range check on them.
         */
        private int firstAdIndex;
        private String googleAd;
        private int noOfDataBetweenAds;
        /**
         * The getter returns the stored list reference, so every caller shares one list, and it is
         * null until setSaleStore runs.
         */
        private List<String> saleStore;
        /**
         * Held as an int, apart from the startupMessageImage string; this class ties no meaning to
         * its values.
         */
        private int startupMessage;
        private String startupMessageImage;

        public String getAppVersion() {
            return appVersion;
        }

        public String getDefaultAdvSearchValue() {
            return defaultAdvSearchValue;
        }

        public String getEmailFaby() {
            return emailFaby;
        }

        public int getFirstAdIndex() {
            return firstAdIndex;
        }

        public String getGoogleAd() {
            return googleAd;
        }

        public int getNoOfDataBetweenAds() {
            return noOfDataBetweenAds;
        }

        public List<String> getSaleStore() {
            return saleStore;
        }

        public int getStartupMessage() {
            return startupMessage;
        }

        public String getStartupMessageImage() {
            return startupMessageImage;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setDefaultAdvSearchValue(String defaultAdvSearchValue) {
            this.defaultAdvSearchValue = defaultAdvSearchValue;
        }

        public void setEmailFaby(String emailFaby) {
            this.emailFaby = emailFaby;
        }

        public void setFirstAdIndex(int firstAdIndex) {
            this.firstAdIndex = firstAdIndex;
        }

        public void setGoogleAd(String googleAd) {
            this.googleAd = googleAd;
        }

        public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
            this.noOfDataBetweenAds = noOfDataBetweenAds;
        }

        public void setSaleStore(List<String> saleStore) {
            this.saleStore = saleStore;
        }

        public void setStartupMessage(int startupMessage) {
            this.startupMessage = startupMessage;
        }

        public void setStartupMessageImage(String startupMessageImage) {
            this.startupMessageImage = startupMessageImage;
        }
    }

}
