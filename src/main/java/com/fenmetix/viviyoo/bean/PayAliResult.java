/*
 * Response shape for a payment order: a status and a message, plus a data block whose string
 * fields carry the payment parameters, such as the trade number, total fee, sign and sign type.
 */
package com.fenmetix.viviyoo.bean;

public class PayAliResult {


    public Integer status;
    public String msg;
    public Data data;

    public class Data {

        public String notify_url;
        public String _input_charset;
        public String payment_type;
        public String out_trade_no;
        public String subject;
        public String sign;
        public String body;
        public String sign_type;
        public String total_fee;
        public String seller_id;
        public String res;
        public String partner;
        public String service;
    }
}
