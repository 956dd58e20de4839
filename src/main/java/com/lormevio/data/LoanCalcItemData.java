/*
 * Describes one entry of a loan calculator form as a serializable bean: its key, its kind (edit
 * box, switch or radio), layout choices such as split style and orientation, the user's value, and
 * the limits used to check it. Most getters return the stored field. The hint and tip getters
 * instead build a default message from itemDesc, itemType, minValue, maxValue and itemUnit when no
 * custom text is set, so those fields should be filled before the tips are read. Choice entries
 * carry their options as a list of LoanCalcSubItemPair objects.
 */
package com.lormevio.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 借款计算器单项数据Bean
 */

public class LoanCalcItemData implements Serializable {

    //<editor-fold desc="变量">
    /**
     * 该ITEM唯一key
     */
    private String              itemKey;
    /**
     * 该项可选内容list,一般用于选择框 (下拉框,滚轮选择器)
     */
    private ArrayList<LoanCalcSubItemPair>               itemDictionary;
    /**
     * 编辑框的类型:整数输入,小数输入,文本
     */
    private LoanCalcEditInputType editDataType;
    /**
     * 内容类型
     */
    private LoanCalcItemType      itemType;
    /**
     * 分割线类型
     */
    private LoanCalcSplitType     splitType           = LoanCalcSplitType.Line;
    /**
     * 显示方向设定
     */
    private LoanCalcOrientation   itemOrientation     = LoanCalcOrientation.HORIZONTAL;
    /**
     * 显示的描述
     */
    private String                itemDesc;
    /**
     * 用户录入的值
     */
    private String itemValue;
    /**
     * 值的单位描述,比如 %,元
     */
    private String                itemUnit;
    /**
     * 值的单位的倍数
     */
    private Double itemUnitValue      = 1.0;
    /**
     * 输入提示(只有编辑状态有效)
     */
    private String                editHint;
    /**
     * 是否允许为空(只有编辑状态有效)
     */
    private boolean               isAllowEmpty        = false;
    /**
     * 选择空的提示(一般为选择提示,但是未录入也是空之一)
     */
    private String                emptyTip;
    /**
     * 录入框最大长度
     */
    private int                   maxLength           = -1;
    /**
     * 录入框最小值
     */
    private Double minValue           = 0.0;
    /**
     * 录入框最大值
     */
    private Double maxValue           = Double.NaN;
    /**
     * 录入框最小值提示
     */
    private String                minTip;
    /**
     * 录入框最大值提示
     */
    private String                maxTip;
    /**
     * 需要匹配的正则表达式
     */
    private String                regularExpression;
    /**
     * 正则表达式提示
     */
    private String                regularExpressionTip;
    /**
     * 是否为可用状态
     */
    private boolean               isEnable            = true;
    /**
     * 是否显示页面描述
     */
    private boolean pageDescEnable      = false;

    //</editor-fold>

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    /**
     * Reads the same field as getIsAllowEmpty; the field starts false, so an entry counts as
     * required unless setIsAllowEmpty(true) is called.
     */
    public boolean isAllowEmpty() {
        return isAllowEmpty;
    }

    public LoanCalcItemType getItemType() {
        return itemType;
    }

    public void setItemType(LoanCalcItemType itemType) {
        this.itemType = itemType;
    }

    public LoanCalcSplitType getSplitType() {
        return splitType;
    }

    /**
     * Line is the default split style, so a new entry keeps it unless this is set to None or
     * Space.
     */
    public void setSplitType(LoanCalcSplitType splitType) {
        this.splitType = splitType;
    }

    public LoanCalcOrientation getItemOrientation() {
        return itemOrientation;
    }

