/*
 * Wraps a response made of an int code, a desc string and one ResultsEntity. The nested classes
 * describe login options: a list of ConfigEntity items that each list InputEntity fields, plus
 * questions, regards and newquestions lists and maintenance data. Data goes in through setters and
 * comes out through getters unchanged, with one exception. getInvokeurl returns the stored value
 * passed through AppUtils.withBaseUrlOrEmpty, so what comes out may differ from what went in.
 * InputEntity is the only Serializable type here, which lets GjjLoginStepConfig reuse it inside
 * its own Serializable wrapper.
 */
package com.lormevio.data;

import com.lormevio.util.AppUtils;
import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class GjjLoginConfig {

    /**
     * Defaults to 0 when never set.
     */
    private int code;
    private String desc;
    private ResultsEntity results;

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResults(ResultsEntity results) {
        this.results = results;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public ResultsEntity getResults() {
        return results;
    }

    @Override
    public String toString() {
        // ResultsEntity does not override toString, so results prints in the default Object form
        // of class name and hash, not its fields.
        return "GjjLoginConfig{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", results=" + results +
                '}';
    }

    /**
     * Not Serializable, unlike the InputEntity nested inside it.
     */
    @JsonObject
    public static class ResultsEntity {

        private String invokeurl;
        private String addressCode;
        private String locname;
        private List<ConfigEntity> config;
        private String confighint;
        private String confighintlink;
        private List<QuestionsEntity> questions;
        private List<RegardsEntity> regards;
        private List<GjjHomeEntryItemData> newquestions;
        /**
         * Kept as a String, so callers must test its state by comparing text.
         */
        private String maintainflag;
        /**
         * Public with no getter or setter, unlike every other field here, so callers read and
         * write it directly.
         */
        public MaintainInfo maintain;

        public String getLocname() {
            return locname;
        }

        public void setLocname(String locname) {
            this.locname = locname;
        }

        public void setMaintainflag(String maintainflag) {
            this.maintainflag = maintainflag;
        }

        public void setConfighint(String confighint) {
            this.confighint = confighint;
        }

        public void setConfighintlink(String confighintlink) {
            this.confighintlink = confighintlink;
        }

        public void setInvokeurl(String invokeurl) {
            this.invokeurl = invokeurl;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }

        public void setConfig(List<ConfigEntity> config) {
            this.config = config;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            this.questions = questions;
        }

        public void setRegards(List<RegardsEntity> regards) {
            this.regards = regards;
        }

        public String getMaintainflag() {
            return maintainflag;
        }

        public String getConfighint() {
            return confighint;
        }

        public String getConfighintlink() {
            return confighintlink;
        }

        public String getAddressCode() {
            return addressCode;
        }

        /**
         * 获取登录路由地址
         */
        public String getInvokeurl()
        {
            // Runs the helper on the raw field at every call. The raw value is not reachable
            // through any getter, and setInvokeurl stores input untransformed, so a set followed
            // by a get need not return the same string.
            return AppUtils.withBaseUrlOrEmpty(invokeurl);
        }

        public List<ConfigEntity> getConfig() {
            return config;
        }

        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        public List<RegardsEntity> getRegards() {
            return regards;
        }

        /**
         * Reuses GjjHomeEntryItemData, the same item type that GjjServiceCenterData holds in its
         * content list.
         */
        public List<GjjHomeEntryItemData> getNewquestions() {
            return newquestions;
        }

        public void setNewquestions(List<GjjHomeEntryItemData> newquestions) {
            this.newquestions = newquestions;
        }

        /**
         * One login option: the lname and lparam strings plus the list of input fields it needs.
         */
        @JsonObject
        public static class ConfigEntity {
            private String lname;
            private String lparam;

            private List<InputEntity> input;

            public void setLname(String lname) {
                this.lname = lname;
            }

            public void setLparam(String lparam) {
                this.lparam = lparam;
            }

            public void setInput(List<InputEntity> input) {
                this.input = input;
            }

            public String getLname() {
                return lname;
            }

            public String getLparam() {
                return lparam;
            }

            public List<InputEntity> getInput() {
                return input;
            }

            /**
             * Serializable so that lists of it can sit inside GjjLoginStepConfig.ResultsEntity,
             * which is itself Serializable.
             */
            @JsonObject
            public static class InputEntity implements Serializable {
                private String paramname;
                private String paramsubmit;
                /**
                 * The underscore in this name is also in its setter and getter names, so renaming
                 * the field means renaming both accessors.
                 */
                private String paramsubmit_reflection;
                private String hint;
                private String value;
                private String btn;

                public void setParamname(String paramname) {
                    this.paramname = paramname;
                }

                public void setParamsubmit(String paramsubmit) {
                    this.paramsubmit = paramsubmit;
                }

                public void setParamsubmit_reflection(String paramsubmit_reflection) {
                    this.paramsubmit_reflection = paramsubmit_reflection;
                }

                public void setHint(String hint) {
                    this.hint = hint;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public void setBtn(String btn) {
                    this.btn = btn;
                }

                public String getParamname() {
                    return paramname;
                }

                public String getParamsubmit() {
                    return paramsubmit;
                }

                public String getParamsubmit_reflection() {
                    return paramsubmit_reflection;
                }

                public String getHint() {
                    return hint;
                }

                public String getValue() {
                    return value;
                }

                public String getBtn() {
                    return btn;
                }
            }
        }

        /**
         * A plain pair of the ques and qlink strings, both null until set.
         */
        @JsonObject
        public static class QuestionsEntity {

            private String ques;
            private String qlink;

            public void setQues(String ques) {
                this.ques = ques;
            }

            public void setQlink(String qlink) {
                this.qlink = qlink;
            }

            public String getQues() {
                return ques;
            }

            public String getQlink() {
                return qlink;
            }
        }

        /**
         * Holds three strings, rtitle, rsummary and rlink, with no defaults or checks.
         */
        @JsonObject
        public static class RegardsEntity {

            private String rtitle;
            private String rsummary;
            private String rlink;

            public String getRtitle() {
                return rtitle;
            }

            public void setRtitle(String rtitle) {
                this.rtitle = rtitle;
            }

            public String getRsummary() {
                return rsummary;
            }

            public void setRsummary(String rsummary) {
                this.rsummary = rsummary;
            }

            public String getRlink() {
                return rlink;
            }

            public void setRlink(String rlink) {
                this.rlink = rlink;
            }
        }
    }
}
