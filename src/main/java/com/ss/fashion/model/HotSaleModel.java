/*
 * Reads a hot-sale response whose contents are a list of sale entries, each describing one store's
 * sale. An entry holds the sale start and end dates and the remaining time as raw strings, a sale
 * value and type, the sale photo and text, and store id, name, poster, address and rating. Nothing
 * here parses the dates or interprets saleType.
 */
package com.ss.fashion.model;

import java.util.ArrayList;

public class HotSaleModel extends CommonModel<ArrayList<HotSaleModel.HotSaleContent>> {

	/**
	 * This is a non-static inner class, so creating one in code needs an enclosing HotSaleModel
	 * instance.
	 */
	public class HotSaleContent {
		private String saleStartDate;
		private String saleEndDate;
		private String salePhoto;

		private String storeName;
		private int groupId;

		private int storeId;
		private double saleValue;
		private String content;
		private int saleType;
		private String storePoster;
		private String saleRemainingTime;
		private String storeAddress;
		private double storeRating;

		/**
		 * An explicit no-argument constructor; every field starts at 0 or null until it is set.
		 */
		public HotSaleContent() {
		}

		public String getContent() {
			return this.content;
		}

		public int getGroupId() {
			return this.groupId;
		}

		public String getSaleEndDate() {
			return this.saleEndDate;
		}

		public String getSalePhoto() {
			return this.salePhoto;
		}

		public String getSaleRemainingTime() {
			return this.saleRemainingTime;
		}

		public String getSaleStartDate() {
			return this.saleStartDate;
		}

		public int getSaleType() {
			return this.saleType;
		}

		public double getSaleValue() {
			return this.saleValue;
		}

		public String getStoreAddress() {
			return this.storeAddress;
		}

		public int getStoreId() {
			return this.storeId;
		}

		public String getStoreName() {
			return this.storeName;
		}

		public String getStorePoster() {
			return this.storePoster;
		}

		public double getStoreRating() {
			return this.storeRating;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}

		public void setSaleEndDate(String saleEndDate) {
			this.saleEndDate = saleEndDate;
		}

		public void setSalePhoto(String salePhoto) {
			this.salePhoto = salePhoto;
		}

		public void setSaleRemainingTime(String saleRemainingTime) {
			this.saleRemainingTime = saleRemainingTime;
		}

		public void setSaleStartDate(String saleStartDate) {
			this.saleStartDate = saleStartDate;
		}

		public void setSaleType(int saleType) {
			this.saleType = saleType;
		}

		public void setSaleValue(double saleValue) {
			this.saleValue = saleValue;
		}

		public void setStoreAddress(String storeAddress) {
			this.storeAddress = storeAddress;
		}

		public void setStoreId(int storeId) {
			this.storeId = storeId;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		public void setStorePoster(String storePoster) {
			this.storePoster = storePoster;
		}

		public void setStoreRating(double storeRating) {
			this.storeRating = storeRating;
		}
	}
}
