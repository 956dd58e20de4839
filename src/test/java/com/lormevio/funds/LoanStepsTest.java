/*
 * Robolectric tests that start a local server, log in and open the loan order list from the home
 * screen. Each test then resumes one of the three listed orders at its step. From there it drives
 * that step's form through AppHost helpers and checks which screen is started next. resume is what
 * assigns the server, so the teardown that stops it needs every test to call resume first.
 * Server-side values such as SMS and picture codes are read back from the server object rather
 * than from the UI.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.ui.customview.FormInputView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An unfinished application resumed from 我的贷款 at its step: real name, bank card, details and call records. */
@RunWith(RobolectricTestRunner.class)
public class LoanStepsTest {

    /**
     * Set by resume; stopServer dereferences it, so every test has to call resume before teardown.
     */
    private StandInServer server;
    /**
     * The order list screen that resume opened; the item click starts the step's activity from it.
     */
    private Activity orders;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logged in as 赵磊, home → 我的 → 我的贷款 → the order in the list, which resumes at its step. */
    private Activity resume(int position, Class<? extends Activity> step) throws Exception {
        // Started before logging in, so the log-in and the home screen have a backend to load
        // from.
        server = AppHost.startServer();
        // The same mobile number is used later to read back SMS codes and to check the phone field
        // on the call-records step.
        AppHost.logIn("stub-app-5000", "stub-token-13500135000", "13500135000");
        FundHomeActivity home = AppHost.startHome();
        // Tapping the 我的 label anywhere in the root view switches to the user-centre page, so its
        // scroll view can be searched next.
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        // Tapping 我的贷款 inside the user-centre scroll view must start LoanOrderListActivity; the
        // launched list screen is returned.
        orders = AppHost.tapOpens(home, home.findViewById(R.id.usercenter_scrollview_layout), "我的贷款",
                LoanOrderListActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.lv_loan_order);
        // Three rows are expected, so positions 0, 1 and 2 in the tests each pick one order; the
        // first row's text must include 公积金信用贷.
        AppHost.waitUntil("the orders", () -> list.getChildCount() == 3);
        assertTrue(AppHost.texts(list.getChildAt(0)).contains("公积金信用贷"));
        // performItemClick takes the row view, its position and an id; the position is passed as
        // the id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        // Waits until the list has queued an activity to start, then launches that intent after
        // asserting it targets the expected step class.
        AppHost.waitUntil("the step", () -> org.robolectric.Shadows.shadowOf(orders).peekNextStartedActivity() != null);
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(orders), step));
    }

    /**
     * Casts the view with that id to the custom form row, whose getContent and getFormEditText the
     * tests read and type into.
     */
    private static FormInputView form(Activity screen, int id) {
        return (FormInputView) screen.findViewById(id);
    }

    /**
     * Rows built from an included layout share the input id et_item_input, so the row's own id is
     * resolved first to reach the right input.
     */
    private static EditText rowInput(Activity screen, int row) {
        return (EditText) screen.findViewById(row).findViewById(R.id.et_item_input);
    }

    @Test
    public void realNameWithThreePhotos() throws Exception {
        // Order 0 resumes at real-name authentication, with the name already filled in.
        Activity auth = resume(0, LoanAuthActivity.class);
        AppHost.waitUntil("the real name", () -> "赵磊".equals(form(auth, R.id.form_real_name).getContent()));
        // This number is refused with the format toast; the one typed next differs only in its
        // last, check character and is accepted.
        AppHost.type(form(auth, R.id.form_id_card).getFormEditText(), "310104198502023456");
        AppHost.tap(auth.findViewById(R.id.tv_next_step));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        AppHost.type(form(auth, R.id.form_id_card).getFormEditText(), "310104198502023457");

        AppHost.installGallery();
        // The front, back and in-hand photos go through the same 从相册选择 path in turn. The next step
        // is tapped only after all three show 上传成功.
        for (int photo : new int[]{R.id.iv_id_card_front, R.id.iv_id_card_back, R.id.iv_id_card_in_hand}) {
            AppHost.tap(auth.findViewById(photo));
            AppHost.tapText(AppHost.dialogShowing("从相册选择").getWindow().getDecorView(), "从相册选择");
            AppHost.pickPhoto(auth);
            // Looked up again after the pick and captured for the wait's lambda.
            View shown = auth.findViewById(photo);
            AppHost.waitUntil("the upload", () -> AppHost.texts(shown).contains("上传成功"));
        }
        AppHost.tap(auth.findViewById(R.id.tv_next_step));
        AppHost.waitUntil("the next step", () -> org.robolectric.Shadows.shadowOf(auth).peekNextStartedActivity() != null);
        AppHost.assertOpens(AppHost.nextStarted(auth), LoanBankCardActivity.class);
    }

    @Test
    public void aBankCardWithItsSmsCode() throws Exception {
        // Order 1 resumes at the bank card step, with the account name prefilled.
        Activity card = resume(1, LoanBankCardActivity.class);
        AppHost.waitUntil("the account name", () -> "赵磊".equals(form(card, R.id.form_account_name).getContent()));

        AppHost.tap(card.findViewById(R.id.form_bank_name));
        // Tapping the bank field opens a picker screen; returnResult hands its result back to the
        // card screen, after which the field holds the chosen bank.
        Activity banks = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(card), ChooseBankActivity.class));
        AppHost.waitUntil("the banks", () -> AppHost.texts(banks.getWindow().getDecorView()).contains("招商银行"));
        AppHost.tapText(banks.getWindow().getDecorView(), "招商银行");
        AppHost.returnResult(card, banks);
        AppHost.tap(card.findViewById(R.id.form_account_area));
        Activity areas = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(card), ChooseBankAreaActivity.class));
        AppHost.waitUntil("the provinces", () -> AppHost.texts(areas.getWindow().getDecorView()).contains("浙江省"));
        // A province tap shows its cities; only the city, 杭州市, ends up in the area field, as
        // asserted below.
        AppHost.tapText(areas.getWindow().getDecorView(), "浙江省");
        AppHost.tapText(areas.getWindow().getDecorView(), "杭州市");
        AppHost.returnResult(card, areas);
        assertEquals("招商银行", form(card, R.id.form_bank_name).getContent());
        assertEquals("杭州市", form(card, R.id.form_account_area).getContent());

        AppHost.type(form(card, R.id.form_bank_number).getFormEditText(), "6225880011223344");
        AppHost.type(rowInput(card, R.id.include_phone_number), "13500135000");
        // The send-code button sits inside the phone row, so it is found within that row.
        AppHost.tap(card.findViewById(R.id.include_phone_number).findViewById(R.id.btn_item_input));
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13500135000") != null);
        // The code is taken from the server's record of the last SMS sent to this number, not from
        // any message on the device.
        AppHost.type(form(card, R.id.form_yzm_input).getFormEditText(), server.lastSmsCode("13500135000"));
        AppHost.tap(card.findViewById(R.id.tv_next_step));
        AppHost.waitUntil("the next step", () -> org.robolectric.Shadows.shadowOf(card).peekNextStartedActivity() != null);
        AppHost.assertOpens(AppHost.nextStarted(card), LoanFillDetailInfoActivity.class);
    }

    @Test
    public void detailsThenTheCallRecords() throws Exception {
        // Order 2 resumes at the details form.
        Activity details = resume(2, LoanFillDetailInfoActivity.class);
        AppHost.tap(details.findViewById(R.id.form_address));
        Activity areas = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(details), ChooseBankAreaActivity.class));
        AppHost.waitUntil("the provinces", () -> AppHost.texts(areas.getWindow().getDecorView()).contains("上海市"));
        // 上海市 is tapped twice: first as the province, then as the city listed under it.
        AppHost.tapText(areas.getWindow().getDecorView(), "上海市");
        AppHost.tapText(areas.getWindow().getDecorView(), "上海市");
        AppHost.returnResult(details, areas);
        AppHost.type((EditText) details.findViewById(R.id.et_detail_address), "徐汇区漕溪北路1号");
        choose(details, R.id.form_marital_status, "已婚");
        choose(details, R.id.form_level_education, "本科");
        AppHost.type(form(details, R.id.form_school_graduation).getFormEditText(), "复旦大学");
        choose(details, R.id.form_first_relationship, "配偶");
        AppHost.type(form(details, R.id.form_first_name).getFormEditText(), "孙丽");
        AppHost.type(form(details, R.id.form_first_phone_number).getFormEditText(), "13511112222");
        choose(details, R.id.form_second_relationship, "同事");
        AppHost.type(form(details, R.id.form_second_name).getFormEditText(), "周强");
        AppHost.type(form(details, R.id.form_second_phone_number).getFormEditText(), "13533334444");
        AppHost.tap(details.findViewById(R.id.tv_next_step));
        // The text must match exactly, since dialogShowing finds the dialog by it.
        String question = "下一步获取详单有助于提高贷款成功几率，也可以直接确认贷款。确认贷款后请保持电话畅通，稍后会有信贷员与您联系。";
        AppHost.waitUntil("the question", () -> AppHost.dialogShowing(question) != null);
        // The positive button leads on to the call-records step rather than confirming the loan
        // directly.
        AppHost.tap(((AlertDialog) AppHost.dialogShowing(question)).getButton(DialogInterface.BUTTON_POSITIVE));
        Activity call = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(details), LoanDetailCallActivity.class));

        // the carrier's service password with the SMS and picture codes
        AppHost.waitUntil("the phone", () -> "13500135000".equals(form(call, R.id.form_phone_number).getContent()));
        // Baseline for the toast count, taken before the two code requests.
        int toasts = ShadowToast.shownToastCount();
        AppHost.tap(call.findViewById(R.id.btn_item_input));
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13500135000") != null);
        View picture = call.findViewById(R.id.image_item_input);
        AppHost.tap(picture);
        // The server keeps the call step's picture code under call: plus the application id, which
        // is A2003 for this order.
        String applyId = "A2003";
        AppHost.waitUntil("the picture code", () -> server.lastCaptcha("call:" + applyId) != null);
        // both answers are in (each toasts) before the form is sent, as a user reads the codes first
        AppHost.waitUntil("the codes' answers", () -> ShadowToast.shownToastCount() == toasts + 2);
        // The SMS and picture rows share et_item_input, so each input is reached through its
        // label's parent row.
        EditText sms = (EditText) ((View) AppHost.viewWithText(call.getWindow().getDecorView(), "短信验证码").getParent())
                .findViewById(R.id.et_item_input);
        EditText pic = (EditText) ((View) AppHost.viewWithText(call.getWindow().getDecorView(), "图片验证码").getParent())
                .findViewById(R.id.et_item_input);
        AppHost.type(sms, server.lastSmsCode("13500135000"));
        AppHost.type(pic, server.lastCaptcha("call:" + applyId));
        // 000000 draws the 服务密码错误 refusal; 123456 is accepted further down.
        AppHost.type(form(call, R.id.form_service_code).getFormEditText(), "000000");
        AppHost.tap(call.findViewById(R.id.tv_next_step));
        // a wrong password is not a verified step: the password stays to be typed again
        AppHost.waitUntil("the refusal", () -> "服务密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call.findViewById(R.id.form_service_code).isShown());
        AppHost.type(form(call, R.id.form_service_code).getFormEditText(), "123456");
        AppHost.tap(call.findViewById(R.id.tv_next_step));
        // Once the password is verified, its row is hidden and the same next-step button finishes
        // the step.
        AppHost.waitUntil("the password verified", () -> !call.findViewById(R.id.form_service_code).isShown());
        assertEquals("13500135000", form(call, R.id.form_phone_number).getContent());
        AppHost.tap(call.findViewById(R.id.tv_next_step));
        AppHost.waitUntil("my loans", () -> org.robolectric.Shadows.shadowOf(call).peekNextStartedActivity() != null);
        Activity list = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(call), LoanOrderListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.lv_loan_order);
        AppHost.waitUntil("the orders", () -> rows.getChildCount() == 3);
        // The third row's full text doubles as the failure message, so a wrong status shows what
        // the row did say.
        assertTrue(AppHost.texts(rows.getChildAt(2)).toString(), AppHost.texts(rows.getChildAt(2)).contains("审核中"));
    }

    /**
     * Taps a form row to open its option list, then picks the option by its text.
     */
    private static void choose(Activity screen, int row, String option) {
        AppHost.tap(screen.findViewById(row));
        AppHost.pick(option);
    }
}
