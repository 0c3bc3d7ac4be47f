/*
 * Serializable holder for a visit record: a decId, an int checkType with its text form and a
 * detail string, plus a relate code. Values are set only through plain setters. The decId,
 * checkType and relateCode fields match MeetingConfigModel's by name and type.
 */
package com.lorvelia.market.model;

import java.io.Serializable;

public class TrainDetail implements Serializable{


    private int decId;//亲访id 拜访过的

    private int checkType;//	拜访关系

    private String relateCode;

    /**
     * Text form kept separately from the int. Nothing here keeps the two consistent.
     */
    private String checkTypeStr;




    private String checkTypeDetail;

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

    public String getCheckTypeStr() {
        return checkTypeStr;
    }

    public void setCheckTypeStr(String checkTypeStr) {
        this.checkTypeStr = checkTypeStr;
    }


    public String getCheckTypeDetail() {
        return checkTypeDetail;
    }

    public void setCheckTypeDetail(String checkTypeDetail) {
        this.checkTypeDetail = checkTypeDetail;
    }
}
