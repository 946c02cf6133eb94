/*
 * Describes one album photo by id, image address and status string; it is Serializable, so an
 * instance can be written into an Intent or a Bundle.
 */
package com.welverex.sns.bean;

import java.io.Serializable;

/**
 * 相册照片 (User.Album/lists), album_status "1" 可查看
 */
public class MyPhotoItemBean implements Serializable {

    private String id;
    private String image_url;
    private String album_status;

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAlbum_status() {
        return album_status;
    }
}
