/*
 * Static helpers for empty checks, mobile and phone-link tests, storage state, showing and hiding
 * the keyboard, and EditText input limits. Several names share one behaviour: isEmptyList calls
 * isEmpty, isValidMobile calls isMobileNumber, and restrictIdCard calls setIdCardInput with 18.
 * Each length limit goes through setMaxLength.
 */
package com.lormevio.util;

import android.content.Context;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Collection;

/**
 * 输入与校验相关的工具
 */
public class InputUtils {

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty.
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isMobileNumber(String number) {
        // A null or empty string fails before the pattern. matches() requires the whole string to
        // fit, not just part of it.
        return !TextUtils.isEmpty(number)
                && RegexPatterns.mobile.matcher(number).matches();
    }

    public static boolean isValidMobile(String number) {
        return isMobileNumber(number);
    }

    public static boolean isPhoneUrl(String url) {
        // The prefix test is case-sensitive, so "TEL:" is not treated as a phone link.
        return url != null && url.startsWith("tel:");
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 资源的名字，读取方用 getIdentifier(name, "drawable", pkg) 找回
     */
    public static String getResourceUri(Context context, int resId) {
        // Returns only the entry name, not a full URI.
        return context.getResources().getResourceEntryName(resId);
    }

    public static boolean showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns false when the view is null, the manager is missing, or the input method
            // declines.
            return imm != null && imm.showSoftInput(view, 0);
        }
        return false;
    }

    public static boolean hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view is used only for its window token.
            return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces every filter already on the field, not just an earlier length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void setPhoneInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public static void setupPhoneInput(EditText editText) {
        setPhoneInputType(editText);
        // Caps input at 11 characters on a phone keypad, which also offers symbols such as + and
        // -; restrictMobile allows digits only.
        setMaxLength(editText, 11);
    }

    public static void restrictMobile(EditText editText) {
        // The digits key listener also sets a numeric input type on the field.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        setMaxLength(editText, 11);
    }

    public static void restrictIdCard(EditText editText) {
        setIdCardInput(editText, 18);
    }

    public static void setIdCardInput(EditText editText, int maxLength) {
        // Allows digits and X in either case; the length comes from the caller.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
        setMaxLength(editText, maxLength);
    }
}
