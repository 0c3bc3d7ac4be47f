/*
 * Plain holder for contact encryption data: a sign string, an expiry time, a function code, a
 * contact type and a secret text. Each field has a getter and setter and no validation.
 * TaskValueModel exposes one of these through getEncryption.
 */
package com.lorvelia.market.model;

public class EncryptionModel {
        private String contactSign;
        /**
         * Stored as a long with no unit fixed by this class, and no expiry check is made here.
         */
        private long expireTime;
        private String functionCode;
        /**
         * Reads as 0 when never set, since it is a primitive int.
         */
        private int contactType;
        private String secretTxt;

        public String getContactSign() {
            return contactSign;
        }

        public void setContactSign(String contactSign) {
            this.contactSign = contactSign;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public String getFunctionCode() {
            return functionCode;
        }

        public void setFunctionCode(String functionCode) {
            this.functionCode = functionCode;
        }

        public int getContactType() {
            return contactType;
        }

        public void setContactType(int contactType) {
            this.contactType = contactType;
        }

        public String getSecretTxt() {
            return secretTxt;
        }

        public void setSecretTxt(String secretTxt) {
            this.secretTxt = secretTxt;
        }
    }
