/*
 * Builds each server API URL by appending a fixed path to the current domain. That domain is the
 * user-set SP_DOMAIN when it is non-empty, otherwise the static baseUrl. A single instance,
 * created lazily from the application context, holds the domain and rereads it only in
 * resetDomain, which also copies it into the static BASE_URL and ALT_BASE_URL. Getters are grouped
 * by module, and several pairs return identical URLs.
 */
package com.lormevio.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 接口地址。域名取用户设置 SP_DOMAIN（开发者选项可清除），未设置时用 baseUrl
 */
public class ApiConfig {
    /**
     * Fallback domain. getDomain reads it on every call, so a change applies to URLs at once but
     * reaches BASE_URL only at the next resetDomain.
     */
    public static String baseUrl = "https://release.api.example";
    //相对路径（头像、图片、跳转等）的前缀
    public static String BASE_URL = baseUrl;
    /**
     * Both statics hold baseUrl until the first instance is created, then the domain set by each
     * resetDomain.
     */
    public static String ALT_BASE_URL = baseUrl;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiConfig instance;
    private final Context context;
    /**
     * Cached copy of the stored domain; null or empty means baseUrl is used.
     */
    private String spDomain;

    private ApiConfig(Context context) {
        this.context = context;
        // Reads the stored domain right away, so the static prefixes are set as soon as the
        // instance exists.
        resetDomain();
    }

    public static synchronized ApiConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to whichever
            // Activity happened to ask first.
            instance = new ApiConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 重新读取用户设置的域名
     */
    public void resetDomain() {
        // Must be called again after the stored domain changes; until then, every URL and both
        // prefixes keep the old value.
        spDomain = AppUtils.getUserString(context, "SP_DOMAIN");
        BASE_URL = getDomain();
        ALT_BASE_URL = getDomain();
    }

    private String getDomain() {
        // TextUtils.isEmpty treats null and "" alike, so a missing or cleared setting falls back
        // to baseUrl.
        return TextUtils.isEmpty(spDomain) ? baseUrl : spDomain;
    }

    private String url(String path) {
        // Plain concatenation. Paths start with a slash, so the domain is expected without a
        // trailing one. For example, with no stored domain, getAppStartUrl gives baseUrl followed
        // by /app/appStart.go.
        return getDomain() + path;
    }

    //<editor-fold desc=" 启动、城市、公积金账户 ">
    public String getAppStartUrl() {
        return url("/app/appStart.go");
    }

    public String getUpgradeUrl() {
        return url("/app/upgrade.go");
    }

    public String getSupportCityUrl() {
        return url("/gjj/supportCity.go");
    }

    public String getSupportOrgsUrl() {
        return url("/gjj/supportOrgs.go");
    }

    public String getNewsUrl() {
        return url("/gjj/news.go");
    }

    public String getServiceCenterUrl() {
        return url("/gjj/serviceCenter.go");
    }

    //缴存指南与贷款指南是同一接口，用 measuresType 区分
    public String getGuideUrl() {
        return url("/gjj/measures.go");
    }

    public String getMeasuresUrl() {
        // Same path as getGuideUrl.
        return url("/gjj/measures.go");
    }

    public String getDefaultUserUrl() {
        return url("/gjj/defaultUser.go");
    }

    public String getDefaultUserDataUrl() {
        // Same URL as getDefaultUserUrl.
        return url("/gjj/defaultUser.go");
    }

    public String getAccountListUrl() {
        return url("/gjj/accountList.go");
    }

    public String getAccountDetailUrl() {
        return url("/gjj/accountDetail.go");
    }

    public String getSetDefaultAccountUrl() {
        return url("/gjj/setDefaultAccount.go");
    }

    public String getDeleteAccountUrl() {
        return url("/gjj/deleteAccount.go");
    }

    public String getLoginConfigUrl() {
        return url("/gjj/loginConfig.go");
    }

    public String getNotifyServiceUrl() {
        return url("/gjj/notifyService.go");
    }

    public String getSmsCodeUrl() {
        return url("/gjj/smsCode.go");
    }

    public String getMaintainRemindUrl() {
        return url("/gjj/maintainRemind.go");
    }

    //图片验证码，调用方在后面接城市编码
    public String getCaptchaImageUrl() {
        return url("/gjj/yzmImage.go?addressCode=");
    }

    public String getYzmImageUrl() {
        // Returns the same string as getCaptchaImageUrl.
        return url("/gjj/yzmImage.go?addressCode=");
    }
    //</editor-fold>

    //<editor-fold desc=" 用户 ">
    //用户短信登录、发送短信、公积金账户登录、征信登录共用，按参数区分
    public String getLoginUrl() {
        return url("/user/login.go");
    }

    public String getCheckPhoneUrl() {
        return url("/user/checkPhone.go");
    }

    public String getPwdLoginUrl() {
        return url("/user/pwdLogin.go");
    }

    public String getSendSmsCodeUrl() {
        return url("/user/sendSmsCode.go");
    }

    public String getSendYzmUrl() {
        return url("/user/sendYzm.go");
    }

    public String getImgYzmUrl() {
        return url("/user/imgYzm.go");
    }

    public String getForgetPwdVerifyUrl() {
        return url("/user/forgetPwdVerify.go");
    }

    public String getSetPwdUrl() {
        return url("/user/setPwd.go");
    }

    //用户与征信找回密码共用，按参数区分
    public String getForgetPwdUrl() {
        return url("/user/forgetPwd.go");
    }

    //用户与征信发送短信共用，按参数区分
    public String getSendSmsUrl() {
        return url("/user/sendSms.go");
    }

