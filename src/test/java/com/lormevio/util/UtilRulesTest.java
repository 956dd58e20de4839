/*
 * Robolectric unit tests that call the static helpers directly with fixed inputs. They cover ID
 * card validation, including the check character, a lowercase x and 15-digit numbers. They also
 * cover dotted version comparison, regex highlighting with ForegroundColorSpan, and mobile number
 * checks.
 */
package com.lormevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.lormevio.fundhuaian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input rules that the loan, upgrade and city-search jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void idCardChecksum() {
        assertTrue(IdCardUtils.isValid("11010519491231002X"));
        assertTrue(IdCardUtils.isValid("11010519491231002x"));
        assertTrue(IdCardUtils.isValid("440301199003071230"));
        // Same digits as the valid 440301 number above with only the last character changed, so
        // only the check digit is wrong.
        assertFalse("wrong check digit", IdCardUtils.isValid("440301199003071231"));
        assertFalse("letter in the body", IdCardUtils.isValid("4403011990A3071230"));
        assertFalse("wrong length", IdCardUtils.isValid("4403011990030712"));
        assertFalse(IdCardUtils.isValid(null));
        assertTrue("15 digits are upgraded to 18", IdCardUtils.isValid("110105491231002"));
        // Unlike the 18-digit form, a 15-digit number ending in X is rejected.
        assertFalse(IdCardUtils.isValid("11010549123100X"));
    }

    @Test
    public void newerVersion() {
        assertTrue(AppUtils.isNewerVersion("1.0.0", "1.0.1"));
        assertFalse(AppUtils.isNewerVersion("1.0.1", "1.0.1"));
        assertFalse(AppUtils.isNewerVersion("1.2.0", "1.1.9"));
        // The first segments, 2 against 3, already decide it, whatever the other segments hold.
        assertTrue("segments of other lengths", AppUtils.isNewerVersion("2.10.0", "3.0"));
        assertFalse("unparsable", AppUtils.isNewerVersion("1.0.0", "1.0.x"));
        // An empty old version gives false rather than counting as older.
        assertFalse(AppUtils.isNewerVersion("", "1.0.1"));
    }

    @Test
    public void highlightByRegexColoursEachMatch() {
        Context context = RuntimeEnvironment.getApplication();
        // 南京南站 has 南 at indices 0 and 2, so two spans are expected, starting there.
        SpannableStringBuilder text = StringUtils.highlightByRegex(context, "南京南站", "南", R.color.gjj_city_color, -1);
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(2, text.getSpanStart(spans[1]));
        assertEquals(ContextCompat.getColor(context, R.color.gjj_city_color), spans[0].getForegroundColor());
    }

    @Test
    public void mobileNumbers() {
        assertTrue(InputUtils.isValidMobile("13800138000"));
        // Ten digits fail on length; a leading 2 fails even with eleven digits.
        assertFalse(InputUtils.isValidMobile("1380013800"));
        assertFalse(InputUtils.isValidMobile("23800138000"));
    }
}
