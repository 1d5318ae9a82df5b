// Stand-in for the AdBrix SDK's AbxCommon (ad-attribution service, not served): logs each purchase
// it gets under the tag "AbxCommon" and sends nothing.
package com.igaworks.v2.abxExtensionApi;

import android.util.Log;

import com.igaworks.v2.core.AdBrixRm;

import java.util.List;

public class AbxCommon {
    public static void purchase(String orderID, List<AdBrixRm.CommerceProductModel> productList, double discount,
                                double deliveryCharge, AdBrixRm.CommercePaymentMethod paymentMethod) {
        Log.i("AbxCommon", "purchase " + orderID + " " + productList + " " + discount + " " + deliveryCharge + " " + paymentMethod);
    }
}
