/*
 * Checks Chinese resident ID numbers of 15 or 18 characters. isValid first rejects a bad length or
 * non-digit input. It expands a 15-digit number to 18 through upgradeTo18, which appends a check
 * character from computeCheckCode. It then compares the 18th character with the value
 * computeCheckCode derives from the first 17 digits using a weighted sum modulo 11.
 */
package com.lormevio.util;

import java.util.regex.Pattern;

/**
 * 功能作用：身份证号校验
 */
public class IdCardUtils {

    /**
     * computeCheckCode reads only the first 17 weights, one per leading digit.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
    /**
     * Indexed by the weighted sum modulo 11; for index 2 computeCheckCode returns the string "X"
     * itself instead of reading this entry.
     */
    private static final int[] CHECK_CODES = {1, 0, 0x58, 9, 8, 7, 6, 5, 4, 3, 2}; //0x58为'X'

    /**
     * 身份证校验规则：
     * 1. 15位身份证须全为数字，先补全为18位
     * 2. 前17位为数字，最后1位（0-9或'X'）须与按权重计算出的校验码一致
     *
     * @param idstr 18位身份证号或者15位身份证号
     * @return true: 当idstr合法时
     */
    @SuppressWarnings("WeakerAccess")
	public static boolean isValid(String idstr) {
        do {
            // A null, blank, or wrong-length string falls through to the final return false.
            if (StringUtils.isBlank(idstr) || (idstr.length() != 15 && idstr.length() != 18)) {
                break;
            }

            if (idstr.length() == 15 && !Pattern.compile("[0-9]{1,}").matcher(idstr).matches()) {
                // 15位身份证，全是数字
                break;
            } else if (idstr.length() == 15) {
                // The upgraded number gets a check character computed from the same 17 digits that
                // are checked below, so an all-digit 15-digit input always passes the final
                // comparison.
                idstr = upgradeTo18(idstr);
            }

            if (!StringUtils.isNumeric(idstr.substring(0, 17))) {
                break;
            }

            // 第18位是否匹配计算结果
            return idstr.substring(17, 18).equalsIgnoreCase(computeCheckCode(idstr));
        } while (false);
        return false;
    }

    private static String computeCheckCode(String c18) {
        int moldIdx = 0;
        do {
            if (c18.length() == 18) {     // 18位，取前17位
                c18 = c18.substring(0, 17);
            }

            if (c18.length() == 17) {     // 17位可计算
                int[] digits = new int[17];

                for (int i = 0; i < 17; i++) {    // 解析成数字数组
                    digits[i] = Integer.parseInt(c18.substring(i, i + 1));
                }

                // 计算各位数乘以对应权重之后的和
                int moment = 0;
                for (int i = 0; i < 17; i++) {
                    moment += WEIGHTS[i] * digits[i];     // 各位数*权重
                }

                // 计算校验码（当前身份证为前17位取模11）
                moldIdx = moment % 11;
            }

        } while (false);


        // The weighted sum picks the result: a sum of 35 gives 35 % 11 = 2, so "X"; a sum of 33
        // gives 0, so "1"; a sum of 32 gives 10, so "2". Input that is not 17 characters after
        // trimming keeps index 0 and yields "1".
        return moldIdx == 2 ? "X" : String.valueOf(CHECK_CODES[moldIdx]);
    }

    private static String upgradeTo18(String c15) {
        // Inserts "19" after the six-digit prefix; for example "123456" + "19" + the remaining
        // nine digits gives 17 digits, to which the check character is appended.
        String c18 = String.format("%s19%s", c15.substring(0, 6), c15.substring(6, 15));
        return c18 + computeCheckCode(c18);
    }

}
