package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The mortgage calculator (home → 全部服务 → 房贷计算器) with the server's rates: fund, commercial and mixed loans. */
@RunWith(RobolectricTestRunner.class)
public class MortgageCalculatorTest {

    /**
     * Every test assigns this first, so stopServer can call stop without a null check.
     */
    private StandInServer server;
    private LoanCalculatorActivity calculator;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Call only after the server is up: the screen asks for its rates once it opens, and the tests
     * wait for them.
     */
    private void openCalculator() throws Exception {
        calculator = (LoanCalculatorActivity) AppHost.startFromAllServices("房贷计算器", LoanCalculatorActivity.class);
    }

    private String text(int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        AppHost.type((EditText) calculator.findViewById(id), text);
    }

    /**
     * Reads a tab's total, month count, interest, first-payment label and payment, in that order.
     * The ids are looked up by name so one helper serves the gjj, business and mix tabs, and the
     * prefix must be one the layout uses.
     */
    private List<String> results(String prefix) {
        return Arrays.asList(text(id(prefix + "_replayment_amount")), text(id(prefix + "_replayment_month")),
                text(id(prefix + "_replayment_interest")), text(id(prefix + "_replayment_first_tip")),
                text(id(prefix + "_replayment_first")));
    }

    /**
     * getIdentifier returns 0 for a name it does not know, so a mistyped prefix finds no view.
     */
    private int id(String name) {
        return calculator.getResources().getIdentifier(name, "id", calculator.getPackageName());
    }

    @Test
    public void fundLoanWithTheServersRate() throws Exception {
        server = AppHost.startServer();
        openCalculator();
        // The rates arrive asynchronously, and typing before the rate field fills would leave the
        // calculator nothing to compute with.
        AppHost.waitUntil("the fund rates", () -> !text(R.id.gjj_rate_edit).isEmpty());

        type(R.id.gjj_amount_edit, "100");
        type(R.id.gjj_years_edit, "20");
        // more than five years: the higher fund rate is shown and used
        assertEquals("3.25", text(R.id.gjj_rate_edit));
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        // Equal instalments: 1,000,000 over 240 months at 3.25/1200 a month gives 5671.96 a month,
        // and 240 × 5671.96 − 1,000,000 ≈ 361269.83 of interest.
        assertEquals(Arrays.asList("1361269.83", "240", "361269.83", "月均还款:", "5671.96"), results("gjj"));

        // equal principal: the first month pays most
        AppHost.tap(calculator.findViewById(R.id.gjj_replayment_layout));
        AppHost.pick("等额本金");
        assertEquals("等额本金", text(R.id.gjj_replayment));
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        // The first month repays 1,000,000 / 240 = 4166.67 of principal plus 1,000,000 × 3.25/1200
        // = 2708.33 of interest, 6875.00 in all. The interest over the whole term is 1,000,000 ×
        // 3.25/1200 × 241 / 2 = 326354.17.
        assertEquals(Arrays.asList("1326354.17", "240", "326354.17", "首月还款:", "6875.00"), results("gjj"));

        // five years or less: the lower rate
        AppHost.tap(calculator.findViewById(R.id.gjj_replayment_layout));
        // Switches back to equal instalments, so 8928.91 below is the equal monthly payment on
        // 500,000 over 60 months at 2.75%.
        AppHost.pick("等额本息");
        type(R.id.gjj_amount_edit, "50");
        type(R.id.gjj_years_edit, "5");
        assertEquals("2.75", text(R.id.gjj_rate_edit));
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        assertEquals(Arrays.asList("535734.31", "60", "35734.31", "月均还款:", "8928.91"), results("gjj"));
    }

    @Test
    public void commercialAndMixedLoans() throws Exception {
        server = AppHost.startServer();
        openCalculator();
        AppHost.tapText(calculator.findViewById(R.id.loan_page_tab_button), "商业贷款");
        AppHost.waitUntil("the commercial rates", () -> !text(R.id.business_rate).isEmpty());
        // The commercial tab starts on the unreduced benchmark until another option is picked.
        assertEquals("2015年10月24日基准利率", text(R.id.business_rate));
        AppHost.tap(calculator.findViewById(R.id.business_rate_layout));
        AppHost.pick("2015年10月24日基准利率9折");
        type(R.id.business_amount_edit, "50");
        type(R.id.business_years_edit, "30");
        AppHost.tap(calculator.findViewById(R.id.loan_business_resubmit));
        // With the 90% option picked, 500,000 over 360 months gives 2506.76 a month.
        assertEquals(Arrays.asList("902433.21", "360", "402433.21", "月均还款:", "2506.76"), results("business"));

        // mixed: the sums of both parts over the longer term; the commercial part keeps its own rate choice
        AppHost.tapText(calculator.findViewById(R.id.loan_page_tab_button), "组合贷款");
        assertEquals("2015年10月24日基准利率", text(R.id.mix_rate));
        type(R.id.mix_gjj_amount_edit, "60");
        type(R.id.mix_gjj_years_edit, "25");
        type(R.id.mix_business_amount_edit, "40");
        type(R.id.mix_business_years_edit, "20");
        AppHost.tap(calculator.findViewById(R.id.loan_mix_resubmit));
        // The month count is the 300 of the 25-year fund part. 5541.67 is the fund part's monthly
        // payment at 3.25% plus the commercial part's at the unreduced benchmark, and the totals
        // are the sums of both parts.
        assertEquals(Arrays.asList("1505435.49", "300", "505435.49", "月均还款:", "5541.67"), results("mix"));
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        server = AppHost.startServer();
        openCalculator();
        AppHost.waitUntil("the fund rates", () -> !text(R.id.gjj_rate_edit).isEmpty());
        EditText amount = (EditText) calculator.findViewById(R.id.gjj_amount_edit);
        EditText years = (EditText) calculator.findViewById(R.id.gjj_years_edit);

        type(R.id.gjj_years_edit, "20");
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        // With no amount typed, the format check fails before the zero and range checks, and the
        // error goes on the amount field.
        assertEquals("格式错误！", amount.getError().toString());
        type(R.id.gjj_amount_edit, "0");
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        assertEquals("贷款金额不能为0！", amount.getError().toString());
        type(R.id.gjj_amount_edit, "100");
        type(R.id.gjj_years_edit, "31");
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        // Years are checked only once the amount passes, so the amount is first set to a valid
        // 100.
        assertEquals("贷款年限不能大于30年！", years.getError().toString());
        type(R.id.gjj_years_edit, "0");
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        assertEquals("贷款年限至少需要1年！", years.getError().toString());
        // None of the refused submissions filled in a result, so the total stays empty.
        assertEquals("", text(R.id.gjj_replayment_amount));
    }

    @Test
    public void withoutRatesNothingIsComputed() throws Exception {
        server = AppHost.startServer();
        // Removing the loanRates response before the screen opens makes its rate request fail,
        // which the screen reports with a toast.
        server.remove("loanRates");
        openCalculator();
        AppHost.waitUntil("the server's refusal", () -> "暂无利率信息".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.gjj_amount_edit, "100");
        type(R.id.gjj_years_edit, "20");
        AppHost.tap(calculator.findViewById(R.id.loan_gjj_resubmit));
        // Computing without loaded rates is refused with a second toast, and no result is shown.
        assertEquals("利率信息未加载成功，请重新加载本页面！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.gjj_replayment_amount));
    }
}
