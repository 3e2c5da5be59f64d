/*
 * Holds a search result response whose CommonModel payload is an ArrayList of Content. Each
 * Content holds a Store, a BestSaleProduct and a list of Double sort values. Nothing here decides
 * which of store or product is filled, or how results are ordered.
 */
package com.ss.fashion.model.searchmodel;

import com.ss.fashion.model.BestSaleProductModel;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultSearch extends CommonModel<ArrayList<ResultSearch.Content>> implements Serializable {

    public static class Content {
        private Store store;
        private BestSaleProductModel.BestSaleProduct product;
        /**
         * The sort values are kept exactly as received, and no ordering is applied in this class.
         */
        private List<Double> sort;

        public BestSaleProductModel.BestSaleProduct getProduct() {
            return product;
        }

        public List<Double> getSort() {
            return sort;
        }

        public Store getStore() {
            return store;
        }

        public void setProduct(BestSaleProductModel.BestSaleProduct product) {
            this.product = product;
        }

        public void setSort(List<Double> sort) {
            this.sort = sort;
        }

        public void setStore(Store store) {
            this.store = store;
        }

    }


}
