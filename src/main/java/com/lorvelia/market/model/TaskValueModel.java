/*
 * Read-only view of a task value: a url, text, label, optional encryption data and nested
 * TaskModel details, which let values form a tree of tasks. It has no setters, so its fields are
 * filled by Gson parsing, as TaskModel does.
 */
package com.lorvelia.market.model;

import java.io.Serializable;
import java.util.List;

public class TaskValueModel implements Serializable{
        private String url;
        private String text;
        private String label;
        private EncryptionModel encryption;
        private List<TaskModel> details;


        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }

        public String getLabel() {
            return label;
        }

        public EncryptionModel getEncryption() {
            return encryption;
        }

        public List<TaskModel> getDetails() {
            return details;
        }
    }
