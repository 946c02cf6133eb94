package com.welverex.sns.refoctbean;

/**
 * 图片消息
 */
public class ImageBean {

    public String image_url;
    public String image_width;
    public String image_height;

    public String getImage_width() {
        return image_width;
    }

    public String getImage_height() {
        return image_height;
    }
}
