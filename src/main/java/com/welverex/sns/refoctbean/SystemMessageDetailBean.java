/*
 * Carries one system message as Strings: its content, a uri with its display text, a nested pair
 * of user ids, the creation time, rich text and a request id.
 */
package com.welverex.sns.refoctbean;

public class SystemMessageDetailBean {

    /**
     * The fields are public, so direct assignment and the setters write the same storage; neither
     * path validates.
     */
    public String _request_id;

    public String id;
    public String content;
    public String uri_text;
    public String uri;
    public UriDataBean uri_data;
    public String create_at;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUri_text() {
        return uri_text;
    }

    public void setUri_text(String uri_text) {
        this.uri_text = uri_text;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public UriDataBean getUri_data() {
        return uri_data;
    }

    public void setUri_data(UriDataBean uri_data) {
        this.uri_data = uri_data;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String get_request_id() {
        return _request_id;
    }

    public void set_request_id(String _request_id) {
        this._request_id = _request_id;
    }
    /**
     * Only two public id strings with no accessors; uri_data stays null when not set.
     */
    public static class UriDataBean {
        public String from_uid;
        public String to_uid;
    }

    /**
     * Declared after the nested class, but an ordinary instance field like the others.
     */
    public String rich_text;

    public String getRich_text() {
        return rich_text;
    }

    public void setRich_text(String rich_text) {
        this.rich_text = rich_text;
    }
}
