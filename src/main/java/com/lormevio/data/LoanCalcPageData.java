/*
 * Holds one calculator page: a key, a description, enabled and loaded flags, and an ordered list
 * of entries of any type T, which add, get and size work on directly.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 借款计算器单页面的数据实体bean
 */

public class LoanCalcPageData<T> implements Serializable {

    private String  pageKey;
    private boolean isEnable = true;
    private boolean isLoaded = false;
    private String pageDesc;
    /**
     * Created empty rather than null, so add and size work at once; get throws
     * IndexOutOfBoundsException for an index outside 0 to size()-1.
     */
    private ArrayList<T> listData  = new ArrayList<>();

    public void add(T data){
        listData.add(data);
    }

    public T get(int index){
       return listData.get(index);
    }

    public int size(){
        return listData.size();
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean getIsLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public ArrayList<T> getListData() {
        // Returns the live list, so items added or removed through it change this page.
        return listData;
    }

    public String getPageDesc() {
        return pageDesc;
    }

    public void setPageDesc(String pageDesc) {
        this.pageDesc = pageDesc;
    }

    @Override
    public String toString() {
        return "LoanCalcPageData{" +
                "pageKey='" + pageKey + '\'' +
                ", isEnable=" + isEnable +
                ", isLoaded=" + isLoaded +
                ", pageDesc='" + pageDesc + '\'' +
                ", listData=" + listData +
                '}';
    }
}