    /**
     * Entries start HORIZONTAL; passing VERTICAL switches the orientation.
     */
    public void setItemOrientation(LoanCalcOrientation itemOrientation) {
        this.itemOrientation = itemOrientation;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public ArrayList<LoanCalcSubItemPair> getItemDictionary() {
        return itemDictionary;
    }

    /**
     * The list is kept as passed, not copied, so changes the caller makes to it afterwards show up
     * in this entry.
     */
    public void setItemDictionary(ArrayList<LoanCalcSubItemPair> itemDictionary) {
        this.itemDictionary = itemDictionary;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public Double getItemUnitValue() {
        return itemUnitValue;
    }

    /**
     * Starts at 1.0, a factor that leaves a value unchanged when multiplied by it.
     */
    public void setItemUnitValue(Double itemUnitValue) {
        this.itemUnitValue = itemUnitValue;
    }

    public String getEditHint() {
        // TextUtils.isEmpty treats both null and a zero-length string as unset, so either falls
        // back to "请输入" plus itemDesc; for itemDesc "贷款金额" the hint is "请输入贷款金额".
        return TextUtils.isEmpty(editHint) ? "请输入" + itemDesc : editHint;
    }

    public void setEditHint(String editHint) {
        this.editHint = editHint;
    }

    public boolean getIsAllowEmpty() {
        return isAllowEmpty;
    }

    public void setIsAllowEmpty(boolean allowEmpty) {
        isAllowEmpty = allowEmpty;
    }

    public String getEmptyTip() {
        // With no custom tip, Edit entries get itemDesc followed by "不能为空！", while Switch and
        // Radio entries get "请选择" + itemDesc + "！"; for itemDesc "还款方式" of type Radio that gives
        // "请选择还款方式！". itemType has to be set before this is called while the tip is empty.
        return TextUtils.isEmpty(emptyTip) ? ((itemType.equals(LoanCalcItemType.Edit)) ? (itemDesc + "不能为空！") : ("请选择" + itemDesc + "！")) : emptyTip;
    }

    public void setEmptyTip(String emptyTip) {
        this.emptyTip = emptyTip;
    }

    public LoanCalcEditInputType getEditDataType() {
        return editDataType;
    }

    public void setEditDataType(LoanCalcEditInputType editDataType) {
        this.editDataType = editDataType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Defaults to -1, which is below any real text length.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        // Defaults to Double.NaN rather than a finite bound; in Java every <, > or == comparison
        // involving NaN is false, and Double.isNaN is the way to test for it.
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinTip() {
        // Without a custom tip the text is built from itemDesc, minValue and itemUnit; a Double
        // prints with a decimal point, so itemDesc "利率", minValue 0.0 and unit "%" give
        // "利率不能小于0.0%".
        return TextUtils.isEmpty(minTip) ? (itemDesc + "不能小于" + minValue + itemUnit) : minTip;
    }

    public void setMinTip(String minTip) {
        this.minTip = minTip;
    }

    public String getMaxTip() {
        // Built the same way from maxValue: itemDesc "期限", maxValue 30.0 and unit "年" give
        // "期限不能大于30.0年".
        return TextUtils.isEmpty(maxTip) ? (itemDesc + "不能大于" + maxValue + itemUnit) : maxTip;
    }

    public void setMaxTip(String maxTip) {
        this.maxTip = maxTip;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpressionTip() {
        // Only the message has a default, "格式错误！"; getRegularExpression still returns whatever was
        // set, including null.
        return TextUtils.isEmpty(regularExpressionTip) ? "格式错误！" : regularExpressionTip;
    }

    public void setRegularExpressionTip(String regularExpressionTip) {
        this.regularExpressionTip = regularExpressionTip;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Entries start enabled; isEnable reads this flag back.
     */
    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean getPageDescEnable() {
        return pageDescEnable;
    }

    public void setPageDescEnable(boolean pageDescEnable) {
        this.pageDescEnable = pageDescEnable;
    }

    @Override
    public String toString() {
        // Prints the stored fields rather than the getters, so an unset editHint, emptyTip,
        // minTip, maxTip or regularExpressionTip shows as null here even though its getter returns
        // a built default.
        return "LoanCalcItemData{" +
                "itemKey='" + itemKey + '\'' +
                ", itemType=" + itemType +
                ", splitType=" + splitType +
                ", itemOrientation=" + itemOrientation +
                ", itemDesc='" + itemDesc + '\'' +
                ", itemValue='" + itemValue + '\'' +
                ", itemDictionary=" + itemDictionary +
                ", itemUnit='" + itemUnit + '\'' +
                ", itemUnitValue=" + itemUnitValue +
                ", editHint='" + editHint + '\'' +
                ", isAllowEmpty=" + isAllowEmpty +
                ", emptyTip='" + emptyTip + '\'' +
                ", editDataType=" + editDataType +
                ", maxLength=" + maxLength +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", minTip='" + minTip + '\'' +
                ", maxTip='" + maxTip + '\'' +
                ", regularExpression='" + regularExpression + '\'' +
                ", regularExpressionTip='" + regularExpressionTip + '\'' +
                ", isEnable=" + isEnable +
                ", pageDescEnable=" + pageDescEnable +
                '}';
    }

    /**
     * 键盘类型
     */
    public enum LoanCalcEditInputType {
        Number, Double, Text
    }

    /**
     * 分割线的类型
     */
    public enum LoanCalcSplitType {
        None, Space, Line
    }

    /**
     * 计算器ITEM的类型
     */
    public enum LoanCalcItemType {
        Edit, Switch, Radio
    }

    /**
     * 计算器内容横向显示还是纵向显示
     */
    public enum LoanCalcOrientation {
        HORIZONTAL, VERTICAL
    }
}
