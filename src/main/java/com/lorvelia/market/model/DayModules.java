/*
 * Describes one day module as a name, a task requirement text and rows of items. Each item holds a
 * list of TaskModel columns, and the classes are Serializable so the nested tree can be passed as
 * a whole.
 */
package com.lorvelia.market.model;

import java.io.Serializable;
import java.util.List;

public class DayModules implements Serializable{

    private String moduleName;
    private String taskRequire;
    private List<ItemsBean> items;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getTaskRequire() {
        return taskRequire;
    }

    public void setTaskRequire(String taskRequire) {
        this.taskRequire = taskRequire;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One row of the module, whose cols list gives its TaskModel entries in order. It must be
     * Serializable too, or serializing a DayModules that has items would throw
     * NotSerializableException.
     */
    public static class ItemsBean implements Serializable{
        private List<TaskModel> cols;

        public List<TaskModel> getCols() {
            return cols;
        }

        public void setCols(List<TaskModel> cols) {
            this.cols = cols;
        }
    }
}
