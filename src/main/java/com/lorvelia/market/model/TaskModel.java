/*
 * Holds one module task whose value arrives as an untyped Object and is turned into typed views on
 * demand. Each conversion serializes value back to JSON with Gson, then keeps the result in a
 * field: a JSON string, a single TaskValueModel for an object, or a list for an array. None of
 * these cached results is ever cleared by this class.
 */
package com.lorvelia.market.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 模块task
 */

public class TaskModel implements Serializable {
    private boolean isNext;
    private boolean isAdded;
    private String type;
    private Object value;
    private String preType;
    private String valueJson;
    private TaskValueModel valueModel;
    private List<TaskValueModel> valueModelList;
    public String getPreType() {
        return preType;
    }

    public void setPreType(String preType) {
        this.preType = preType;
    }

    public boolean isNext() {
        return isNext;
    }

    public void setNext(boolean next) {
        isNext = next;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public String getType() {
        return type;
    }

    /**
     * Serializes value once and reuses the string afterward. If value is null, Gson yields the
     * text "null", which is non-empty and is cached as well.
     */
    public String  getValueData2Json(){
        if (TextUtils.isEmpty(valueJson)) {
            valueJson = new Gson().toJson(value);
        }
        return valueJson;
    }

    /**
     * Returns the cached model first, and gives null when value is null. Otherwise only JSON
     * starting with "{" is parsed. An array value therefore returns null, and because nothing is
     * cached, it is serialized again on every call.
     */
    public TaskValueModel  getTaskValue(){
        if (valueModel != null) {
            return valueModel;
        }
        if (value == null) {
            return valueModel;
        }
        String  valueData = new Gson().toJson(value);
        if (!TextUtils.isEmpty(valueData)) {
            if (valueData.startsWith("{")) {
                valueModel = new Gson().fromJson(valueData, new TypeToken<TaskValueModel>() {}.getType());
            }
        }
        return valueModel;
    }

    /**
     * Mirrors getTaskValue for arrays. Only JSON starting with "[" becomes a list, so a value
     * holding two objects yields a two-element list, while an object value returns null.
     */
    public List<TaskValueModel>  getTaskValueList() {
        if (valueModelList != null) {
            return valueModelList;
        }
        if (value == null) {
            return valueModelList;
        }
        String  valueData = new Gson().toJson(value);
        if (!TextUtils.isEmpty(valueData)) {
            if (valueData.startsWith("[")) {
                valueModelList = new Gson().fromJson(valueData, new TypeToken<List<TaskValueModel>>() {}.getType());
            }
        }
        return valueModelList;
    }
}
