/*
 * Rate and period pair whose GuideItem content is its period text.
 */
package com.lormevio.data;

import com.lormevio.ui.picker.GuideItem;

public class LoanRateInfo implements GuideItem {
    public String rate;
    public String period;

    @Override
    public String getItemContent() {
        return period;
    }

}
