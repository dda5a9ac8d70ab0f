/*
 * Response shape that pairs an integer status with a single string payload.
 */
package com.fenmetix.viviyoo.bean;

public class HotCity {

    public Integer status;
    public String data;

}
