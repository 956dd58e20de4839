/*
 * Pairs a key with a value for one choice in a calculator entry's option list, and can also carry
 * three arrays of item and page keys tied to that choice. The constructors set progressively more
 * of these; any array not passed stays null, and the getters return the stored arrays themselves.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 对KEY Value的封装
 */

public class LoanCalcSubItemPair implements Serializable {

    //<editor-fold desc="基础字段">

    private String key;
    private String value;
    /**
     * Starts as an empty string, while the other fields start null.
     */
    private String pageDesc = "";

    //</editor-fold>

    //<editor-fold desc="扩展字段">
    /**
     * 选中后需要联动刷新的字段key
     */
    private String[] itemKeys;
    /**
     * 当前页面的关联字段key
     */
    private String[] itemKeysForeignAssociation;
    /**
     * 选中后需要刷新的页面key
     */
    private String[] pageKeys;

    //</editor-fold>

    public LoanCalcSubItemPair(){}

    public LoanCalcSubItemPair(String key, String value){
        this.key = key;
        this.value = value;
    }

    public LoanCalcSubItemPair(String key, String value, String[] itemKeys){
        this.key = key;
        this.value = value;
        // Arrays are stored by reference, so later edits to the passed array are seen through
        // getItemKeys.
        this.itemKeys = itemKeys;
    }

    public LoanCalcSubItemPair(String key, String value, String[] itemKeys, String[] pageKeys){
        this.key = key;
        this.value = value;
        this.itemKeys = itemKeys;
        this.pageKeys = pageKeys;
    }

    /**
     * In this constructor itemKeysForeignAssociation comes last, after pageKeys, though it is
     * declared before pageKeys in the class.
     */
    public LoanCalcSubItemPair(String key, String value, String[] itemKeys, String[] pageKeys, String[] itemKeysForeignAssociation){
        this.key = key;
        this.value = value;
        this.itemKeys = itemKeys;
        this.pageKeys = pageKeys;
        this.itemKeysForeignAssociation = itemKeysForeignAssociation;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String[] getItemKeys() {
        return itemKeys;
    }

    public void setItemKeys(String[] itemKeys) {
        this.itemKeys = itemKeys;
    }

    public String[] getItemKeysForeignAssociation() {
        return itemKeysForeignAssociation;
    }

    public void setItemKeysForeignAssociation(String[] itemKeysForeignAssociation) {
        this.itemKeysForeignAssociation = itemKeysForeignAssociation;
    }

    public String[] getPageKeys() {
        return pageKeys;
    }

    public void setPageKeys(String[] pageKeys) {
        this.pageKeys = pageKeys;
    }

    public String getPageDesc() {
        return pageDesc;
    }

    public void setPageDesc(String pageDesc) {
        this.pageDesc = pageDesc;
    }

    @Override
    public String toString() {
        // Arrays.toString prints array contents and prints null for an unset array, so a pair
        // built with two arguments shows itemKeys=null, pageKeys=null and
        // itemKeysForeignAssociation=null.
        return "LoanCalcSubItemPair{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", itemKeys=" + Arrays.toString(itemKeys) +
                ", pageKeys=" + Arrays.toString(pageKeys) +
                ", itemKeysForeignAssociation=" + Arrays.toString(itemKeysForeignAssociation) +
                ", pageDesc='" + pageDesc + '\'' +
                '}';
    }
}
