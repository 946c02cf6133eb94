/*
 * Models one customer-service chat message for a multi-type list. It has a sender, a receiver and
 * a payload whose info may carry an image, a title, a description and numbered items. getItemType
 * returns whatever setItemType stored, and the base multi-item adapter picks the row layout from
 * that value.
 */
package com.welverex.sns.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 客服消息, itemType 由聊天页设置
 */
public class CustomeChatBean implements MultiItemEntity {

    private UserBaseBean fromUser;
    private UserBaseBean toUser;
    private MessageInfo data;
    /**
     * Gson fills this only if the payload has an itemType key. Otherwise it stays 0 until
     * setItemType is called, so it must be set before the list binds the message.
     */
    private int itemType;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public UserBaseBean getToUser() {
        return toUser;
    }

    public MessageInfo getData() {
        return data;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public static class MessageInfo {

        private String create_at;
        private String msg;
        private InfoBean info;

        public String getCreate_at() {
            return create_at;
        }

        public String getMsg() {
            return msg;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {

            private String image_url;
            private String title;
            private String desc;
            /**
             * Stays null when the payload has no lists key, since Gson leaves absent fields unset.
             */
            private List<ListItemBean> lists;

            public String getImage_url() {
                return image_url;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public List<ListItemBean> getLists() {
                return lists;
            }

            public static class ListItemBean {

                private String num;
                private String title;

                public String getNum() {
                    return num;
                }

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}
