/*
 * Maps a city code to fixed guide page URLs. The four codes in CITY_CODES are the same four
 * handled by each of the five switch-based getters, so isSupportedCity tells a caller in advance
 * whether a getter will return a non-empty URL. Each getter returns an empty string for any other
 * code. A null code throws NullPointerException, because a Java switch on a String dereferences
 * it; isSupportedCity returns false for null, so calling it first avoids both cases.
 */
package com.lormevio.nets;

public class HousingFundUrls {

    /**
     * Must stay in step with the cases of every getter below; a code added here but not to a
     * switch makes isSupportedCity true while that getter still returns an empty string.
     */
    private static final String[] CITY_CODES = {"021","0571","010","0755"};

    public static boolean isSupportedCity(String cityCode) {
        // Linear scan over four entries; equals called on a listed code with a null argument
        // returns false, so a null cityCode yields false instead of an exception.
        for (String oneCode : CITY_CODES) {
            if (oneCode.equals(cityCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from an empty string so that a code with no matching case, such as "0512", falls
     * through the switch and comes back as "" instead of null.
     */
    public static String getLoanConditionsUrl(String cityCode) {
        String conditionUrl = "";
        /**
         根据城市代码显示贷款条件的url
         上海 021
         北京 010
         杭州 0571
         深圳 0755

         */
        switch (cityCode) {
            // The "021" pages sit at the site root, while the other three codes use the material
            // path, with "010" and "0755" in their own subfolders.
            case "021":
                conditionUrl = "http://fundguide.example/app/daikuan_tiaojian.html";
                break;

            case "0571":
                conditionUrl = "http://fundguide.example/app/material/daikuan_tiaojian_hangzhou.html";
                break;

            case "010":
                conditionUrl = "http://fundguide.example/app/material/bj/daikuantiaojian_beijing.html";
                break;

            case "0755":
                conditionUrl = "http://fundguide.example/app/material/sz/daikuantiaojian_shenzhen.html";
                break;
        }

        // An empty result means the code matched no case; the value is never null.
        return conditionUrl;
    }

    /**
     * Same lookup as getLoanConditionsUrl over the same four codes, with an empty string for any
     * other code.
     */
    public static String getLoanProcessUrl(String cityCode) {
        String processUrl = "";
        /**
         根据城市代码显示贷款过程的url
         上海 021
         北京 010
         杭州 0571
         深圳 0755

         */
        switch (cityCode) {
            case "021":
                processUrl = "http://fundguide.example/app/daikuan_liucheng.html";
                break;

            case "0571":
                processUrl = "http://fundguide.example/app/material/daikuan_liucheng_hangzhou.html";
                break;

            case "010":
                processUrl = "http://fundguide.example/app/material/bj/daikuanliucheng_beijing.html";
                break;

            case "0755":
                processUrl = "http://fundguide.example/app/material/sz/daikuanliucheng_shenzhen.html";
                break;
        }

        return processUrl;
    }

    /**
     * Same four-code lookup; only the file names in the URLs differ from the other getters.
     */
    public static String getLoanMaterialsUrl(String cityCode) {
        String materialsUrl = "";
        /**
         根据城市代码显示贷款材料的url
         上海 021
         北京 010
         杭州 0571
         深圳 0755

         */
        switch (cityCode) {
            case "021":
                materialsUrl = "http://fundguide.example/app/daikuan_cailiao.html";
                break;

            case "0571":
                materialsUrl = "http://fundguide.example/app/material/daikuan_cailiao_hangzhou.html";
                break;

            case "010":
                materialsUrl = "http://fundguide.example/app/material/bj/daikuancailiao_beijing.html";
                break;

            case "0755":
                materialsUrl = "http://fundguide.example/app/material/sz/daikuancailiao_shenzhen.html";
                break;
        }

        return materialsUrl;
    }

    /**
     * Same four-code lookup with the empty-string fallback; a null code throws before any case is
     * tested.
     */
    public static String getWithdrawProcessUrl(String cityCode) {
        String processUrl = "";
        /**
         根据城市代码显示提取过程的url
         上海 021
         北京 010
         杭州 0571
         深圳 0755

         */
        switch (cityCode) {
            case "021":
                processUrl = "http://fundguide.example/app/tiqu_liucheng.html";
                break;

            case "0571":
                processUrl = "http://fundguide.example/app/material/tiqu_liucheng_hangzhou.html";
                break;

            case "010":
                processUrl = "http://fundguide.example/app/material/bj/tiquliucheng_beijing.html";
                break;

            case "0755":
                processUrl = "http://fundguide.example/app/material/sz/tiquliucheng_shenzhen.html";
                break;
        }

        return processUrl;
    }

    /**
     * Last of the five parallel lookups; a new city needs a case here and in each other getter,
     * plus an entry in CITY_CODES.
     */
    public static String getWithdrawMaterialsUrl(String cityCode) {
        String materialsUrl = "";
        /**
         根据城市代码显示提取材料的url
         上海 021
         北京 010
         杭州 0571
         深圳 0755

         */
        switch (cityCode) {
            case "021":
                materialsUrl = "http://fundguide.example/app/tiqu_cailiao.html";
                break;

            case "0571":
                materialsUrl = "http://fundguide.example/app/material/tiqu_cailiao_hangzhou.html";
                break;

            case "010":
                materialsUrl = "http://fundguide.example/app/material/bj/tiqucailiao_beijing.html";
                break;

            case "0755":
                materialsUrl = "http://fundguide.example/app/material/sz/tiqucailiao_shenzhen.html";
                break;
        }

        return materialsUrl;
    }
}
