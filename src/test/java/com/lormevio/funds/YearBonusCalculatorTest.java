/*
 * Checks the year-end bonus calculator both through its screens and through
 * YearBonusResultActivity alone. result(amount, type) builds the result screen straight from
 * newIntent: type 1 turns an after-tax amount into a before-tax one, and type 0 goes the other
 * way. shown reads the texts under the result screen's toolbar. The worked figures apply a rate to
 * the bonus and subtract a fixed deduction.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The year-end bonus calculator (home → 全部服务 → 年终奖计算器), before tax to after tax and back. */
@RunWith(RobolectricTestRunner.class)
public class YearBonusCalculatorTest {

    private StandInServer server;

    @After
    public void stopServer() {
        // Only bonusBothWays starts a server, so the other tests leave the field null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void bonusBothWays() throws Exception {
        server = AppHost.startServer();
        Activity calculator = AppHost.startFromAllServices("年终奖计算器", YearBonusCalculatorActivity.class);

        // 24000 a year is 2000 a month: 10% less 105
        AppHost.type((EditText) calculator.findViewById(R.id.et_money_amount), "24000");
        Activity result = AppHost.tapOpens(calculator, calculator.findViewById(R.id.tv_calc), "开始计算",
                YearBonusResultActivity.class);
        // 24000 × 10% − 105 gives 2295 in tax, so 24000 − 2295 leaves 21705 after tax.
        assertEquals(Arrays.asList("21705.00元\n税后年终奖", "税前金额：24000.00元", "缴纳个税：2295.00元"),
                shown(result));

        AppHost.tapText(calculator.findViewById(R.id.tab_btn_top), "税后算税前");
        // Entering that 21705 on the other tab must give back the same 24000 and 2295.
        AppHost.type((EditText) calculator.findViewById(R.id.et_money_amount), "21705");
        result = AppHost.tapOpens(calculator, calculator.findViewById(R.id.tv_calc), "开始计算",
                YearBonusResultActivity.class);
        assertEquals(Arrays.asList("24000.00元\n税前年终奖", "税后金额：21705.00元", "缴纳个税：2295.00元"),
                shown(result));
    }

    @Test
    public void anAmountInAnOverlapShowsBothResults() {
        // 17000 after tax: 3% of 17525.77 or 10% less 105 of 18772.22
        assertEquals(Arrays.asList("结果一", "17525.77元\n税前年终奖", "税后金额：17000.00元", "缴纳个税：525.77元",
                "结果二", "18772.22元\n税前年终奖", "税后金额：17000.00元", "缴纳个税：1772.22元"), result(17000, 1));
    }

    @Test
    public void theThirtyPercentBracketRoundTrips() {
        // 400000 after tax comes from (400000 - 2755) / 0.7 before tax, and back
        assertEquals(Arrays.asList("567492.86元\n税前年终奖", "税后金额：400000.00元", "缴纳个税：167492.86元"),
                result(400000, 1));
        // Forward, 397245 / 0.7 = 567492.857, shown as 567492.86. Back, 567492.86 × 30% − 2755 =
        // 167492.86 in tax, leaving 400000.00.
        assertEquals(Arrays.asList("400000.00元\n税后年终奖", "税前金额：567492.86元", "缴纳个税：167492.86元"),
                result(567492.86, 0));
    }

    @Test
    public void theAmountFieldTakesOnlyAPlainAmount() {
        YearBonusCalculatorActivity calculator = Robolectric.setupActivity(YearBonusCalculatorActivity.class);
        EditText amount = (EditText) calculator.findViewById(R.id.et_money_amount);
        AppHost.type(amount, "0123456789.123");
        // The typed 0123456789.123 must come out as 12345678.12: the leading zero goes, at most
        // eight digits stay before the point, and two stay after it.
        assertEquals("12345678.12", amount.getText().toString());
        AppHost.type(amount, "");
        // An empty amount leaves nothing to calculate, so the button must be disabled.
        assertFalse(calculator.findViewById(R.id.tv_calc).isEnabled());
    }

    private static List<String> result(double amount, int type) {
        return shown(Robolectric.buildActivity(YearBonusResultActivity.class,
                YearBonusResultActivity.newIntent(AppHost.app(), amount, type)).setup().get());
    }

    /** The texts below the result screen's toolbar. */
    private static List<String> shown(Activity result) {
        // Child 1 of the toolbar's parent is the block under the toolbar, and texts returns the
        // strings inside it.
        return AppHost.texts(((ViewGroup) result.findViewById(R.id.toolbar).getParent()).getChildAt(1));
    }
}
