// Stand-in for the AdBrix SDK's AdBrixRm (ad-attribution service, not served): the currency, product
// and payment types that a purchase event carries.
package com.igaworks.v2.core;

public class AdBrixRm {
    public enum Currency { JP_JPY, HK_HKD, CN_CNY, TW_TWD }

    public enum CommercePaymentMethod { MobilePayment }

    public static class CommerceProductModel {
        private String productID;
        private String productName;
        private double price;
        private Currency currency;
        private int quantity;

        public CommerceProductModel setProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public CommerceProductModel setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public CommerceProductModel setPrice(double price) {
            this.price = price;
            return this;
        }

        public CommerceProductModel setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public CommerceProductModel setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        @Override
        public String toString() {
            return productID + " " + productName + " " + price + " " + currency + " x" + quantity;
        }
    }
}
