/*
 * Builds one pager page per account. An entry of type -1 gets a placeholder page; any other entry
 * shows the account's area, kind, balance, holder name and update time. setData replaces the list,
 * notifies the pager and may mark one position for a one-time count-up of the balance, which
 * instantiateItem then uses up. getItemPosition always returns POSITION_NONE, so every data change
 * makes the pager drop and rebuild its pages. A tap on any page sends that page's account to an
 * optional listener.
 */
package com.lormevio.adapters;

import android.animation.ValueAnimator;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.FundMainBalanceFragment;
import com.lormevio.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页余额轮播：每页一个账户余额；type 为 -1 时是添加账户页
 */
public class BalanceAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final FundMainBalanceFragment.BalanceMode mode;
    /**
     * setData clears and refills this list. getData returns the list itself rather than a copy, so
     * outside edits change what later-built pages show.
     */
    private final List<GjjDefaultUserData.AccountInfoEntity> data = new ArrayList<>();
    private OnAccountClickListener clickListener;
    /**
     * Reset to -1 once used, so the count-up runs only the first time that page is built.
     */
    private int animateIndex = -1; //需要数字滚动动画的页

    public BalanceAdapter(LayoutInflater inflater, FundMainBalanceFragment.BalanceMode mode) {
        this.inflater = inflater;
        this.mode = mode;
    }

    public void setOnAccountClickListener(OnAccountClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null list leaves the pager empty. animate=false clears any pending count-up. For example,
     * setData(list, true, 1) animates page 1 the next time it is instantiated.
     */
    public void setData(List<GjjDefaultUserData.AccountInfoEntity> accounts, boolean animate, int currentIdx) {
        data.clear();
        if (accounts != null) {
            data.addAll(accounts);
        }
        animateIndex = animate ? currentIdx : -1;
        notifyDataSetChanged();
    }

    public List<GjjDefaultUserData.AccountInfoEntity> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, every old page counts as gone, so pages are instantiated
        // again with the new data instead of keeping stale text.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.item_balance, container, false);
        TextView titleText = (TextView) page.findViewById(R.id.balance_title);
        final TextView balanceText = (TextView) page.findViewById(R.id.balance_amount);
        TextView infoText = (TextView) page.findViewById(R.id.balance_info);
        // Gray mode overrides the layout's text colors; other modes keep the colors from the
        // layout.
        if (mode == FundMainBalanceFragment.BalanceMode.Gray) {
            titleText.setTextColor(0xFF999999);
            balanceText.setTextColor(0xFF333333);
            infoText.setTextColor(0xFF999999);
        }

        final GjjDefaultUserData.AccountInfoEntity account = data.get(position);
        if (account.getType() == -1) {
            titleText.setText("还没有绑定账户");
            balanceText.setText("添加账户");
            infoText.setText("绑定后随时查看余额和缴存明细");
        } else {
            // Business type 0 is the fund; any other value is treated as social insurance.
            String name = account.getBusinessType() == 0 ? "公积金" : "社保";
            titleText.setText((account.getCaddressName() == null ? "" : account.getCaddressName()) + name + "余额(元)");
            // A null or empty balance shows --, and that also stops the count-up below.
            String balance = TextUtils.isEmpty(account.getCbalance()) ? "--" : account.getCbalance();
            balanceText.setText(balance);
            infoText.setText((account.getCrealName() == null ? "" : account.getCrealName())
                    + "  更新于" + (account.getUpdatedate() == null ? "--" : account.getUpdatedate()));
            // animateIndex is cleared before the start, so a later rebuild of the same page does
            // not replay the count-up. The animator runs from 0 to the parsed value over 800 ms.
            // Each frame is formatted with %.2f, so a balance of 1234.5 ends as 1234.50 rather
            // than the original string.
            if (position == animateIndex && !"--".equals(balance)) {
                animateIndex = -1;
                ValueAnimator anim = ValueAnimator.ofFloat(0f, NumberUtils.parseFloat(balance, 0f));
                anim.setDuration(800L);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        balanceText.setText(String.format("%.2f", (Float) animation.getAnimatedValue()));
                    }
                });
                anim.start();
            }
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAccountClick(account);
                }
            }
        });
        // The page view is also the key object returned to the pager. isViewFromObject compares
        // against it, and destroyItem removes it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnAccountClickListener {
        void onAccountClick(GjjDefaultUserData.AccountInfoEntity account);
    }
}
