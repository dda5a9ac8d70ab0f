/*
 * Holds share content: a title, text, a link URL, an image and a separate TLtitle.
 */
package com.fenmetix.viviyoo.bean;

public class ShareResult {

    public String title;
    public String content;
    public String url;
    public String img;
    public String TLtitle;

}
