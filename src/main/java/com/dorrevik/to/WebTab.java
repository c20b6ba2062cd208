package com.dorrevik.to;

/**
 * 网页标签
 */
public class WebTab {
    /** 标签标题 */
    public String title;
    /** 标签地址 */
    public String url;
}
