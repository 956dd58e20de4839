/*
 * Holder for one verification question and its options. It has getters only, so its values are
 * filled by code outside this class.
 */
package com.lormevio.data;

import java.util.List;

/**
 * 征信身份验证问题：questionNo 编号，questionName 题目，options 选项
 */
public class CreditInquiryQuestionData {
    private String questionNo;
    private String questionName;
    /**
     * Returned as stored, so it may be null, and callers share the same list.
     */
    private List<CreditInquiryQuestionItem> options;

    public String getQuestionNo() {
        return questionNo;
    }

    public String getQuestionName() {
        return questionName;
    }

    public List<CreditInquiryQuestionItem> getOptions() {
        return options;
    }

    /**
     * 选项：num 编号，value 内容
     */
    public static class CreditInquiryQuestionItem {
        /**
         * Option number and option text are both kept as strings.
         */
        private String num;
        private String value;

        public String getNum() {
            return num;
        }

        public String getValue() {
            return value;
        }
    }
}
