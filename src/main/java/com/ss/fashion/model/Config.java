/*
 * Holds the app-update settings the server sends for Android. The outer class wraps a single
 * InforDataConfig. That inner type carries update flags, minimum and maximum version numbers, an
 * alert type, a title, a message and a store link. The flags and the alert type are plain ints; no
 * code shown here interprets them. The nested ConfigAndroid class has no fields and only serves as
 * the enclosing scope for InforDataConfig.
 */
package com.ss.fashion.model;

/**
 * Gson maps the configAndroid key into the single field. setConfigAndroid writes the same field that
 * getConfigAndroid reads.
 */
public class Config {
	private ConfigAndroid.InforDataConfig configAndroid;

	public ConfigAndroid.InforDataConfig getConfigAndroid() {
		return configAndroid;
	}
	public void setConfigAndroid(ConfigAndroid.InforDataConfig configAndroid) {
		this.configAndroid = configAndroid;
	}
	public static class ConfigAndroid {
		
		public static class InforDataConfig{
			/**
			 * Gson fills each field from the JSON key of the same name; a missing key leaves 0 or
			 * null.
			 */
			private int suggestUpdate;
			private int forceUpdate;
			private String message;
			private String storeUrl;
			private String title;
			private int minVersion;
			private int maxVersion;
			private int typeAlert;
			public int getForceUpdate() {
				return forceUpdate;
			}
			public int getMaxVersion() {
				return maxVersion;
			}
			public String getMessage() {
				return message;
			}
			public int getMinVersion() {
				return minVersion;
			}
			public String getStoreUrl() {
				return storeUrl;
			}
			public int getSuggestUpdate() {
				return suggestUpdate;
			}
			public String getTitle() {
				return title;
			}
			public int getTypeAlert() {
				return typeAlert;
			}
			public void setForceUpdate(int forceUpdate) {
				this.forceUpdate = forceUpdate;
			}
			public void setMaxVersion(int maxVersion) {
				this.maxVersion = maxVersion;
			}
			public void setMessage(String message) {
				this.message = message;
			}
			public void setMinVersion(int minVersion) {
				this.minVersion = minVersion;
			}
			public void setStoreUrl(String storeUrl) {
				this.storeUrl = storeUrl;
			}
			public void setSuggestUpdate(int suggestUpdate) {
				this.suggestUpdate = suggestUpdate;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public void setTypeAlert(int typeAlert) {
				this.typeAlert = typeAlert;
			}
		}
	}
}
