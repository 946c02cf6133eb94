/*
 * Represents one video in a BaseQuickAdapter multi-type list. SerializedName maps the snake_case
 * keys onto camel-case fields. itemType and select are list state. The setters let code build an
 * item by hand, such as the placeholder row, and Serializable lets an item travel as an Intent
 * extra.
 */
package com.welverex.sns.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 视频 (User.Video/lists), itemType 1 为上传占位
 */
public class MyVideoItemBean implements MultiItemEntity, Serializable {

    private String id;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("video_time")
    private String videoTime;
    @SerializedName("video_status")
    private String videoStatus;
    @SerializedName("check_status")
    private String checkStatus;
    /**
     * Starts at 0 unless it is set or supplied; the adapter reads it through getItemType to choose
     * the row layout.
     */
    private int itemType;
    /**
     * Selection state for the list, false until setSelect changes it.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public int getItemType() {
        return itemType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
