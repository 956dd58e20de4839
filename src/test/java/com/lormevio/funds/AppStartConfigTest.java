package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The app-start reply configures the home screen: the loan tab, and the entry and banner lists when newer. */
@RunWith(RobolectricTestRunner.class)
public class AppStartConfigTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loanTabEntriesAndBannersComeFromTheServer() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        final ImageView loanIcon = (ImageView) home.findViewById(R.id.gjj_loan_img);
        // The loan tab counts as showing the server's icon only once its drawable is a bitmap
        // exactly 48 pixels wide.
        AppHost.waitUntil("the loan tab shows the server's icon", () -> isIcon48(loanIcon.getDrawable()));
        assertEquals("贷款", ((TextView) home.findViewById(R.id.gjj_loan_text)).getText().toString());

        // entry version 13 > the built-in 12: the grid shows the server's list
        final View grid = home.findViewById(R.id.gjj_entry_list);
        // The list is read again by id for the exact check: eight labels in this order, ending
        // with 全部服务.
        AppHost.waitUntil("the server's entries", () -> AppHost.texts(grid).contains("个税计算器"));
        List<String> listed = Arrays.asList("查公积金", "查社保", "查征信", "缴存指南", "贷款指南", "提取指南", "个税计算器", "全部服务");
        assertEquals(listed, AppHost.texts(home.findViewById(R.id.gjj_entry_list)));

        // banner version 13 > 12: the server's two banners rotate; the second opens its page
        final ViewPager banners = (ViewPager) home.findViewById(R.id.banner_pager);
        // Two pages means the server's two banners replaced whatever the home showed before.
        assertEquals(2, banners.getAdapter().getCount());
        // Nothing in the test moves the pager, so reaching index 1 shows that the banners rotate
        // by themselves. The tap then goes to the second banner's page.
        AppHost.waitUntil("the second banner", () -> banners.getCurrentItem() == 1);
        AppHost.tap(AppHost.pageShown(banners));
        Intent page = AppHost.assertOpens(AppHost.nextStarted(home), WebActivity.class);
        // The WebActivity intent carries both the URL and the title of the tapped banner as
        // extras.
        assertEquals("http://www.fund-portal.example/app/material/edu.html", page.getStringExtra("WEBPAGE_URL"));
        assertEquals("公积金贷款额度测算", page.getStringExtra("WEBPAGE_TITLE"));
    }

    /**
     * Any other drawable type, or a missing bitmap, gives false instead of throwing. The &&
     * short-circuits, so getWidth is never called on null.
     */
    private static boolean isIcon48(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && ((BitmapDrawable) drawable).getBitmap().getWidth() == 48;
    }
}
