/*
 * The home-screen top bar, showing the city name, a message button with an unread badge and an
 * activities button. Text colour comes from the ToolbarMode argument. The city name is refreshed
 * on creation, on a CityEvent, and when the PageController given to registerListener reports done.
 * The badge follows IndexEvent values from the bus. The activity list is first read from the
 * stored ADVERTISING_LIST string and later replaced through onHelpListChanged, which also toggles
 * the button. The list is shown in a LoginHelpDialog on tap or when onClose is called.
 */
package com.lormevio.funds;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lormevio.busevents.CityEvent;
import com.lormevio.busevents.IndexEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundhuaian.R;
import com.lormevio.ui.LoginHelpDialog;
import com.lormevio.ui.LoginHelpListener;
import com.lormevio.ui.customview.BadgeTextView;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 首页顶栏：当前城市、标题、消息（未读数徽章，点击进入我的消息）、活动列表（ADVERTISING_LIST）
 */
public class FundMainToolbarFragment extends BaseFragment implements ListenerRegistry, LoginHelpListener {

    /**
     * Implements Serializable so a mode can travel in a Bundle through newArguments.
     */
    public enum ToolbarMode implements Serializable {
        Default,
        Gray,
        LightGray;
    }

    private ToolbarMode mode = ToolbarMode.Default;
    private TextView cityView;
    private TextView advertView;
    private LoginHelpDialog advertDialog;
    private List<GjjHomeEntryItemData> adverts;
    private BadgeTextView messageBadge;
    /**
     * The last unread count received from the bus; it is passed to MyMessageActivity when the
     * message button is tapped.
     */
    private int unread;

    public static Bundle newArguments(ToolbarMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_MAIN_TOOLBAR_MODE", mode);
        return bundle;
    }

    @Override
    public void registerListener(PageController controller) {
        //定位切换城市后刷新城市名
        controller.setDoneCallback(new PageController.DoneCallback() {
            @Override
            public void onDone() {
                // Runs once the controller finishes, so the shown name reflects a location-based
                // city switch.
                showCity();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without the argument the mode stays Default, which keeps the text white.
        if (getArguments() != null && getArguments().getSerializable("PARAM_MAIN_TOOLBAR_MODE") != null) {
            mode = (ToolbarMode) getArguments().getSerializable("PARAM_MAIN_TOOLBAR_MODE");
        }
        View view = inflater.inflate(R.layout.fragment_fund_main_toolbar, container, false);
        cityView = (TextView) view.findViewById(R.id.main_toolbar_city);
        TextView titleView = (TextView) view.findViewById(R.id.main_toolbar_title);
        advertView = (TextView) view.findViewById(R.id.main_toolbar_advert);
        int textColor = Color.WHITE;
        // Gray and LightGray select two dark grey text colours; Default keeps white.
        if (mode == ToolbarMode.Gray) {
            textColor = 0xFF333333;
        } else if (mode == ToolbarMode.LightGray) {
            textColor = 0xFF666666;
        }
        cityView.setTextColor(textColor);
        titleView.setTextColor(textColor);
        advertView.setTextColor(textColor);
        advertView.setOnClickListener(this);
        TextView messageView = (TextView) view.findViewById(R.id.main_toolbar_message);
        messageView.setTextColor(textColor);
        messageView.setOnClickListener(this);
        messageBadge = new BadgeTextView(getContext());
        messageBadge.setTargetView(messageView);

        advertDialog = new LoginHelpDialog(getContext());
        // Must run after advertView is found, because onHelpListChanged sets its visibility.
        onHelpListChanged(JsonUtils.fromJsonList(AppUtils.getUserString(getContext(), "ADVERTISING_LIST"),
                GjjHomeEntryItemData.class));
        showCity();
        return view;
    }

    private void showCity() {
        cityView.setText(AppUtils.getCityName(getContext()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_advert:
                advertDialog.showHelp(adverts);
                break;
            case R.id.main_toolbar_message:
                // Passes the cached count, for example 3 after an IndexEvent with value 3, or 0
                // after the comment list has been read.
                MyMessageActivity.start(getContext(), unread);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onCityChangeEvent(CityEvent event) {
        showCity();
    }

    @Subscribe
    public void onUnreadEvent(IndexEvent event) {
        unread = event.value;
        // The count is shown as its decimal string, so 5 becomes "5" and zero is written as "0".
        messageBadge.setText(String.valueOf(unread));
    }

    @Override
    public void onHelpListChanged(List<GjjHomeEntryItemData> list) {
        adverts = list;
        // The button is hidden whenever InputUtils reports the list empty, and shown otherwise.
        advertView.setVisibility(InputUtils.isEmpty(list) ? View.GONE : View.VISIBLE);
    }

    //首次下发需要展示的活动时调用
    @Override
    public void onClose() {
        // Shows whatever list was last stored in adverts.
        advertDialog.showHelp(adverts);
    }
}
