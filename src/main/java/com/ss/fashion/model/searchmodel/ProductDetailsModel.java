/*
 * Response wrapper whose CommonModel payload is a single ProductContent rather than a list.
 */
package com.ss.fashion.model.searchmodel;

import com.ss.fashion.model.CommonModel;

public class ProductDetailsModel extends CommonModel<ProductModel.ProductContent> {
}
