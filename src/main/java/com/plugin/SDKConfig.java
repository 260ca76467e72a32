/*
 * Holds ad SDK settings that are filled in through the nested SDKConfigBuilder. The constructor is
 * private, so instances come only from the builder. Each builder method sets one field on a single
 * shared SDKConfig and returns the builder for chaining. build hands back that same object. Until
 * a builder method changes them, the flags are false, the test device strings are empty, the tag
 * list is empty and the log level is NONE.
 */
package com.plugin;

import android.text.TextUtils;

import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;
import com.facebook.internal.h4;

import java.util.ArrayList;

public class SDKConfig {

    public boolean adaptiveBanner;
    public boolean testDevice;
    public boolean testServer;
    public boolean closeBanner;
    public boolean fixBannerWidth;

    public ConfigConstantListener listener;
    public RewardedVideoListener rewardedVideoListener;
    public h4 debugConfigConstantListener;

    public String testDeviceId = "", testDeviceName = "";
    public LOGLEVEL logLevel;
    /**
     * Filled only by setTags with lowercased, non-empty entries; getTags returns this list itself,
     * not a copy.
     */
    public ArrayList<String> tags = new ArrayList<>();

    private SDKConfig() {

    }

    public boolean isCloseBanner() {
        return closeBanner;
    }

    public ConfigConstantListener getListener() {
        return listener;
    }

    public RewardedVideoListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public boolean isTestServer() {
        return testServer;
    }

    public boolean isAdaptiveBanner() {
        return adaptiveBanner;
    }

    public boolean isFixBannerWidth() {
        return fixBannerWidth;
    }

    public String getTestDeviceId() {
        return testDeviceId;
    }

    public String getTestDeviceName() {
        return testDeviceName;
    }

    public LOGLEVEL getLogLevel() {
        return logLevel;
    }


    public static final class SDKConfigBuilder {

        public SDKConfig config;

        public SDKConfigBuilder() {
            config = new SDKConfig();
            // Defaults to NONE, whose value 10 is above every other level.
            config.logLevel = LOGLEVEL.NONE;
        }

        public SDKConfigBuilder fixBannerWidth() {
            config.fixBannerWidth = true;
            return this;
        }

        public SDKConfigBuilder setCloseBanner() {
            config.closeBanner = true;
            return this;
        }

        public SDKConfigBuilder setConfigConstantListener(ConfigConstantListener listener) {
            config.listener = listener;
            return this;
        }

        public SDKConfigBuilder setDebugConfigConstantListener(h4 listener) {
            config.debugConfigConstantListener = listener;
            return this;
        }

        public SDKConfigBuilder setLogLevel(LOGLEVEL loglevel) {
            config.logLevel = loglevel;
            return this;
        }

        public SDKConfigBuilder setRewardedAdListener(RewardedVideoListener listener) {
            config.rewardedVideoListener = listener;
            return this;
        }

        public SDKConfigBuilder setTags(ArrayList<String> tags) {
            // A null or empty list is ignored. Entries are appended, so repeated calls accumulate
            // and duplicates are kept. For example, ["Video", "", "Home"] adds "video" and "home".
            // toLowerCase uses the default locale.
            if (tags != null && tags.size() != 0) {
                for (int i = 0; i < tags.size(); i++) {
                    if (!TextUtils.isEmpty(tags.get(i))) config.tags.add(tags.get(i).toLowerCase());
                }
            }

            return this;
        }

        public SDKConfigBuilder setTestDevice(String testDeviceId, String deviceName) {
            config.testDeviceId = testDeviceId;
            config.testDeviceName = deviceName;
            // The flag is set even when testDeviceId or deviceName is null or empty.
            config.testDevice = true;
            return this;
        }

        public SDKConfigBuilder useAdaptiveBanner() {
            config.adaptiveBanner = true;
            return this;
        }

        public SDKConfigBuilder useTestServer() {
            config.testServer = true;
            return this;
        }

        public SDKConfig build() {
            // Returns the builder's own instance, so builder calls made after build still change
            // this config.
            return config;
        }
    }


    public enum LOGLEVEL {
        /**
         * Values rise with severity from 1 to 5; NONE jumps to 10.
         */
        VERBOSE(1), DEBUG(2), INFO(3), WARNING(4), ERROR(5), NONE(10);
        public int value;


        LOGLEVEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @return Returns an Array with all LogLevels currently supported
         *
         */
        public static LOGLEVEL[] getAll() {
            // Builds a new array on each call, in declaration order.
            return new LOGLEVEL[]{VERBOSE , DEBUG, INFO, WARNING, ERROR, NONE};
        }
    }

}
