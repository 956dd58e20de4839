/*
 * Shows the user-centre tab: a header with avatar and nickname, plus entries for payments, loans,
 * forum posts, account management, online service, a web page, app sharing and more settings. The
 * header is filled first from locally saved user strings, then from a server fetch started by
 * pull-to-refresh; a successful fetch writes its avatar key and nickname back so the next local
 * load shows them. Bus subscribers react to login, logout, nickname, avatar and notification
 * events by reloading local data, toggling the refresh layout or starting a fetch. Most entries
 * check the saved "appId" string and open the login dialog when it is empty.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.busevents.AvatarChangedEvent;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.NotifyEvent;
import com.lormevio.busevents.TextEvent;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.ShareDialog;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements FragmentCallback{
    /**
     * Gates the Log.i calls in refreshUserInfo and the login and logout handlers.
     */
    private static final boolean debugLog = LormevioFund.debugEnabled & true;
    private RefreshLayout refreshLayout;
    private TextView nicknameView;
    private View msgHint;
    /**
     * Created on the first share tap and reused for later taps.
     */
    private ShareDialog shareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout attributes are not applied against the
        // container.
        final View contentView = inflater.inflate(R.layout.fragment_user_center, null);
        initViews(contentView);
        // Fills the header from saved values at once, so the avatar and nickname appear before any
        // network request; initViews must run first because this uses avatarView and nicknameView.
        updateUserInfo(null, true);
        return contentView;
    }

    private SimpleDraweeView avatarView;

    private void initViews(View contentView) {
        View headView = contentView.findViewById(R.id.usercenter_head_layout);
        headView.setOnClickListener(this);
        // The header's height is set to the panel width; the nickname margin below is derived from
        // this same value.
        int panelWidth = FundHomeActivity.getPanelWidth(getActivity());
        ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
        layoutParams.height = panelWidth;
        headView.setLayoutParams(layoutParams);

        // Each entry's left icon is scaled to this width and keeps its aspect ratio: with an
        // intrinsic size of 40 by 30 and a width of 60, the height is 30 / 40 * 60 = 45. The 1.0
        // forces floating-point division, because the integer 30 / 40 would give 0.
        int dimValue = getResources().getDimensionPixelSize(R.dimen.gjj_user_center_item_icon_width);
        TextView accountManageTv = (TextView) contentView.findViewById(R.id.usercenter_accountmanage);
        accountManageTv.setOnClickListener(this);
        // Index 0 is the left compound drawable; the layout must supply one, or the
        // getIntrinsicHeight call on null throws.
        Drawable icon = accountManageTv.getCompoundDrawables()[0];
        icon.setBounds(0, 0, dimValue, (int)(icon.getIntrinsicHeight() * 1.0
                / icon.getIntrinsicWidth() * dimValue));
        accountManageTv.setCompoundDrawables(icon, null, null, null);

        View paymentView = contentView.findViewById(R.id.usercenter_mypayment_layout);
        paymentView.setOnClickListener(this);

        View loanView = contentView.findViewById(R.id.usercenter_myloan_layout);
        loanView.setOnClickListener(this);

        View forumPostView = contentView.findViewById(R.id.usercenter_mine_post);
        forumPostView.setOnClickListener(this);

        TextView onlineServiceTv = (TextView) contentView.findViewById(R.id.tv_online_service);
        onlineServiceTv.setOnClickListener(this);
        Drawable onlineServiceTvIcon = onlineServiceTv.getCompoundDrawables()[0];
        onlineServiceTvIcon.setBounds(0, 0, dimValue, (int)(onlineServiceTvIcon.getIntrinsicHeight() * 1.0
                / onlineServiceTvIcon.getIntrinsicWidth() * dimValue));
        onlineServiceTv.setCompoundDrawables(onlineServiceTvIcon, null, null, null);

        TextView weChatTv = (TextView) contentView.findViewById(R.id.tv_we_chat);
        weChatTv.setOnClickListener(this);
        Drawable weChatTvIcon = weChatTv.getCompoundDrawables()[0];
        weChatTvIcon.setBounds(0, 0, dimValue, (int)(weChatTvIcon.getIntrinsicHeight() * 1.0
                / weChatTvIcon.getIntrinsicWidth() * dimValue));
        weChatTv.setCompoundDrawables(weChatTvIcon, null, null, null);

        TextView shareApp = (TextView) contentView.findViewById(R.id.tv_share_app);
        shareApp.setOnClickListener(this);
        Drawable shareAppTvIcon = shareApp.getCompoundDrawables()[0];
        shareAppTvIcon.setBounds(0, 0, dimValue, (int)(shareAppTvIcon.getIntrinsicHeight() * 1.0
                / shareAppTvIcon.getIntrinsicWidth() * dimValue));
        shareApp.setCompoundDrawables(shareAppTvIcon, null, null, null);

        TextView moreTv = (TextView) contentView.findViewById(R.id.tv_user_center_more);
        moreTv.setOnClickListener(this);
        Drawable moreIcon = moreTv.getCompoundDrawables()[0];
        moreIcon.setBounds(0, 0, dimValue, (int)(moreIcon.getIntrinsicHeight() * 1.0
                / moreIcon.getIntrinsicWidth() * dimValue));
        moreTv.setCompoundDrawables(moreIcon, null, null, null);

        nicknameView = (TextView) contentView.findViewById(R.id.user_nickname);
        avatarView = (SimpleDraweeView) contentView.findViewById(R.id.usercenter_photo);
        // The saved key is a drawable resource name resolved by name; getIdentifier returns 0 when
        // no drawable has that name.
        String defaultKey = AppUtils.getUserString(getContext(), "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
        int resId = getResources().getIdentifier(defaultKey, "drawable", getContext().getPackageName());
        avatarView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(getContext(),resId));
        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.refresh_layout);
        // The spinner's start and end offsets are placed 10 and 11 pixels below a 220 dp mark, so
        // it appears under the header instead of at the top edge.
        refreshLayout.setProgressViewOffset(true, AppUtils.dpToPx(getContext(), 220.0F)+10,
                AppUtils.dpToPx(getContext(), 220.0F)+11);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshUserInfo();
            }
        });
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.gjj_user_center_head_photo_height);
        // For example, with a panel width of 360, a photo height of 80, and 16.5 dp becoming 33
        // px, the margin is ((360 - 80) / 2 - 33) / 2 = 53, using integer division.
        int nickMarginTop = (((panelWidth - imageWidth) / 2) - AppUtils.dpToPx(getContext(), 16.5f)) / 2;
        ((RelativeLayout.LayoutParams)nicknameView.getLayoutParams()).topMargin = nickMarginTop;
        ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.usercenter_scrollview_layout);
        // On each move event, refresh is enabled only while the scroll view is at its top, so a
        // downward drag in the middle of the content scrolls instead of refreshing. Returning
        // false lets the scroll view still handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (view.getScrollY() <= 0) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                        break;
                }
                return false;
            }
        });
        // 判断用户是否登录
        if (AppUtils.isLoggedIn(getContext())) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
        msgHint = contentView.findViewById(R.id.msg_hint);

        // Debug builds hide the share entry.
        if(BuildConfig.DEBUG) {
            contentView.findViewById(R.id.tv_share_app).setVisibility(View.GONE);
        }
    }

    /**
     * Stays null until the first successful fetch; onPageSelected uses null to decide whether to
     * fetch automatically.
     */
    private GjjUserInfo userInfo;
    /**
     * With useLocalInfo, info is ignored and saved strings are shown. Otherwise a non-null info is
     * applied and its icon and nickname are saved. A null info in that mode changes nothing. An
     * empty server icon leaves the current avatar, but the empty value is still saved, so the next
     * local load falls back to the default drawable.
     */
    private void updateUserInfo(GjjUserInfo info, boolean useLocalInfo) {
        if (useLocalInfo) {
            String localAvatarKey = AppUtils.getUserString(getContext(), "LOCAL_USER_INFO_PHOTO_KEY", "");
            if(!TextUtils.isEmpty(localAvatarKey)) {
                avatarView.setImageURI(Uri.parse(AppUtils.withBaseUrl(localAvatarKey)));
            } else {
                String defaultKey = AppUtils.getUserString(getContext(), "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
                int resId = getResources().getIdentifier(defaultKey, "drawable", getContext().getPackageName());
                avatarView.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/" + resId));
            }
            if (AppUtils.isLoggedIn(getContext())) {
                // Logged-in users see the saved nickname, or an empty string if none is stored;
                // other users see a fixed prompt text.
                nicknameView.setText(AppUtils.getUserString(getContext(), "LOCAL_USER_NICKNAME", ""));
            } else {
                nicknameView.setText("登录后享受更多服务");
            }
        } else {
            if (info != null) {
                String cicon = info.getCICON();
                if(!TextUtils.isEmpty(cicon)) {
                    avatarView.setImageURI(Uri.parse(AppUtils.withBaseUrl(cicon)));
                }
                nicknameView.setText(info.getUserNickName());
                AppUtils.saveUserString(getContext(), "LOCAL_USER_INFO_PHOTO_KEY", info.getCICON());
                AppUtils.saveUserString(getContext(), "LOCAL_USER_NICKNAME", info.getUserNickName());
            }
        }
    }

    /**
     * Fetches automatically only while attached, logged in, online, with a non-empty appId, and
     * with no user info loaded yet. userInfo is set only on success, so a failed fetch is retried
     * the next time the page is selected.
     */
    @Override
    public void onPageSelected(int index) {
        if (isAdded() &&
                AppUtils.isLoggedIn(getContext()) && userInfo == null && checkNetwork()) {
            if(!TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                refreshLayout.triggerRefresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.usercenter_head_layout:
                if(TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    Intent goTOUserinfo = new Intent();
                    goTOUserinfo.setClass(getContext(), UserInfoActivity.class);
                    startActivity(goTOUserinfo);
                }
                break;
            case R.id.usercenter_mypayment_layout:
                if(TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    // 未登录
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);

                } else {
                    Intent goTOUserinfo = new Intent();
                    goTOUserinfo.setClass(getContext(), PaymentRecordsActivity.class);
                    startActivity(goTOUserinfo);
                }
                break;
            case R.id.usercenter_myloan_layout:
                if(TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    // 未登录
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);

                } else {
                    LoanOrderListActivity.start(getContext());
                }
                break;
            case R.id.usercenter_mine_post:
                if(TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    // 未登录
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);

                } else {
                    openActivity(ForumMinePostActivity.class);
                }
                break;
            case R.id.usercenter_accountmanage:
                if(TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    // 未登录
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    AccountListActivity.startAccountList(getContext(), -1);
                }
                break;
            case R.id.tv_online_service:
                if(TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    // 未登录
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    FeedbackHelpActivity.start(getContext());
                }
                break;
            case R.id.tv_we_chat:
                // Opens an in-app web page, with its title taken from a string resource.
                WebActivity.launch(getContext(), getString(R.string.gjj_user_center_wxpublic), "http://funds.example/app/wechat/index.html");
                break;
            case R.id.tv_share_app:
                if(shareDialog == null) {
                    shareDialog =  new ShareDialog(getContext());
                }
                shareDialog.showFrom(getActivity());
                break;
            case R.id.tv_user_center_more:
                Intent goTOmore = new Intent();
                goTOmore.setClass(getContext(), UserMoreActivity.class);
                startActivity(goTOmore);
                break;
        }
    }


    @Subscribe
    public void onChangeNickName(TextEvent event) {
        if(nicknameView != null) {
            nicknameView.setText(event.getText());
        }
    }


    @Subscribe
    public void onHeadPhotoChangedEvent(AvatarChangedEvent event) {
        if(refreshLayout != null) {
            refreshLayout.triggerRefresh();
        }
    }

    /**
     * Without a network connection, the spinner is stopped at once and no request is sent.
     * Otherwise the user-info URL is posted with no parameters. The callback always stops the
     * spinner first. A code of 1 with a result parses its "results" object into a new GjjUserInfo,
     * keeps it in userInfo, and applies it through the non-local path.
     */
    private void refreshUserInfo() {
        if (debugLog) {
            Log.i("UserCenterFragment", "refreshUserInfo");
        }
        if (!checkNetwork()) {
            refreshLayout.finishRefresh(null);
            return;
        }
        HttpClientUtils.post(getContext(), ApiConfig.getInstance(getContext()).getUserInfoUrl(), null, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                refreshLayout.finishRefresh(null);
                if (msg.getCode() == 1) {
                    if (msg.getResult() != null) {
                        try {
                            JSONObject resultObj = msg.getResult().getJSONObject("results");
                            userInfo = new GjjUserInfo();
                            userInfo.fromJson(resultObj);
                            if (debugLog) {
                                Log.i("UserCenterFragment", resultObj.toString());
                            }
                            updateUserInfo(userInfo, false);
                        } catch (JSONException e) {
                            // A parse failure is only logged; the header keeps its current
                            // content.
                            Log.e("UserCenterFragment", e.toString());
                        }
                    }
                } else {
                    // Any code other than 1 shows the server's description, or a generic error
                    // message when the description is empty.
                    String desc = msg.getDesc();
                    if (!TextUtils.isEmpty(desc)) {
                        showToast(desc);
                    } else {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                }
            }
        });
    }


    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        if (debugLog) {
            Log.i("UserCenterFragment", "receive login success event.");
        }
        // Shows the saved values first, then enables refresh and starts a fetch; the fetch is
        // skipped if the views are not created yet.
        updateUserInfo(null, true);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.triggerRefresh();
        }
    }

    @Subscribe
    public void onLogOutEvent(LogoutEvent event) {
        if (debugLog) {
            Log.i("UserCenterFragment", "receive LogOutEvent event.");
        }
        // Reloads from saved strings, which now show the fixed prompt text instead of the
        // nickname, and disables pull-to-refresh.
        updateUserInfo(null, true);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    @Subscribe
    public void onMessageDeliver(NotifyEvent event) {
        if (msgHint != null && event != null) {
            // A value of 1 shows the message hint; any other value hides it.
            msgHint.setVisibility(event.getValue() == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
