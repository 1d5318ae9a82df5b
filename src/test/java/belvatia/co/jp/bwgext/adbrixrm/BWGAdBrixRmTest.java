/*
 * Checks what BWGAdBrixRm.purchaseEvent passes on by reading the lines logged under the tag
 * AbxCommon. The log is cleared before each test, so only that test's purchases are seen.
 */
package belvatia.co.jp.bwgext.adbrixrm;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BWGAdBrixRmTest {
    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    private static List<String> purchases() {
        List<String> purchases = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AbxCommon")) {
            purchases.add(item.msg);
        }
        return purchases;
    }

    @Test
    public void purchaseReachesAdBrixAsOneProductLine() {
        BWGAdBrixRm.purchaseEvent("T-1", "order", "Gems", 120.0, 1);
        // One purchase becomes one product line, and currency code 1 gives Hong Kong dollars.
        assertEquals(List.of("purchase order [T-1 Gems 120.0 HK_HKD x1] 0.0 0.0 MobilePayment"), purchases());
    }

    @Test
    public void currencyCodesMapToCurrenciesAndANegativeCodeRecordsNothing() {
        for (int code = -1; code <= 5; code++) {
            BWGAdBrixRm.purchaseEvent("T-" + code, "order", "Gems", 1.0, code);
        }
        // Field 5 after splitting on spaces is the currency. Codes 0 to 5 give six lines, with JPY
        // for 0, 4 and 5, while code -1 logs nothing.
        assertEquals(List.of("JP_JPY", "HK_HKD", "CN_CNY", "TW_TWD", "JP_JPY", "JP_JPY"),
                purchases().stream().map(line -> line.split(" ")[5]).toList());
    }
}
