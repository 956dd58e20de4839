/*
 * Drives the loan calculator from the guide screen under Robolectric against a server each test
 * starts. Each question is answered through the row that holds it, and one button moves the form
 * on: it reads 下一步 until the last page and 开始测算 there. When the form finishes, the amount appears
 * on the guide and is saved in the user preferences under a key per city code. The setup resets
 * that key to -1, so every test starts untried. The tests also cover a city with other rules, each
 * page's checks, a server refusal and a city with no pages.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The fund-loan form (home → 贷款指南 → 立即测算): the located city's pages filled in page by page, the loanable amount
 * the server works out from the city's rules, shown on the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanCalcFormTest {

    private StandInServer server;
    /**
     * The calculator screen that row, answer, toggle and next work on; each test sets it before
     * calling them.
     */
    private Activity form;

    /** The app keeps its preferences in statics, which the tests of one class share: each starts in Shanghai, untried. */
    @Before
    public void inShanghaiUntried() {
        AppUtils.saveUserString(AppHost.app(), "PARAMS_USER_CITYCODE", "021");
        // The result key of both city codes the tests use is reset, because one test saves 60
        // under 021 and the guide would otherwise show it instead of the 测一测能贷多少 prompt asserted
        // later.
        AppUtils.saveUserString(AppHost.app(), "LOCAL_LOAN_CALC_RESULT_KEY_021", "-1");
        AppUtils.saveUserString(AppHost.app(), "LOCAL_LOAN_CALC_RESULT_KEY_0571", "-1");
    }

    @After
    public void stopServer() {
        // aCityWithoutPagesSaysSo never starts a server, so the field stays null there.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Takes the user's path: it opens the home screen, taps 贷款指南 in its grid and returns the guide
     * that tap started.
     */
    private LoanGuideActivity openGuide() throws Exception {
        FundHomeActivity home = AppHost.startHome();
        return (LoanGuideActivity) AppHost.tapOpens(home, home.findViewById(R.id.gjj_entry_list), "贷款指南",
                LoanGuideActivity.class);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of the form's page that asks the question. */
    private View row(String question) {
        // Looks the question's text up inside the page layout; the parent of that text view is the
        // row that also holds the question's edit field or switch, which answer and toggle then
        // search.
        View desc = AppHost.viewWithText(form.findViewById(R.id.loan_calc_page_layout), question);
        return (View) desc.getParent();
    }

    private void answer(String question, String value) {
        AppHost.type((EditText) row(question).findViewById(R.id.loan_calc_item_edit), value);
    }

    private void toggle(String question) {
        AppHost.tap(row(question).findViewById(R.id.loan_calc_item_switch));
    }

    private void next() {
        AppHost.tap(form.findViewById(R.id.loan_calc_next));
    }

    @Test
    public void marriedCoupleInShanghai() throws Exception {
        server = AppHost.startServer();
        LoanGuideActivity guide = openGuide();
        assertEquals("测一测能贷多少", text(guide, R.id.loan_guide_loanmoney));
        // 立即测算 is searched for from the root view of the guide's window, not only inside the
        // content layout.
        form = AppHost.tapOpens(guide, guide.findViewById(R.id.loan_guide_content_layout).getRootView(), "立即测算",
                LoanCalcActivity.class);

        answer("您的公积金余额", "10000");
        answer("您的月缴存金额", "1500");
        // Marking the applicant married adds the spouse's page, so the button still reads 下一步
        // here.
        toggle("是否已婚");
        assertEquals("下一步", text(form, R.id.loan_calc_next));
        next();
        // the spouse's page, which marriage enabled
        answer("配偶的公积金余额", "5000");
        answer("配偶的月缴存金额", "800");
        next();
        answer("实际购房款", "100");
        assertEquals("开始测算", text(form, R.id.loan_calc_next));
        next();
        // The form finishes only after the server has answered, so this wait covers the round
        // trip; the results below are then read on the guide.
        AppHost.waitUntil("the loanable amount", form::isFinishing);

        // (10000 + 5000) x 40, under the family cap and 70% of the price
        assertEquals("60", text(guide, R.id.loan_guide_loanmoney));
        // When an amount is shown, its unit label is visible; a refusal hides it, as the next test
        // checks.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.loan_guide_loanmoney_unit).getVisibility());
        assertEquals("重新测算", text(guide, R.id.loan_guide_resubmit));
        // The same figure is stored under the key of the located city, 021 from the setup.
        assertEquals("60", AppUtils.getUserString(guide, "LOCAL_LOAN_CALC_RESULT_KEY_021"));
    }

    @Test
    public void theCitysRulesDecideTheAmount() throws Exception {
        server = AppHost.startServer();
        // Hangzhou: the 12-month average balance times 15, at most 40% of a second house's price
        AppUtils.saveUserString(AppHost.app(), "PARAMS_USER_CITYCODE", "0571");
        LoanGuideActivity guide = openGuide();
        // Opens the form straight from the guide with an intent instead of the 立即测算 button; the
        // result is still read on this guide.
        form = AppHost.launch(LoanCalcActivity.createIntent(guide, LoanCalcActivity.CalcType.LoanCalc));
        answer("您的公积金近12个月平均余额", "30000");
        next();
        answer("实际购房款", "100");
        // Picking 二套房 applies the 40% limit: 30000 x 15 = 450000, or 45 in the guide's
        // ten-thousands, against 40% of 100 = 40, so 40 is shown.
        AppHost.tapText(form.findViewById(R.id.loan_calc_page_layout), "二套房");
        next();
        AppHost.waitUntil("the loanable amount", form::isFinishing);
        assertEquals("40", text(guide, R.id.loan_guide_loanmoney));

        // without six months of deposits in a row nothing can be lent
        form = AppHost.launch(LoanCalcActivity.createIntent(guide, LoanCalcActivity.CalcType.LoanCalc));
        answer("您的公积金近12个月平均余额", "30000");
        // Flipping this switch answers no to six months in a row, and the same balance then gives
        // the refusal text instead of an amount.
        toggle("是否已连续缴纳6个月");
        next();
        answer("实际购房款", "100");
        next();
        AppHost.waitUntil("the loanable amount", form::isFinishing);
        assertEquals("暂不满足贷款条件", text(guide, R.id.loan_guide_loanmoney));
        // With no amount to show, the unit label is hidden.
        assertEquals(View.GONE, guide.findViewById(R.id.loan_guide_loanmoney_unit).getVisibility());
    }

    @Test
    public void eachPageChecksItsAnswers() throws Exception {
        server = AppHost.startServer();
        // Launched on its own with the app context, so no guide is involved; only toasts and the
        // stored preference show the outcome.
        form = AppHost.launch(LoanCalcActivity.createIntent(AppHost.app(), LoanCalcActivity.CalcType.LoanCalc));
        // Next on an empty first page is stopped by the message of the first required field.
        next();
        assertEquals("您的公积金余额不能为空！", ShadowToast.getTextOfLatestToast());
        answer("您的公积金余额", "10000");
        answer("您的月缴存金额", "1500");
        answer("缴存比例", "5");
        next();
        // 5 is below the 7.0% floor the message names; 7 passes below.
        assertEquals("缴存比例不能小于7.0%", ShadowToast.getTextOfLatestToast());
        // The rate question is still on screen, so a failed check keeps the form on the same page.
        assertTrue(AppHost.texts(form.findViewById(R.id.loan_calc_page_layout)).contains("缴存比例"));
        answer("缴存比例", "7");
        next();
        answer("实际购房款", "100");
        answer("贷款期限", "31");
        next();
        // 31 years is above the 30.0 limit; 30, the limit itself, gets past the page and reaches
        // the server below.
        assertEquals("贷款期限不能大于30.0年", ShadowToast.getTextOfLatestToast());
        // the server refuses: its message shows and nothing is stored
        server.remove("loanCalcRules");
        answer("贷款期限", "30");
        next();
        AppHost.waitUntil("the server's refusal", () -> "该城市暂无贷款测算规则".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the form open, whereas a result finishes it.
        assertFalse(form.isFinishing());
        // Read with a default of -1, the key still holds the -1 the setup stored, so nothing was
        // written over it.
        assertEquals("-1", AppUtils.getUserString(form, "LOCAL_LOAN_CALC_RESULT_KEY_021", "-1"));
    }

    @Test
    public void aCityWithoutPagesSaysSo() throws Exception {
        // A city code with no calculator pages; this test starts no server.
        AppUtils.saveUserString(AppHost.app(), "PARAMS_USER_CITYCODE", "025");
        // Built directly with Robolectric instead of through the home screen, since only the
        // guide's support state is checked.
        LoanGuideActivity guide = Robolectric.setupActivity(LoanGuideActivity.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.loan_guide_nosupport_layout).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.loan_guide_resubmit).getVisibility());
        form = AppHost.launch(LoanCalcActivity.createIntent(guide, LoanCalcActivity.CalcType.LoanCalc));
        // The form finishes during its own launch, before any page is shown, and gives the reason
        // in a toast.
        assertTrue(form.isFinishing());
        assertEquals("当前城市暂不支持贷款测算", ShadowToast.getTextOfLatestToast());
    }
}
