/*
 * Describes an order to pay: its id, its numeric type, its price and a callback URL.
 */
package com.fenmetix.viviyoo.bean;

public class PayInfo {
    public String order_id;
    //1烟花,2自驾,3门票,4商城,5团队
    public Integer order_type;
    //商品价格
    public String price;
    public String callbackUrl;
}
