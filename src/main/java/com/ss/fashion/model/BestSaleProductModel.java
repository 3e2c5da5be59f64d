/*
 * Reads a best-selling-products response whose contents are category groups, each with an id, a
 * name and its own product list. The helpers flatten the products of all groups into one list,
 * collect the group names, or find a group by its id. Each product implements
 * ProductModel.ProductViewModel, so it can be used wherever that view model is expected.
 * ResponseContainer.convert turns a product list into a list of that interface type.
 */
package com.ss.fashion.model;

import com.ss.fashion.model.searchmodel.ProductModel;

import java.util.ArrayList;
import java.util.List;

public class BestSaleProductModel extends CommonModel<List<BestSaleProductModel.ResponseContainer>> {

	/**
	 * Products keep group order: groups with 2 and 3 products give one list of 5. Null or empty
	 * contents give a new empty list. Each group's product list must be non-null, or the inner
	 * loop throws.
	 */
	public List<BestSaleProduct> getAllBestProductList() {
		if (getContents() != null && getContents().size() > 0) {
			List<BestSaleProduct> list = new ArrayList<BestSaleProduct>();
			for (ResponseContainer itemList : getContents()) {
				for (BestSaleProduct item : itemList.getBestProductList()) {
					list.add(item);
				}
			}
			return list;
		}
		return new ArrayList<BestSaleProduct>(); 
	}
	
	/**
	 * One entry per group in contents order; duplicate and null names are kept as they are.
	 */
	public List<String> getAllCatNames() {
		List<String> list = new ArrayList<String>();
		if (getContents() != null && getContents().size() > 0) {
			for (ResponseContainer item : getContents()) {
				list.add(item.getCategoryName());
			}
		}
		return list; 
	}
	
	/**
	 * Returns the first group whose id matches, or null when none match or contents are null or
	 * empty.
	 */
	public ResponseContainer getCategoryByCatId(int catId) {
		if (getContents() != null && getContents().size() > 0) {
			for (ResponseContainer item : getContents()) {
				if (item.getCategoryId() == catId)
					return item;
			}
		}
		return null; 
	}
	
	public static class ResponseContainer {
		private int categoryId;
		private String categoryName;
		
		private List<BestSaleProduct> bestProductList; 
		
		/**
		 * Copies into a new list, because a List of BestSaleProduct cannot be passed as a List of
		 * ProductViewModel. The argument must be non-null.
		 */
		public static List<ProductModel.ProductViewModel> convert(List<BestSaleProduct> list) {
			List<ProductModel.ProductViewModel> result = new ArrayList<ProductModel.ProductViewModel>();
			for (BestSaleProduct item :list) {
				result.add(item);
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		public List<BestSaleProduct> getBestProductList() {
			return bestProductList;
		}

		public int getCategoryId() {
			return categoryId;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public void setBestProductList(List<BestSaleProduct> bestProductList) {
			this.bestProductList = bestProductList;
		}

		public void setCategoryId(int categoryId) {
			this.categoryId = categoryId;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

	}

	public static class BestSaleProduct implements ProductModel.ProductViewModel {
		private int id;
		private int storeId;
		private String productName;
		private String storeName;
		private String saleEndDate;
		private String saleStartDate;
		private String productPhoto;
		private String storePhoto;
		private double price;
		private int isSale;
		private int productId;
		private double saleValue;
		private int productLike;
		private int productDislike;
		private double saleOffPrice;
		
		/**
		 * Returns the id field, which is separate from productId; getId returns productId.
		 */
		public int getSearchProductId() {
			return id;
		}

		public void setSearchProductId(int id) {
			this.id = id;
		}

		@Override
		public int getStoreId() {
			return storeId;
		}

		@Override
		public String getStoreName() {
			return storeName;
		}

		@Override
		public String getSaleEndDate() {
			return saleEndDate;
		}

		@Override
		public String getSaleStartDate() {
			return saleStartDate;
		}

		@Override
		public String getStorePhoto() {
			return storePhoto;
		}

		public int getProductId() {
			return productId;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		@Override
		public int isSale() {
			return isSale;
		}

		@Override
		public double getPrice() {
			return price;
		}

		@Override
		public double getSaleValue() {
			return saleValue;
		}

		@Override
		public int getProductLike() {
			return productLike;
		}

		@Override
		public int getProductDislike() {
			return productDislike;
		}

		public void setProductId(int productId) {
			this.productId = productId;
		}

		public void setStoreId(int storeId) {
			this.storeId = storeId;
		}

		public void setStorePhoto(String storePhoto) {
			this.storePhoto = storePhoto;
		}

		@Override
		public String getProductName() {
			return this.productName;
		}

		@Override
		public int getId() {
			// The view-model id is the product id, not the id field.
			return this.getProductId();
		}

		@Override
		public String getDescription() {
			// Description, sale photo and sale description always return null for these items.
			return null;
		}

		@Override
		public List<ProductModel.Photo> getPhotoList() {
			// Builds a new one-photo list on each call, wrapping productPhoto even when it is
			// null.
			List<ProductModel.Photo> list = new ArrayList<ProductModel.Photo>();
			list.add(new ProductModel.Photo(this.productPhoto));
			return list;
		}

		@Override
		public String getSalePhoto() {
			return null;
		}

		@Override
		public String getSaleDescription() {
			return null;
		}

		public String getProductPhoto() {
			return productPhoto;
		}

		public void setProductPhoto(String productPhoto) {
			this.productPhoto = productPhoto;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		public void setProductLike(int productLike) {
			this.productLike = productLike;
		}

		public void setProductDislike(int productDislike) {
			this.productDislike = productDislike;
		}

		@Override
		public double getSaleOffPrice() {
			return saleOffPrice;
		}

	}

}