    public String getUserInfoUrl() {
        return url("/user/userInfo.go");
    }

    public String getUploadAvatarUrl() {
        return url("/user/uploadAvatar.go");
    }

    public String getUpdateNicknameUrl() {
        return url("/user/updateNickname.go");
    }

    public String getUnreadCountUrl() {
        return url("/user/unreadCount.go");
    }

    public String getQueryAccountUrl() {
        return url("/user/queryAccount.go");
    }

    public String getPinUrl() {
        return url("/user/pin.go");
    }

    public String getRetrieveUrl() {
        return url("/user/retrieve.go");
    }
    //</editor-fold>

    //<editor-fold desc=" 征信 ">
    //图片验证码：公积金绑定在后面接城市编码与 &appId=...，征信接 ?appId=...&itype=
    public String getCaptchaUrl() {
        // Unlike getCaptchaImageUrl, this path is /captcha.go at the domain root, not under /gjj.
        return url("/captcha.go?addressCode=");
    }

    public String getLoginRouteUrl() {
        return url("/credit/loginRoute.go");
    }

    public String getCreditLoginUrl() {
        return url("/credit/login.go");
    }

    public String getCreditQuestionsUrl() {
        return url("/credit/questions.go");
    }

    public String getCreditSubmitAnswersUrl() {
        return url("/credit/submitAnswers.go");
    }

    public String getCreditVerifyCodeUrl() {
        return url("/credit/verifyCode.go");
    }

    public String getCreditYzmCheckUrl() {
        return url("/credit/yzmCheck.go");
    }

    public String getCreditSendYzmUrl() {
        return url("/credit/sendYzm.go");
    }

    public String getCreditRegisterUrl() {
        return url("/credit/register.go");
    }

    public String getCreditSendCodeUrl() {
        return url("/credit/sendCode.go");
    }

    public String getCreditReportUrl() {
        return url("/credit/report.go");
    }

    public String getForgetUsernameUrl() {
        return url("/credit/forgetUsername.go");
    }

    public String getResetPwdUrl() {
        return url("/credit/resetPwd.go");
    }
    //</editor-fold>

    //<editor-fold desc=" 贷款 ">
    public String getIncompleteOrderUrl() {
        return url("/loan/incompleteOrder.go");
    }

    public String getLoanApplyInfoUrl() {
        return url("/loan/applyInfo.go");
    }

    public String getLoanApplyUrl() {
        return url("/loan/apply.go");
    }

    public String getLoanRateUrl() {
        return url("/loan/rate.go");
    }

    public String getLoanCallDetailUrl() {
        return url("/loan/callDetail.go");
    }

    public String getLoanCallSmsCodeUrl() {
        return url("/loan/callSmsCode.go");
    }

    public String getLoanCallSubmitUrl() {
        return url("/loan/callSubmit.go");
    }

    public String getLoanCallVerifyUrl() {
        return url("/loan/callVerify.go");
    }

    public String getLoanApplySubmitUrl() {
        return url("/loan/applySubmit.go");
    }

    public String getLoanOrderListUrl() {
        return url("/loan/orderList.go");
    }

    public String getOrderStateUrl() {
        return url("/loan/orderState.go");
    }

    public String getLoanOrderDetailUrl() {
        return url("/loan/orderDetail.go");
    }

    public String getDetailInfoUrl() {
        return url("/loan/detailInfo.go");
    }

    public String getSubmitApplyIdUrl() {
        return url("/loan/submitApplyId.go");
    }

    public String getRealNameUrl() {
        return url("/loan/realName.go");
    }

    public String getSubmitUrl() {
        return url("/loan/submit.go");
    }

    public String getUploadImageUrl() {
        return url("/loan/uploadImage.go");
    }
    public String getLoanCalcUrl() {
        return url("/loan/calc.go");
    }

    public String getBankListUrl() {
        return url("/loan/banks.go");
    }

    public String getBankAreaUrl() {
        return url("/loan/bankAreas.go");
    }

    //个税计算器的城市及社保、公积金费率
    public String getTaxCitiesUrl() {
        // This path is under /calc, although the getter is grouped with the loan ones.
        return url("/calc/taxCities.go");
    }

    //</editor-fold>

    //<editor-fold desc=" 代缴 ">
    public String getCitiesUrl() {
        return url("/payment/cities.go");
    }

    public String getPaymentAmountUrl() {
        return url("/payment/amount.go");
    }

    public String getPaymentBasicInfoUrl() {
        return url("/payment/basicInfo.go");
    }

    public String getPaymentSubmitUrl() {
        return url("/payment/submit.go");
    }

    public String getRecordsUrl() {
        return url("/payment/records.go");
    }

    public String getDetailUrl() {
        return url("/payment/detail.go");
    }
    //</editor-fold>

    //<editor-fold desc=" 论坛 ">
    public String getForumListUrl() {
        return url("/forum/list.go");
    }

    public String getForumDetailUrl() {
        return url("/forum/detail.go");
    }

    public String getForumCommentUrl() {
        return url("/forum/comment.go");
    }

    public String getForumTagsUrl() {
        return url("/forum/tags.go");
    }

    public String getForumPostUrl() {
        return url("/forum/post.go");
    }

    public String getMinePostsUrl() {
        return url("/forum/minePosts.go");
    }

    public String getMineReplyUrl() {
        return url("/forum/mineReply.go");
    }
    public String getForumNotificationsUrl() {
        // As with every getter here, the domain is read when the method is called, so a URL string
        // kept by a caller does not follow a later resetDomain.
        return url("/forum/notifications.go");
    }

    //</editor-fold>
}
