/*
 * Defines, entirely in code, the input forms of a housing-fund calculator. Each method returns a
 * list of LoanCalcPageData pages holding LoanCalcItemData rows; a row has a key, a widget type of
 * Edit, Switch or Radio, prompt text, a default value, a unit and numeric limits, and a choice row
 * also has a dictionary of LoanCalcSubItemPair options. The city argument is compared with four
 * area-code strings to pick one hard-coded layout, and nothing is kept between calls. The
 * loan-input method yields three pages keyed first, second and third, and the withdrawal-purpose
 * method yields one page keyed first. Some options list the keys of other rows or pages, and the
 * starting enabled flags on those rows and pages agree with the choice rows' default values.
 */
package com.lormevio.nets;

import com.lormevio.data.LoanCalcItemData;
import com.lormevio.data.LoanCalcPageData;
import com.lormevio.data.LoanCalcSubItemPair;

import java.util.ArrayList;

/**
 * 公积金计算器模块创建page页面的data
 */
public class LoanCalcPageBuilder {
    //贷款计算使用情况下的page构造数据
    public static ArrayList<LoanCalcPageData<LoanCalcItemData>> buildPaymentInputPages(String city, String balance){
        // The list is created fresh on each call, and every page, row and option added to it is
        // also built inside this method, so a caller can edit the result freely. Each city test
        // calls equals on the literal, so a null or unmatched city skips every branch and gets
        // this list back with no pages, while a matched city always gets three pages.
        ArrayList<LoanCalcPageData<LoanCalcItemData>> groups = new ArrayList<>();
        // In the 021 layout, page first collects the applicant's own fund figures, page second
        // repeats them for the spouse under keys prefixed with m, and page third holds the
        // purchase and loan terms. The other three cities reuse this three-page shape with fewer
        // or different rows.
        if("021".equals(city)){ //上海
            //---------------------------第一步分组--------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            // The strings first, second and third are also the names that option dictionaries use
            // for pages, as the hasmarried option does with second, so renaming a page key means
            // changing every array that mentions it.
            items.setPageKey("first");

            // One item variable is reassigned for every row, so each block must begin with a new
            // LoanCalcItemData. Without that, the setters would overwrite the row already added
            // and the same object would sit in the page twice.
            LoanCalcItemData item = new LoanCalcItemData();
            item.setItemKey("gjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("您的公积金余额");
            // The caller's balance string becomes the default value unchanged, with no null or
            // format check. The 021 and 0755 branches use it here, while the 0571 and 010 branches
            // of this method never read it.
            item.setItemValue(balance);
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            // A cap of six characters on a digits-only field allows at most 999999 元.
            item.setMaxLength(6);
            item.setMinValue(0d);
            // Every Edit row in this file carries this same pattern string, so any change to the
            // accepted number format has to be repeated in each copy.
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("您的月缴存金额");
            // The monthly deposit starts as an empty string rather than a number, whereas the
            // balance above starts from the caller's value.
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjMonthHFRate");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("缴存比例");
            // The rate default of 7 sits exactly on the minimum set below. 7 to 100 is the allowed
            // range, and three characters are just enough for the top value 100, so an entry of 5
            // falls under the minimum and 150 goes over the maximum.
            item.setItemValue("7");
            item.setItemUnit("%");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(3);
            item.setMinValue(7d);
            item.setMaxValue(100d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            // Switch rows store the codes "1" and "0", and their dictionary maps "1" to the label
            // "true" and "0" to "false", so a default of "1" selects the "true" entry.
            item.setItemKey("isHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            // bPairs is declared at its first use and reassigned to a new list before each later
            // dictionary. Reusing one list across rows would make them share, and keep growing,
            // the same options.
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            // The supplementary-fund switch defaults to "0". Only its "1" option carries row keys,
            // so the rows it names start disabled.
            item.setItemKey("hasSHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("是否有补充公积金");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            // The third constructor argument lists gjjSHF and isSHFFillSix, the keys of the next
            // two rows, and these strings must match those setItemKey values exactly.
            subItem = new LoanCalcSubItemPair("1", "true", new String[]{"gjjSHF", "isSHFFillSix"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjSHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            // Unlike the monthly deposit row, this balance row gets no setItemValue call, so its
            // starting value is whatever a LoanCalcItemData holds without one.
            item.setItemDesc("补充公积金余额");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            // Disabled because the hasSHF default "0" selects the option that names no rows.
            item.setIsEnable(false);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isSHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            // The same six-month question as for the main fund, under its own key so that the two
            // answers are stored apart.
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            // Starts disabled for the same reason as gjjSHF: only hasSHF option "1" names it.
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            // The marriage switch is the last row on page first and defaults to "0".
            item.setItemKey("hasmarried");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("是否已婚");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            // This constructor passes null for the row-key array and a fourth array holding the
            // page key second, so option "1" refers to a whole page instead of to rows on this
            // one.
            subItem = new LoanCalcSubItemPair("1", "true", null, new String[]{"second"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            // The order of the add calls fixes the page order in the result: first at index 0,
            // second at index 1, third at index 2.
            groups.add(items);
            //-----------------------------第二步分组----------------------
            items = new LoanCalcPageData<>();
            items.setPageKey("second");
            // Page second starts disabled, matching the hasmarried default "0", whose option names
            // no page.
            items.setIsEnable(false);

            item = new LoanCalcItemData();
            // Spouse rows reuse the applicant keys with a leading m, so gjjBalance becomes
            // mgjjBalance. Unlike gjjBalance, this row starts from an empty string and ignores the
            // balance argument.
            item.setItemKey("mgjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("配偶的公积金余额");
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("mgjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("配偶的月缴存金额");
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            // The spouse rate has the same default of 7 and the same 7 to 100 range as the
            // applicant's rate.
            item.setItemKey("mgjjMonthHFRate");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("缴存比例");
            item.setItemValue("7");
            item.setItemUnit("%");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(3);
            item.setMinValue(7d);
            item.setMaxValue(100d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("misHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("mhasSHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("是否有补充公积金");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            // These are the spouse copies, mgjjSHF and misSHFFillSix, so the option on this page
            // names rows on this page and not the applicant's gjjSHF rows on page first.
            subItem = new LoanCalcSubItemPair("1", "true", new String[]{"mgjjSHF", "misSHFFillSix"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("mgjjSHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("补充公积金余额");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            // Disabled while mhasSHF keeps its default "0".
            item.setIsEnable(false);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("misSHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);
            // Page second goes in at index 1.
            groups.add(items);
            //------------------------第三步分组--------------------------
            items = new LoanCalcPageData<>();
            // Page third gets no setIsEnable call, unlike page second. In every city branch of
            // this method it holds the same four rows; only the houseNature labels in the 010
            // branch differ.
            items.setPageKey("third");

            item = new LoanCalcItemData();
            item.setItemKey("fund");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("实际购房款");
            item.setItemUnit("万元");
            // 10000 is the number of 元 in one 万元, so an entry of 300 in this row stands for
            // 3,000,000 元.
            item.setItemUnitValue(10000d);
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            // Four characters allow entries up to 9999 万元, that is 99,990,000 元.
            item.setMaxLength(4);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("period");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("贷款期限");
            // The term defaults to 30 years, the top of the 1 to 30 range set below, and two
            // characters cover every value in that range.
            item.setItemValue("30");
            item.setItemUnit("年");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(2);
            // A minimum of 1 rules out a zero-year term, even though the shared pattern string
            // admits 0.
            item.setMinValue(1d);
            item.setMaxValue(30d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseType");
            // Radio rows use the None split type throughout this file, while Edit and Switch rows
            // use Space or Line.
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋类型");
            // Default "0" selects the first option, 首套房.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "首套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "二套房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseNature");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋性质");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            // Option codes run 0, 1 and 2 in list order, so the default "0" picks 新房.
            subItem = new LoanCalcSubItemPair("0", "新房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "二手房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("2", "保障房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);
            // Page third goes in at index 2, completing the three pages for this city.
            groups.add(items);
        }else if("0571".equals(city)){
            //-----------------------第一步--------------------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            // The 0571 layout keeps three pages but drops the rate rows and the supplementary-fund
            // group, and its first page does not use the balance argument.
            items.setPageKey("first");

            LoanCalcItemData item = new LoanCalcItemData();
            // In this branch the key gjjMonthHF labels a twelve-month average balance, not a
            // monthly deposit as in the 021, 010 and 0755 branches, so the same key holds a
            // different figure depending on the city.
            item.setItemKey("gjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("您的公积金近12个月平均余额");
            item.setItemUnit("元");
            // The hint is a single space. It is set only on this row, its spouse copy below and
            // fund*2 in the withdrawal pages.
            item.setEditHint(" ");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            // This branch declares its own bPairs and subItem. Each branch is a separate block, so
            // these names do not clash with those in the 021 branch.
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            // Identical to the 021 marriage switch: option "1" names page second.
            item.setItemKey("hasmarried");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("是否已婚");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true", null, new String[]{"second"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            groups.add(items);
            //-------------------------第二步-------------------------
            items = new LoanCalcPageData<>();
            items.setPageKey("second");
            // Disabled to match the hasmarried default "0".
            items.setIsEnable(false);
            item = new LoanCalcItemData();
            // The spouse's average-balance row reuses the mgjjMonthHF key, which means a monthly
            // deposit in the other branches.
            item.setItemKey("mgjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("配偶公积金近12月平均余额");
            item.setItemUnit("元");
            item.setEditHint(" ");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            // This six-month switch and the average-balance row above are the only rows on page
            // second in this branch.
            item.setItemKey("misHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            groups.add(items);
            //-------------------------第三步-------------------------
            items = new LoanCalcPageData<>();
            // The same third page as in the 021 branch, including the 新房, 二手房 and 保障房 labels.
            items.setPageKey("third");

            item = new LoanCalcItemData();
            item.setItemKey("fund");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("实际购房款");
            item.setItemUnit("万元");
            item.setItemUnitValue(10000d);
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(4);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("period");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("贷款期限");
            item.setItemValue("30");
            item.setItemUnit("年");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(2);
            item.setMinValue(1d);
            item.setMaxValue(30d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋类型");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "首套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "二套房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseNature");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋性质");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "新房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "二手房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("2", "保障房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            groups.add(items);
        }else if("010".equals(city)){
            //---------------------------第一步分组--------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            // The 010 layout has no balance rows on either person's page, so the balance argument
            // goes unused here. Its first row uses the Line split type, unlike the Space used on
            // the first row of the other branches' first pages.
            items.setPageKey("first");

            LoanCalcItemData item = new LoanCalcItemData();
            item.setItemKey("gjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("您的月缴存金额");
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjMonthHFRate");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("缴存比例");
            // The rate defaults to 12 in this branch, still inside the 7 to 100 range.
            item.setItemValue("12");
            item.setItemUnit("%");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(3);
            item.setMinValue(7d);
            item.setMaxValue(100d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            // The same marriage switch as in the other branches; option "1" names page second.
            item.setItemKey("hasmarried");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("是否已婚");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true", null, new String[]{"second"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            groups.add(items);
            //------------------------第二步------------------------------
            items = new LoanCalcPageData<>();
            items.setPageKey("second");
            // Disabled to match the hasmarried default "0".
            items.setIsEnable(false);

            item = new LoanCalcItemData();
            // Page second mirrors page first without the marriage switch: the spouse's deposit,
            // rate and six-month switch.
            item.setItemKey("mgjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("配偶的月缴存金额");
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("mgjjMonthHFRate");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("缴存比例");
            // The spouse rate also defaults to 12 here.
            item.setItemValue("12");
            item.setItemUnit("%");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(3);
            item.setMinValue(7d);
            item.setMaxValue(100d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("misHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);
            // Page second goes in at index 1.
            groups.add(items);
            //--------------------------第三步--------------------------------------
            items = new LoanCalcPageData<>();
            // A third page with the same fund, period and houseType rows as the other branches.
            items.setPageKey("third");

            item = new LoanCalcItemData();
            item.setItemKey("fund");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("实际购房款");
            item.setItemUnit("万元");
            item.setItemUnitValue(10000d);
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(4);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("period");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("贷款期限");
            item.setItemValue("30");
            item.setItemUnit("年");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(2);
            item.setMinValue(1d);
            item.setMaxValue(30d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋类型");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "首套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "二套房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseNature");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋性质");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            // houseNature keeps the codes 0, 1 and 2, but here they label 普通房, 非普通房 and 保障房, so
            // code 1 means something other than the 二手房 it means in the other branches.
            subItem = new LoanCalcSubItemPair("0", "普通房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "非普通房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("2", "保障房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            // Three pages are now in the result for this city.
            groups.add(items);
        }else if("0755".equals(city)){
            //---------------------------第一步分组--------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            // The 0755 layout follows the 021 one but replaces the supplementary-fund group with a
            // three-year switch for each person.
            items.setPageKey("first");

            LoanCalcItemData item = new LoanCalcItemData();
            item.setItemKey("gjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("您的公积金余额");
            // As in the 021 branch, the caller's balance becomes this row's default.
            item.setItemValue(balance);
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("您的月缴存金额");
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjMonthHFRate");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("缴存比例");
            // The rate defaults to 12, as in the 010 branch.
            item.setItemValue("12");
            item.setItemUnit("%");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(3);
            item.setMinValue(7d);
            item.setMaxValue(100d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            // An extra switch for this city, defaulting to "1", with the same "1"/"0" to
            // "true"/"false" dictionary as the six-month switch.
            item.setItemKey("isFullThreeYear");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已缴存满3年并未提取");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("hasmarried");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("是否已婚");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            // Option "1" names page second, which is built disabled below.
            subItem = new LoanCalcSubItemPair("1", "true", null, new String[]{"second"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            groups.add(items);
            //-----------------------第二步分组----------------------
            items = new LoanCalcPageData<>();
            items.setPageKey("second");
            // Disabled to match the hasmarried default "0".
            items.setIsEnable(false);

            item = new LoanCalcItemData();
            // The spouse balance starts empty; only the applicant's balance row takes the balance
            // argument.
            item.setItemKey("mgjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("配偶的公积金余额");
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("mgjjMonthHF");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("配偶的月缴存金额");
            item.setItemValue("");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("mgjjMonthHFRate");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("缴存比例");
            item.setItemValue("12");
            item.setItemUnit("%");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(3);
            item.setMinValue(7d);
            item.setMaxValue(100d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("misHFFillSix");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已连续缴纳6个月");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            // This spouse key is spelled mIsFullThreeYear, with a capital I, while the applicant
            // key is isFullThreeYear, so anything reading it must use this exact spelling.
            item.setItemKey("mIsFullThreeYear");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Switch);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Line);
            item.setItemDesc("是否已缴存满3年并未提取");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "true");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "false");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);
            // Page second goes in at index 1.
            groups.add(items);
            //------------------------第三步分组--------------------------
            items = new LoanCalcPageData<>();
            // A third page matching the 021 one, labels included.
            items.setPageKey("third");

            item = new LoanCalcItemData();
            item.setItemKey("fund");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("实际购房款");
            item.setItemUnit("万元");
            item.setItemUnitValue(10000d);
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(4);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("period");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("贷款期限");
            item.setItemValue("30");
            item.setItemUnit("年");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(2);
            item.setMinValue(1d);
            item.setMaxValue(30d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋类型");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "首套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "二套房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseNature");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋性质");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "新房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "二手房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("2", "保障房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);
            // Page third goes in at index 2.
            groups.add(items);
        }
        // Every matched branch has added exactly three pages by this point; for an unmatched city
        // the list is still empty.
        return groups;
    }
    //提取用途使用情况下的page构造数据
    public static ArrayList<LoanCalcPageData<LoanCalcItemData>> buildWithdrawPurposePages(String city, String balance) {
        // Builds a single page for the withdrawal-purpose calculator, or returns an empty list
        // when city is null or matches none of the four codes. Each branch starts with a
        // gjjBalance row seeded from the balance argument and a gjjPT radio whose options name the
        // rows that belong to each purpose. Every later row is built with an enabled flag that
        // agrees with the gjjPT default of "1".
        ArrayList<LoanCalcPageData<LoanCalcItemData>> groups = new ArrayList<>();
        // Four purposes are offered in this branch, coded 1 to 4: buying, renting, leaving work or
        // retiring, and repaying a loan.
        if("021".equals(city)){ //上海
            //-----------------------第一步分组----------------------------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            items.setPageKey("first");

            LoanCalcItemData item = new LoanCalcItemData();
            item.setItemKey("gjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("公积金余额");
            // Unlike the loan pages, every branch of this method seeds gjjBalance from the balance
            // argument.
            item.setItemValue(balance);
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjPT");
            // The purpose radio defaults to "1" and has page descriptions switched on. Its option
            // "4" is the only option in the file that sets a description text.
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("提取用途");
            item.setItemValue("1");
            item.setPageDescEnable(true);
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            // Option "1" names fund, which is the only row on this page given setIsEnable(true).
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "买房", new String[]{"fund"});
            bPairs.add(subItem);
            // Option "2" names the rent row and the three-month radio, and both are built
            // disabled.
            subItem = new LoanCalcSubItemPair("2", "租房", new String[]{"chummage", "isfullThree"});
            bPairs.add(subItem);
            // The third array lists isSH, workType and isRetired, the fourth is null, and the
            // fifth has one entry per listed key. isRetired is paired with workType, whose own
            // option "1" also names isRetired, and the other two entries are empty strings. Both
            // arrays have three entries, aligned by position.
            subItem = new LoanCalcSubItemPair("3", "离职/退休",
                    new String[]{"isSH", "workType", "isRetired"}, null, new String[]{"", "", "workType"});
            bPairs.add(subItem);
            // Option "4" names only the repayType radio and carries a description of the two
            // repayment methods that repayType offers.
            subItem = new LoanCalcSubItemPair("4", "还贷款", new String[]{"repayType"});
            subItem.setPageDesc("1、一次性还款法(简称“年冲”)：提取住房公积金余额一次性归还贷款余额，重新计算月还款额并继续按月还款的方法。\n" +
                    "2、逐月还款法(简称“月冲”)：每月直接从提取还贷人住房公积金账户中提取用于归还当月住房贷款本金和利息的方法。");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("fund");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("实际买房款");
            item.setItemUnit("万元");
            item.setItemUnitValue(10000d);
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(4);
            item.setMinValue(0d);
            // Enabled because gjjPT's default option "1" names this row.
            item.setIsEnable(true);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            // The rent row takes a monthly amount in 元, limited to six characters. It starts
            // disabled because only option "2" names it.
            item.setItemKey("chummage");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("每月房租");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setIsEnable(false);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isfullThree");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("已连续在本市缴纳");
            // Codes 0 and 1 label under and at least three months, with 0 as the default.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "未满3个月");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "已满3个月");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isSH");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的户口");
            // Code 0 is the 上海户口 label. The row starts disabled because only option "3" names it.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "上海户口");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "外省市户口");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("workType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的工作状况");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "已离职");
            bPairs.add(subItem);
            // The retired option names isRetired and carries gjjPT in its fifth array. gjjPT's
            // option "3" is the other option that names isRetired, so each of the two rows that
            // list isRetired points at the other.
            subItem = new LoanCalcSubItemPair("1", "已退休", new String[]{"isRetired"}, null,
                    new String[]{"gjjPT"});
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isRetired");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("是否已达到法定退休年龄");
            // Codes here are 0 for 达到 and 1 for 没达到, defaulting to 0. The 0755 branch uses the
            // reverse coding for a row with the same key.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "达到");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "没达到");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("repayType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("冲还贷方法");
            // Code 0 is the one-payment method and code 1 the monthly method, in the same order as
            // the description text on gjjPT option "4".
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "一次性还款法");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "逐月还款法");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            // This branch adds its one page and no other.
            groups.add(items);
        }else if("0571".equals(city)){
            //-----------------------第一步----------------------------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            // The 0571 purposes are buying, renting and leaving work, coded 1 to 3; there is no
            // loan-repayment option.
            items.setPageKey("first");

            LoanCalcItemData item = new LoanCalcItemData();
            item.setItemKey("gjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("公积金余额");
            item.setItemValue(balance);
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjPT");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("提取用途");
            item.setItemValue("1");
            // Page descriptions are switched on for this radio, but none of its options in this
            // branch sets a description.
            item.setPageDescEnable(true);
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            // Option "1" names the purchase-status radio and all four amount rows. In the fifth
            // array, gfzt itself gets an empty string and each gjjAmount entry gets gfzt, the
            // radio whose options each name one of those amount rows.
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "买房",
                    new String[]{"gfzt", "gjjAmount*1", "gjjAmount*2", "gjjAmount*3", "gjjAmount*4"}, null,
                    new String[]{"", "gfzt", "gfzt", "gfzt", "gfzt"});
            bPairs.add(subItem);
            // Renting names the two radios built disabled below, isBought and isMarried.
            subItem = new LoanCalcSubItemPair("2", "租房", new String[]{"isBought", "isMarried"});
            bPairs.add(subItem);
            // Leaving work names the hukou radio and the unemployment-time row.
            subItem = new LoanCalcSubItemPair("3", "离职", new String[]{"isLocal", "unemployedTime"});
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gfzt");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您现在的购房状态");
            item.setItemValue("0");
            // This is the only row in the file given an orientation, here VERTICAL, for its four
            // long labels.
            item.setItemOrientation(LoanCalcItemData.LoanCalcOrientation.VERTICAL);
            bPairs = new ArrayList<>();
            // Each purchase-status code names one amount row and carries gjjPT in its fifth array.
            // Code 0 names gjjAmount*1, 1 names *2, 2 names *3 and 3 names *4, so code n maps to
            // gjjAmount*(n+1).
            subItem = new LoanCalcSubItemPair("0", "已付首付,未办理按揭",
                    new String[]{"gjjAmount*1"}, null, new String[]{"gjjPT"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "按揭贷款还款中",
                    new String[]{"gjjAmount*2"}, null, new String[]{"gjjPT"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("2", "按揭贷款已还清",
                    new String[]{"gjjAmount*3"}, null, new String[]{"gjjPT"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("3", "已全款买房", new String[]{"gjjAmount*4"}, null,
                    new String[]{"gjjPT"});
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            // Enabled because gjjPT's default option names it.
            item.setIsEnable(true);
            items.add(item);

            item = new LoanCalcItemData();
            // The first amount row is enabled, matching the gfzt default "0". Its seven-character
            // cap allows up to 9,999,999 元.
            item.setItemKey("gjjAmount*1");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("首付款");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(7);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            item.setIsEnable(true);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjAmount*2");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("距上次提取，总共还款额");
            item.setItemUnit("元");
            // This row and the next carry the hint 请输入金额; the first and last amount rows have
            // none.
            item.setEditHint("请输入金额");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(7);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            // Disabled because gfzt defaults to "0", which names only gjjAmount*1.
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjAmount*3");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("总还款,本金+利息");
            item.setItemUnit("元");
            item.setEditHint("请输入金额");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(7);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            // Disabled for the same reason; only gfzt code "2" names it.
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjAmount*4");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("总房款");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(7);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            // Disabled; only gfzt code "3" names it.
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            // Codes 0 and 1 label not bought and bought, with 0 as the default.
            item.setItemKey("isBought");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您是否在本市买过房子");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "没买过");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "买过");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            // This marital-status row is a Radio keyed isMarried, separate from the hasmarried
            // Switch in the loan pages, and it uses 0 for 未婚 and 1 for 已婚.
            item.setItemKey("isMarried");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的婚姻状况");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "未婚");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "已婚");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isLocal");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的户口");
            // The options are listed with "1" first: 1 is 杭州户口 and the default, and 0 is 外地户口, so
            // list position and code do not line up here.
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "杭州户口");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "外地户口");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("unemployedTime");
            // Unemployment time is entered in years, two characters at most, so 0 to 99.
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("离职待业时间");
            item.setItemValue("");
            item.setItemUnit("年");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(2);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            item.setIsEnable(false);
            items.add(item);

            // One page for this branch.
            groups.add(items);
        }else if("010".equals(city)){
            //-----------------------第一步----------------------------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            // The 010 purposes match the 021 ones, coded 1 to 4, but buying and repaying each name
            // their own amount row, fund*1 and fund*2.
            items.setPageKey("first");

            LoanCalcItemData item = new LoanCalcItemData();
            item.setItemKey("gjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("公积金余额");
            item.setItemValue(balance);
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("gjjPT");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("提取用途");
            item.setItemValue("1");
            item.setPageDescEnable(true);
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            // fund*1 and fund*2 are two distinct keys on one page, so the buying and repaying
            // options each name a separate row.
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "买房", new String[]{"fund*1"});
            bPairs.add(subItem);
            // Here the renting option names a houseType row whose codes are kinds of rented
            // housing, not the first-home and second-home codes used by houseType in the loan
            // pages.
            subItem = new LoanCalcSubItemPair("2", "租房", new String[]{"houseType", "chummage"});
            bPairs.add(subItem);
            // The same paired arrays as the 021 leaving-work option: isRetired is paired with
            // workType, and the other two entries are empty.
            subItem = new LoanCalcSubItemPair("3", "离职/退休",
                    new String[]{"isSH", "workType", "isRetired"}, null, new String[]{"", "", "workType"});
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("4", "还贷款", new String[]{"fund*2"});
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("fund*1");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("实际买房款");
            item.setItemUnit("万元");
            item.setItemUnitValue(10000d);
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(4);
            item.setMinValue(0d);
            // Enabled because gjjPT's default option "1" names it.
            item.setIsEnable(true);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("houseType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("租房类型");
            // Default 0 selects 公共租赁住房.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "公共租赁住房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "商品住房");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("chummage");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("每月房租");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            // Disabled; only renting option "2" names it.
            item.setIsEnable(false);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isSH");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的户口");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            // The isSH key here labels urban and rural hukou, so the same key holds a different
            // choice from the 021 hukou row.
            subItem = new LoanCalcSubItemPair("0", "城镇户口");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "农村户口");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("workType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的工作状况");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "已离职");
            bPairs.add(subItem);
            // As in the 021 branch, the retired option names isRetired and points back to gjjPT,
            // the other row that names isRetired.
            subItem = new LoanCalcSubItemPair("1", "已退休", new String[]{"isRetired"}, null,
                    new String[]{"gjjPT"});
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isRetired");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("是否已达到法定退休年龄");
            // The same coding as in the 021 branch: 0 for 达到, with 0 as the default.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "达到");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "没达到");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("fund*2");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            // The loan-repayment amount also accepts a valuation in place of the purchase price.
            // It is in 万元, with the same 10000 factor and four-character cap as fund*1.
            item.setItemDesc("房屋评估价或实际购房款");
            item.setEditHint(" ");
            item.setItemUnit("万元");
            item.setItemUnitValue(10000d);
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(4);
            item.setMinValue(0d);
            // Disabled; only gjjPT option "4" names it.
            item.setIsEnable(false);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            groups.add(items);
        }else if("0755".equals(city)){
            //-----------------------第一步----------------------------------------
            LoanCalcPageData<LoanCalcItemData> items = new LoanCalcPageData<>();
            items.setPageKey("first");

            LoanCalcItemData item = new LoanCalcItemData();
            item.setItemKey("gjjBalance");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("公积金余额");
            item.setItemValue(balance);
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            // The 0755 purposes are buying, renting, repaying a loan and other, coded 1 to 4, and
            // in this branch the radio gets no page-description flag.
            item.setItemKey("gjjPT");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("提取用途");
            item.setItemValue("1");
            ArrayList<LoanCalcSubItemPair> bPairs = new ArrayList<>();
            // Buying names the house-count radio numOfSets*1 and the two-year question, the two
            // rows built enabled below.
            LoanCalcSubItemPair subItem = new LoanCalcSubItemPair("1", "买房", new String[]{"numOfSets*1", "isOverTwoYear"});
            bPairs.add(subItem);
            // Renting names the spending-direction radio and the monthly deposit row.
            subItem = new LoanCalcSubItemPair("2", "租房", new String[]{"otherPay", "deposit"});
            bPairs.add(subItem);
            // Repaying names numOfSets*2 and the monthly repayment row. numOfSets*2 repeats
            // numOfSets*1 under its own key, so each purpose has its own row.
            subItem = new LoanCalcSubItemPair("3", "还贷款", new String[]{"numOfSets*2", "repay"});
            bPairs.add(subItem);
            // The other option uses the same paired arrays as the leaving-work options in the 021
            // and 010 branches, with isSZ as the hukou row.
            subItem = new LoanCalcSubItemPair("4", "其他", new String[]{"isSZ", "workType", "isRetired"}, null,
                    new String[]{"", "", "workType"});
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("numOfSets*1");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋性质");
            // Codes start at 1 here: 1, 2 and 3 label first, second, and third-or-later home, with
            // 1 as the default.
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "首套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("2", "二套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("3", "三套及以上");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            // Enabled because gjjPT's default option names it.
            item.setIsEnable(true);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isOverTwoYear");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您购房至今是否超过两年");
            // Code 1 is yes and 0 is no, with 1 as the default.
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "是");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "否");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            // Enabled for the same reason as numOfSets*1.
            item.setIsEnable(true);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("otherPay");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("请选择主要租房资金流向");
            // Codes 0 and 1 label paying rent and other housing spending, with 0 as the default.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "支付房租");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "其他住房消费");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("deposit");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            item.setItemDesc("每月缴存额");
            // A monthly deposit in 元, at most six characters. It is disabled because only option
            // "2" names it.
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setIsEnable(false);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("numOfSets*2");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的房屋性质");
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "首套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("2", "二套房");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("3", "三套及以上");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            // Disabled while buying is the default purpose; only option "3" names it.
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("repay");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Edit);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.Space);
            // A monthly repayment in 元, at most six characters, also named only by option "3".
            item.setItemDesc("每月还款额");
            item.setItemUnit("元");
            item.setEditDataType(LoanCalcItemData.LoanCalcEditInputType.Number);
            item.setMaxLength(6);
            item.setMinValue(0d);
            item.setIsEnable(false);
            item.setRegularExpression("^([1-9]\\d*)|0$");
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isSZ");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的户口");
            // Code 0 labels 深圳户口 and is the default.
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "深圳户口");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("1", "外地户口");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("workType");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("您的工作状况");
            item.setItemValue("0");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("0", "已离职");
            bPairs.add(subItem);
            // The same back-reference as in the other branches: the retired option names isRetired
            // and points to gjjPT.
            subItem = new LoanCalcSubItemPair("1", "已退休", new String[]{"isRetired"}, null,
                    new String[]{"gjjPT"});
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            item = new LoanCalcItemData();
            item.setItemKey("isRetired");
            item.setItemType(LoanCalcItemData.LoanCalcItemType.Radio);
            item.setSplitType(LoanCalcItemData.LoanCalcSplitType.None);
            item.setItemDesc("是否已达到法定退休年龄");
            // Here code 1 means 已达到 and is the default, the reverse of the 021 and 010 isRetired
            // rows, so the same key and code carry opposite meanings across branches.
            item.setItemValue("1");
            bPairs = new ArrayList<>();
            subItem = new LoanCalcSubItemPair("1", "已达到");
            bPairs.add(subItem);
            subItem = new LoanCalcSubItemPair("0", "未达到");
            bPairs.add(subItem);
            item.setItemDictionary(bPairs);
            item.setIsEnable(false);
            items.add(item);

            // One page for this city.
            groups.add(items);
        }
        // Each matched branch has added exactly one page; otherwise the list is empty.
        return groups;
    }
}
