/*
 * Describes one form configuration together with the data written locally for it. The class is
 * Serializable, with Serializable nested task, company, day-process and params classes, so the
 * whole tree can be passed as one object. The add methods create their lists lazily, so list
 * getters and fields may be null until something is added. getRequestCacheId joins the server
 * config id and the local id into a string key. Upload state is kept in plain public flags that
 * callers set themselves.
 */
package com.lorvelia.market.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 一张表单为一个模块,分区名称原址taskName
 * 表单配置的model
 */
public class MeetingConfigModel implements Serializable {
    /*与后台约定，传此id，获取表单*/
    public int configId;
    //本地用id用于唯一区分已写数据和新写数据
    public int  id;
    /**
     * Partition or module name shown for this form, held as a public field.
     */
    public String  taskName;
    //首席设计师的时间轴配置
    public DayModules  dayModules;
    //写总结的本地化逻辑
    private int decId;
    private int  checkType;
    /**
     * Created on first addCheckTaskList call, or replaced whole by the setter.
     */
    private List<CheckTaskList>  dosNewInfoCheckTaskList;
    private ParamsInfo paramsInfo;
    private String relateCode;
    private String summary;
    public List<DesignerModel> selectDesigner;
    /**
     * 暂存请求成功后服务端的返回标志id，可判断会议是否开始，用于二次编辑、预览界面等
     * */
    public String meetingRecordId = "";
    //是否等待上传
    public boolean  waitingForCommit =  false;
    /**
     * Nothing in this class changes this flag or waitingForCommit, so callers own both
     * transitions.
     */
    public boolean isUploadingRecord =  false;//是否正在上传

    /**
     * One check task entry. Its contentList stays null until addContent is first called.
     */
    public static class  CheckTaskList  implements Serializable {
        public int  taskType ;
        public int recordLength;

        /**
         * Creates the list on first use, so callers can add without a null check. Entries keep
         * call order, and duplicates are kept.
         */
        public void  addContent(String  content){
            if (contentList == null) {
                contentList = new ArrayList<>();
            }
            contentList.add(content);
        }
        public List<String>  contentList;
        public String  contentExt;
    }

    /**
     * Lazily creates customerList and appends a new CompanyInfo. The CompanyInfo constructor takes
     * the name first, so the arguments are reordered here.
     */
    public void addCompanyList(int id,int merchantType,String customerName){
        if (customerList == null) {
            customerList = new ArrayList<>();
        }
        customerList.add(new CompanyInfo(customerName,id,merchantType));
    }

    public List<CompanyInfo>  customerList;

    public static class  CompanyInfo implements Serializable{

        public CompanyInfo(String customerName, int id, int merchantType) {
            this.customerName = customerName;
            this.id = id;
            this.merchantType = merchantType;
        }


        public String customerName;
        public int  id;
        public int merchantType;
    }

    /**
     * Builds the key by string concatenation. configId 12 with id 3 gives "123", while id 0 adds
     * nothing and gives just "12", so a model with no local id is keyed by its config id alone.
     */
    public static String getRequestCacheId(int configId,int  id){
        return configId + (id !=  0 ? ""  +  id  :  "");
    }
    /**
     * Instance form that passes this model's own configId and id to the static builder.
     */
    public String getRequestCacheId(){
         return getRequestCacheId(configId,id);
    }


    public List<DayProcessRelateVO>  dayProcessRelateVOList;

    /**
     * One module of a day process. All fields are public and read as 0, null or false until
     * filled.
     */
    public static class  DayProcessRelateVO implements Serializable{
        /*模块名称、taskName*/
        public String  taskName;
        /*taskCode*/
        public String  taskCode;
        /*录音截取时间*/
        public int  recorderTime;

        public int  ifCheckContent;
        public List<String>  contentList;
        /**
         * Unlike reading contentList directly, this never returns null. It installs an empty list
         * on the first call, and that list then stays on the object.
         */
        public List<String> getUnNullContentList(){
            if(contentList == null) {
                contentList = new ArrayList<>();
            }
            return contentList;
        }
        public int maxLimit;
        public int taskSubType;
        public int fieldRequired;
        public String fieldRequiredTip;
        public boolean  isFieldRequired;
        /**
         * Returns only the boolean flag. The int fieldRequired is not consulted.
         */
        public boolean isFieldRequired(){
            return isFieldRequired;
        }
        public void setIsFieldRequired(boolean required){
              isFieldRequired = required;
        }
        /*任务要求*/
        public String  showTip;
        /*图片内容*/
        public LinkedList<PicutureModel>  pictureList;
        //选填内容
        public String  writeRequired;
        /*标题*/
        public String  titleTip;

        public int ifShowSupportChoice;
        /**
         * Boxed so it can be null and a missing value can be told apart from 0. Unboxing it while
         * null throws NullPointerException.
         */
        public Integer ifNeedSupport;

        public long salonTime;

        public int configId;
    }

    public ParamsInfo getParamsInfo() {
        return paramsInfo;
    }

    public void setParamsInfo(ParamsInfo paramsInfo) {
        this.paramsInfo = paramsInfo;
    }

    /**
     * Groups a date period and date type with a module name. No defaults are applied, so unset
     * values read as 0 and null.
     */
    public static class ParamsInfo implements Serializable{

        public long getDatePeriod() {
            return datePeriod;
        }

        public void setDatePeriod(long datePeriod) {
            this.datePeriod = datePeriod;
        }

        public int getDateType() {
            return dateType;
        }

        public void setDateType(int dateType) {
            this.dateType = dateType;
        }

        public String getModuleName() {
            return moduleName;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        private long datePeriod ;
        private int dateType;
        private String moduleName;
    }

    public int getDecId() {
        return decId;
    }

    public void setDecId(int decId) {
        this.decId = decId;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public String getRelateCode() {
        return relateCode;
    }

    public void setRelateCode(String relateCode) {
        this.relateCode = relateCode;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Uses the same lazy list creation as the other add methods.
     */
    public void addCheckTaskList(CheckTaskList checkTaskList){
        if (dosNewInfoCheckTaskList == null) {
            dosNewInfoCheckTaskList = new ArrayList<>();
        }
        dosNewInfoCheckTaskList.add(checkTaskList);
    }

    /**
     * Returns null if nothing was added and no list was set.
     */
    public List<CheckTaskList> getDosNewInfoCheckTaskList() {
        return dosNewInfoCheckTaskList;
    }

    public void setDosNewInfoCheckTaskList(List<CheckTaskList> dosNewInfoCheckTaskList) {
        this.dosNewInfoCheckTaskList = dosNewInfoCheckTaskList;
    }

    public String taskRequire;

}
