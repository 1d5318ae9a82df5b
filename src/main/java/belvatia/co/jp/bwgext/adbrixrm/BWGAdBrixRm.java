/*
 * Reports one purchase to the AdBrixRm SDK. The integer currency code is mapped to an SDK
 * currency, and the purchase is wrapped as a single product with quantity 1 before it is sent. A
 * negative code skips reporting.
 */
package belvatia.co.jp.bwgext.adbrixrm;

import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.core.AdBrixRm;

import java.util.ArrayList;
import java.util.List;

public class BWGAdBrixRm {
    public static void purchaseEvent(String TransactionID, String Name, String ProductName, double Price, final int currency) {
        // Only negative codes return early.
        if ( currency < 0)
            return;
        AdBrixRm.Currency TheCurrency;
        switch ( currency ) {
            // Because default falls through to case 0, any code above 3 is reported in yen: for
            // example, 7 becomes JP_JPY.
            default:
            case 0: TheCurrency = AdBrixRm.Currency.JP_JPY;
            break;
            case 1: TheCurrency = AdBrixRm.Currency.HK_HKD;
            break;
            case 2: TheCurrency = AdBrixRm.Currency.CN_CNY;
            break;
            case 3: TheCurrency = AdBrixRm.Currency.TW_TWD;
            break;
        }
        try {
            // The transaction ID is what fills the product ID field.
            AdBrixRm.CommerceProductModel productModel = new AdBrixRm.CommerceProductModel()
                    .setProductID(TransactionID)
                    .setProductName(ProductName)
                    .setPrice(Price)
                    .setCurrency(TheCurrency)
                    .setQuantity(1);
            List<AdBrixRm.CommerceProductModel> list = new ArrayList<>();
            list.add(productModel);
            AbxCommon.purchase(Name, list, 0.0, 0.0, AdBrixRm.CommercePaymentMethod.MobilePayment);
        } catch (Exception e) {
            // Failures are only printed, so the caller is never told that the report failed.
            e.printStackTrace();
        }
    }
}
