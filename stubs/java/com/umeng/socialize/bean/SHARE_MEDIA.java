// Stand-in for the Umeng share SDK (com.umeng.socialize), not the real one.
package com.umeng.socialize.bean;

/**
 * Share targets, with the name a share board shows for each.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
