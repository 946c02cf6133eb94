package com.umeng.socialize.media;

/**
 * Stand-in for UMeng's shared web page: only its link is kept, nothing is sent.
 */
public class UMWeb {

    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
