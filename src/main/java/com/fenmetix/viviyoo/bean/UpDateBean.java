/*
 * Response shape that pairs an integer status with a string payload.
 */
package com.fenmetix.viviyoo.bean;

public class UpDateBean {
    public Integer status;
    public String data;

}
