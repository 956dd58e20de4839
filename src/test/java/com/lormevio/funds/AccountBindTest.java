/*
 * Robolectric tests that bind fund and social-security accounts through AddAccountActivity against
 * a StandInServer started in each test. Each test logs in the seeded user from the home grid,
 * fills the login form on the pager page on show, and polls with AppHost.waitUntil until the
 * server's toast, screen or value lands. openCentres and addAtCentre store the server and the
 * add-account activity in the fields, so a test that uses them must call them before reading add.
 * Every test must assign server, because stopServer calls stop on it with no null check.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a fund or social-security account (home → 查社保 → AddAccountActivity) at the chosen centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    private StandInServer server;
    /**
     * Set by openCentres; bindSocialSecurityAccount declares a local of the same name, which hides
     * this field inside that test.
     */
    private Activity add;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The text field of the login form whose name shows the label. */
    static EditText field(View form, String label) {
        // Finds the shown label whose trimmed text equals the argument inside gjj_login_inputs,
        // goes up to its row, and returns that row's input_edittxt. If no shown view has the
        // label, viewWithText returns null and getParent throws.
        return (EditText) ((View) AppHost.viewWithText(form.findViewById(R.id.gjj_login_inputs), label).getParent())
                .findViewById(R.id.input_edittxt);
    }

    /** The page of the add-account screen on show (公积金 or 社保). */
    static View page(Activity add) {
        ViewPager pager = (ViewPager) add.findViewById(R.id.add_account_view_pager);
        // Asks the adapter for the fragment at the current index and returns that fragment's view,
        // so the form follows whichever tab (公积金 or 社保) is selected.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logged in, home → 查社保, the fund page, then 所属中心: the list of centres. */
    private Activity openCentres() throws Exception {
        server = AppHost.startServer();
        add = AppHost.startLoggedInFromEntry("查社保", AddAccountActivity.class);
        // The fund tab must be selected first: the centre row tapped next belongs to it.
        AppHost.tapText(add.findViewById(R.id.add_account_switch_title), "公积金");
        AppHost.tap(add.findViewById(R.id.add_account_org_layout));
        // The tap started the centre chooser without running it. nextStarted asserts an intent was
        // started, assertOpens checks the class and that it resolves, and launch creates and
        // resumes the chooser.
        Activity orgs = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(add), GjjOrgsChooseActivity.class));
        // The group letter "B" appears only once the server's list of centres has filled the list.
        AppHost.waitUntil("the centres", () -> AppHost.texts(orgs.findViewById(R.id.list)).contains("B"));
        return orgs;
    }

    /** The centre the user picks from the A-Z list. */
    private void addAtCentre(String groupLetter, String centre) throws Exception {
        Activity orgs = openCentres();
        // A group letter and a centre are list items, so tapText clicks them through the
        // AdapterView's item click when the text itself is not clickable.
        AppHost.tapText(orgs.findViewById(R.id.list), groupLetter);
        AppHost.tapText(orgs.findViewById(R.id.list), centre);
        // Asserts the chooser finished and hands its result code and intent to add, as
        // onActivityResult would receive them.
        AppHost.returnResult(add, orgs);
    }

    @Test
    public void bindSocialSecurityAccount() throws Exception {
        server = AppHost.startServer();
        Activity add = AppHost.startLoggedInFromEntry("查社保", AddAccountActivity.class);
        View form = page(add);
        AppHost.waitUntil("Shanghai's social-security login", () -> AppHost.texts(form).contains("社保卡号"));
        assertTrue("the first field takes the keys", field(form, "社保卡号").hasFocus());

        AppHost.type(field(form, "社保卡号"), "3101234567890");
        AppHost.type(field(form, "密码"), "000000");
        AppHost.tap(AppHost.viewWithText(form, "登录"));
        // A wrong password keeps the form open; only the server's toast shows the refusal.
        AppHost.waitUntil("the server's refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // type clears the field before typing, so only the password changes; the card number typed
        // before stays in place.
        AppHost.type(field(form, "密码"), "888888");
        AppHost.tap(AppHost.viewWithText(form, "登录"));
        // A successful bind finishes the add screen and starts the details screen, which is
        // checked next.
        AppHost.waitUntil("the bound account's details", () -> add.isFinishing());
        Activity details = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(add), GjjQueryActivity.class));
        AppHost.waitUntil("the balance", () -> "36720.00".equals(text(details, R.id.tv_balance)));
        assertEquals("社保明细", ((android.support.v7.widget.Toolbar) details.findViewById(R.id.toolbar)).getTitle());
        assertTrue(AppHost.texts(details.findViewById(R.id.fund_detail_panel)).contains("月缴存 1020.00元"));
    }

    @Test
    public void aCentreUnderMaintenanceTakesAReminder() throws Exception {
        addAtCentre("H", "杭州市公积金中心");
        View form = page(add);
        AppHost.waitUntil("the maintenance notice", () -> AppHost.texts(form).contains("杭州公积金中心系统维护中，暂停查询"));
        // The header shows the centre's short name, not the list entry that was tapped.
        assertEquals("杭州公积金", text(add, R.id.add_account_org_name));
        AppHost.tapText(form, "服务恢复后通知我");
        AppHost.waitUntil("the reminder set", () -> AppHost.texts(form).contains("已设置恢复通知"));
    }

    @Test
    public void aSecondStepAsksForTheSmsCode() throws Exception {
        // Beijing found by searching the centres
        Activity orgs = openCentres();
        AppHost.tap(orgs.findViewById(R.id.tv_search_city));
        Activity search = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(orgs), SearchCityActivity.class));
        AppHost.type((EditText) search.findViewById(R.id.et_search_city), "北京");
        AppHost.tapText(search.findViewById(R.id.lv_search_result), "北京市");
        // The search screen starts AddAccountActivity again. deliverNewIntent asserts that its
        // launch mode keeps one instance and passes the intent to the running add screen's
        // onNewIntent instead of opening a second screen.
        AppHost.deliverNewIntent(add, AppHost.assertOpens(AppHost.nextStarted(search), AddAccountActivity.class));
        View form = page(add);
        AppHost.waitUntil("Beijing's fund login", () -> "北京公积金".equals(text(add, R.id.add_account_org_name)));
        AppHost.type(field(form, "身份证号"), "110101198505051234");
        AppHost.type(field(form, "密码"), "111111");
        AppHost.tap(AppHost.viewWithText(form, "登录"));
        // Beijing's login does not finish the add screen; it starts a second step, so the wait is
        // for any started activity.
        AppHost.waitUntil("the next step", () -> shadowOf(add).peekNextStartedActivity() != null);
        Activity step = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(add), AddAccountStepActivity.class));
        View inputs = step.findViewById(R.id.gjj_login_inputs);
        AppHost.tapText(inputs, "获取验证码");
        // The server records the last SMS code sent to each mobile number, and the test reads the
        // code back from there as the user would read the SMS.
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13900139000") != null);
        AppHost.type((EditText) ((View) AppHost.viewWithText(inputs, "短信验证码").getParent())
                .findViewById(R.id.input_edittxt), server.lastSmsCode("13900139000"));
        AppHost.tap(step.findViewById(R.id.gjj_login_submit));
        AppHost.waitUntil("the bound account's details", step::isFinishing);
        Activity details = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(step), GjjQueryActivity.class));
        AppHost.waitUntil("the balance", () -> "120000.00".equals(text(details, R.id.tv_balance)));
    }

    @Test
    public void aCentreWithoutTheServiceSaysSo() throws Exception {
        addAtCentre("S", "深圳市公积金中心");
        View form = page(add);
        // An unsupported centre shows only a status image. It offers no reminder button, and no
        // shown view reads 登录, because viewWithText skips hidden views and returns null.
        AppHost.waitUntil("the unsupported view", () -> form.findViewById(R.id.iv_service_status).isShown());
        assertEquals(View.GONE, form.findViewById(R.id.tv_notify_service).getVisibility());
        assertTrue(AppHost.viewWithText(form, "登录") == null);
    }
}
