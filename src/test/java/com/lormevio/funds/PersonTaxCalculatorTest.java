/*
 * Checks the income tax calculator in both directions, from pre-tax salary to after-tax pay and
 * back. One test goes through the real screens, using the server's city list and Beijing's
 * insurance rates. The others build the result screen directly with no insurance. All of them
 * compare the pie chart, whose private fields pieTexts reads by reflection and pie() puts into a
 * fixed order. Every expected tax takes 3500 off the pay before the bracket's rate and deduction
 * are applied.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.data.InsuranceTaxData;
import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.ui.customview.PieView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The income tax calculator (home → 个税计算器): a city's rates from the server, pre-tax and after-tax salaries. */
@RunWith(RobolectricTestRunner.class)
public class PersonTaxCalculatorTest {

    private StandInServer server;

    /**
     * Only salaryInBeijingBothWays starts the server, so server may be null here.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void salaryInBeijingBothWays() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        PersonTaxCalculatorActivity calculator = (PersonTaxCalculatorActivity) AppHost.tapOpens(home,
                home.findViewById(R.id.gjj_entry_list), "个税计算器", PersonTaxCalculatorActivity.class);
        EditText salary = (EditText) calculator.findViewById(R.id.et_monthly_salary);
        // Typing the salary copies the same figure into both base fields, which stay editable.
        AppHost.type(salary, "10000");
        // before tax, both bases follow the salary
        assertEquals("10000", ((TextView) calculator.findViewById(R.id.et_ss_base_amount)).getText().toString());
        assertEquals("10000", ((TextView) calculator.findViewById(R.id.et_fund_base_amount)).getText().toString());

        Activity cities = AppHost.tapOpens(calculator, calculator.findViewById(R.id.bt_choose_city), "切换城市",
                ChooseCityForTaxActivity.class);
        // The list comes from the server, so the test waits until all four cities appear in the
        // server's order.
        AppHost.waitUntil("the server's cities", () -> AppHost.texts(cities.findViewById(R.id.lv_city))
                .equals(Arrays.asList("上海市", "杭州市", "北京市", "深圳市")));
        AppHost.tapText(cities.findViewById(R.id.lv_city), "北京市");
        // The chosen city comes back as an activity result, and its rates drive the next
        // calculation.
        AppHost.returnResult(calculator, cities);
        assertEquals("北京市", ((TextView) calculator.findViewById(R.id.tv_current_city)).getText().toString());

        // Beijing: pension 8%, medical 2%, unemployment 0.2% = 1020; fund 12% = 1200; tax (10000-2220-3500)*10%-105
        Activity result = AppHost.tapOpens(calculator, calculator.findViewById(R.id.bt_calc_tax), "开始计算",
                PersonTaxCalcResultActivity.class);
        // Beijing, personal share: 800 + 200 + 20 = 1020 of social insurance plus 1200 of fund,
        // 2220 in all. Taxable pay is 10000 − 2220 − 3500 = 4280, taxed at 4280 × 10% − 105 = 323,
        // which leaves 10000 − 2220 − 323 = 7457.
        assertEquals(pie("10000元\r\n税前月薪", "7457元 税后月薪", "1200元 公积金", "1020元 社保", "323元 个人所得税"),
                pieTexts(result));
        // The table reads row by row, header first, then each item's company and personal share.
        // The company total is 1200 + 1900 + 1000 + 80 + 40 + 80 = 4300, and 工伤 and 生育 have no
        // personal share.
        assertEquals(Arrays.asList("项目", "公司", "个人", "公积金", "1200", "1200", "养老", "1900", "800",
                "医疗", "1000", "200", "失业", "80", "20", "工伤", "40", "-", "生育", "80", "-", "合计", "4300", "2220"),
                AppHost.texts(result.findViewById(R.id.form_tax)));

        // after tax: the same pay comes back as 10000 before tax
        AppHost.tapText(calculator.findViewById(R.id.tab_btn_top), "税后算税前");
        assertEquals("税后月薪", ((TextView) calculator.findViewById(R.id.tv_monthly_salary_title)).getText().toString());
        // The salary field and the chosen city stay as they were, so 7457 after tax must map back
        // to the same 10000 before tax.
        AppHost.type(salary, "7457");
        result = AppHost.tapOpens(calculator, calculator.findViewById(R.id.bt_calc_tax), "开始计算",
                PersonTaxCalcResultActivity.class);
        assertEquals(pie("10000元\r\n税前月薪", "7457元 税后月薪", "1200元 公积金", "1020元 社保", "323元 个人所得税"),
                pieTexts(result));
    }

    @Test
    public void eachBracketEdgeRoundTrips() throws Exception {
        // no insurance: the taxable pay is the salary less 3500; at each bracket's upper edge, then above the last
        int[] salaries = {5000, 8000, 12500, 38500, 58500, 83500, 103501};
        // The last case is 100001 × 45% − 13505 = 31495.45, shown as the whole 31495.
        int[] taxes = {45, 345, 1245, 7745, 13745, 22495, 31495};
        for (int i = 0; i < salaries.length; i++) {
            int net = salaries[i] - taxes[i];
            assertEquals(pie(salaries[i] + "元\r\n税前月薪", net + "元 税后月薪", "0元 公积金", "0元 社保",
                    taxes[i] + "元 个人所得税"), pieTexts(result(0, salaries[i])));
            // calcType 1 starts from the after-tax pay, so the net figure must give back the same
            // pre-tax salary and tax.
            assertEquals(pie(salaries[i] + "元\r\n税前月薪", net + "元 税后月薪", "0元 公积金", "0元 社保",
                    taxes[i] + "元 个人所得税"), pieTexts(result(1, net)));
        }
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        PersonTaxCalculatorActivity calculator = Robolectric.setupActivity(PersonTaxCalculatorActivity.class);
        AppHost.tap(calculator.findViewById(R.id.bt_calc_tax));
        assertEquals("请输入税前月薪", ShadowToast.getTextOfLatestToast());
        // bases so high that nothing is left of the salary
        AppHost.type((EditText) calculator.findViewById(R.id.et_monthly_salary), "3000");
        AppHost.type((EditText) calculator.findViewById(R.id.et_ss_base_amount), "20000");
        AppHost.type((EditText) calculator.findViewById(R.id.et_fund_base_amount), "20000");
        AppHost.tap(calculator.findViewById(R.id.bt_calc_tax));
        assertEquals("缴纳基数过高，请重新输入", ShadowToast.getTextOfLatestToast());
        // Emptying the social insurance base is caught by its own check, even with the salary
        // filled in.
        AppHost.type((EditText) calculator.findViewById(R.id.et_ss_base_amount), "");
        AppHost.tap(calculator.findViewById(R.id.bt_calc_tax));
        assertEquals("请输入社保缴纳基数", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An empty InsuranceWrap and bases of 0 mean no fund and no social insurance, so only the tax
     * comes off. calcType 0 starts from pre-tax pay and 1 from after-tax pay.
     */
    private static Activity result(int calcType, int salary) {
        return Robolectric.buildActivity(PersonTaxCalcResultActivity.class, PersonTaxCalcResultActivity.createIntent(
                AppHost.app(), calcType, new InsuranceTaxData.InsuranceWrap(), salary, 0, 0)).setup().get();
    }

    /** What the pie chart draws: its centre, then each slice's amount and name (in any order). */
    private static List<String> pieTexts(Activity result) throws Exception {
        // The chart keeps its texts in private fields (entries, centerText, and each entry's label
        // and valueText), read here by reflection. Each slice becomes its label, a space, then its
        // valueText.
        PieView pie = (PieView) result.findViewById(R.id.pie_tax);
        List<String> slices = new ArrayList<>();
        for (Object entry : (List<?>) field(pie, "entries")) {
            slices.add(field(entry, "label") + " " + field(entry, "valueText"));
        }
        return pie((String) field(pie, "centerText"), slices.toArray(new String[0]));
    }

    /**
     * Copies the slices into a growable list, since Arrays.asList cannot take the added centre. It
     * then sorts them so slice order does not matter, and puts the centre first.
     */
    private static List<String> pie(String centre, String... slices) {
        List<String> texts = new ArrayList<>(Arrays.asList(slices));
        Collections.sort(texts);
        texts.add(0, centre);
        return texts;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass fails with NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
