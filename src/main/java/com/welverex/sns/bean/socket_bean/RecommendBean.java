/*
 * Pairs the recommending user with a media payload of a video url and an image url; either may be
 * null, so a caller checks which one is set before showing it.
 */
package com.welverex.sns.bean.socket_bean;

import com.welverex.sns.bean.UserBaseBean;

/**
 * 推荐视频邀请 (recommend.video): 推荐的用户和她的视频 (或图片)
 */
public class RecommendBean {

    private UserBaseBean fromUser;
    private DataBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String video_url;
        private String image_url;

        public String getVideo_url() {
            return video_url;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
