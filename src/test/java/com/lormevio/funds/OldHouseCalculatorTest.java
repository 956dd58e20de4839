/*
 * Checks the second-hand house tax screens: the input screen, reached from the all-services page,
 * and the result screen, built directly through createIntent. Typed prices are in units of 10,000
 * yuan, so 300 gives 3,000,000, while result() passes a price of 1,000,000 in yuan. Each case
 * reads the total, deed tax, business tax and income tax fields, and some also read the notices
 * that explain a rate or an exemption.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The second-hand house tax calculator (home → 全部服务 → 二手房计算器): deed, business and income tax. */
@RunWith(RobolectricTestRunner.class)
public class OldHouseCalculatorTest {

    private StandInServer server;

    @After
    public void stopServer() {
        // Only taxesForTheChosenHouse starts the server; the other tests build their screens
        // without it, so server can still be null here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void taxesForTheChosenHouse() throws Exception {
        server = AppHost.startServer();
        Activity calculator = AppHost.startFromAllServices("二手房计算器", OldHouseCalculatorActivity.class);
        AppHost.type((EditText) calculator.findViewById(R.id.et_house_area), "100");
        AppHost.type((EditText) calculator.findViewById(R.id.et_house_price), "300");

        // as first shown: under 2 years, not the seller's only house, not the buyer's first: 2% + 5.6% + 1%
        assertEquals(Arrays.asList("258000元\n税费合计", "60000元", "168000元", "30000元"), amounts(calculate(calculator)));

        // over 5 years, the seller's only house, the buyer's first: 1.5% deed tax only
        choose(calculator, R.id.panel_house_age, "满5年");
        // Each choice opens a panel's option list and picks an option by its text, changing one
        // factor at a time.
        choose(calculator, R.id.panel_seller_house_type, "唯一");
        choose(calculator, R.id.panel_buyer_house_type, "首套");
        Activity result = calculate(calculator);
        // On 3,000,000 only the 1.5% deed tax is left, 45000; business and income tax come to 0,
        // and their notices give the exemption.
        assertEquals(Arrays.asList("45000元\n税费合计", "45000元", "0元", "0元"), amounts(result));
        assertEquals("营业税：房屋满2年，免征营业税", text(result, R.id.tv_business_tax_notice));
        assertEquals("个人所得税：房屋满5年且为卖方唯一住房，免征个人所得税", text(result, R.id.tv_person_tax_notice));
    }

    @Test
    public void deedTaxByAreaAndHeldYears() {
        // under 90 square metres: 1% whatever the buyer has
        Activity small = result(89.99, "满2年不满5年", "非首套", "唯一");
        // 1% of 1,000,000 is 10000 of deed tax. A house held 2 to 5 years owes no business tax but
        // still owes 1% income tax, another 10000.
        assertEquals(Arrays.asList("20000元\n税费合计", "10000元", "0元", "10000元"), amounts(small));
        assertEquals("契税：面积小于90平米，按房屋总价的1%缴纳", text(small, R.id.tv_deed_tax_notice));
        // from 90: 2% for a buyer who has a house; held 2 to 5 years still pays income tax
        Activity large = result(90, "满2年不满5年", "非首套", "唯一");
        // At exactly 90 square metres a buyer who is not buying a first home pays 2%, 20000, so
        // the 1% rate holds only below 90.
        assertEquals(Arrays.asList("30000元\n税费合计", "20000元", "0元", "10000元"), amounts(large));
        assertEquals("个人所得税：房屋不满5年，按房屋总价的1%缴纳", text(large, R.id.tv_person_tax_notice));
        // over 5 years but not the seller's only house
        Activity notOnly = result(90, "满5年", "首套", "非唯一");
        // A first home of 90 square metres pays 1.5%, 15000. A seller for whom this is not the
        // only house still pays 1% income tax after 5 years.
        assertEquals(Arrays.asList("25000元\n税费合计", "15000元", "0元", "10000元"), amounts(notOnly));
    }

    @Test
    public void areaAndPriceAreRequired() {
        // Built without the server: the empty-field checks run before anything is calculated.
        OldHouseCalculatorActivity calculator = Robolectric.setupActivity(OldHouseCalculatorActivity.class);
        AppHost.tap(calculator.findViewById(R.id.tv_calc));
        assertEquals("请输入房屋面积", ShadowToast.getTextOfLatestToast());
        AppHost.type((EditText) calculator.findViewById(R.id.et_house_area), "100");
        // Area is checked first; once it is filled in, the missing price produces the second
        // toast.
        AppHost.tap(calculator.findViewById(R.id.tv_calc));
        assertEquals("请输入房屋总价", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the panel to open its option list, then picks the option with the given text.
     */
    private static void choose(Activity calculator, int panel, String option) {
        AppHost.tap(calculator.findViewById(panel));
        AppHost.pick(option);
    }

    /**
     * Taps the 开始计算 control and returns the result screen it opens.
     */
    private static Activity calculate(Activity calculator) throws Exception {
        return AppHost.tapOpens(calculator, calculator.findViewById(R.id.tv_calc), "开始计算",
                OldHouseCalculatorResultActivity.class);
    }

    /** A 1,000,000 yuan house. */
    private static Activity result(double area, String age, String buyer, String seller) {
        // Takes its arguments as area, age, buyer, seller, but hands them on to createIntent as
        // area, price, age, buyer, seller, with the price fixed at 1,000,000.
        return Robolectric.buildActivity(OldHouseCalculatorResultActivity.class, OldHouseCalculatorResultActivity
                .createIntent(AppHost.app(), area, 1000000, age, buyer, seller)).setup().get();
    }

    private static List<String> amounts(Activity result) {
        return Arrays.asList(text(result, R.id.tv_total_tax), text(result, R.id.tv_deed_tax_amount),
                text(result, R.id.tv_business_tax_amount), text(result, R.id.tv_person_tax_amount));
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
