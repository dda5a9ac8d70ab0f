/*
 * Response shape for a payment order: a status, a message and a data block of string parameters,
 * including app id, prepay id, nonce, timestamp and sign.
 */
package com.fenmetix.viviyoo.bean;

public class PayWxResult {


    public Integer status;
    public String msg;
    public Data data;

    public class Data {

        public String appid;
        public String noncestr;
        public String prepayid;
        public String timestamp;
        public String PACKAGE;
        public String sign;
        public String partnerid;
        public String res;

    }
}
