/*
 * Holds a wall post's title, message, link and picture URL, all fixed when the post is built, plus
 * a post id that is null until setPostId is called. toString shows only the title, message and
 * link.
 */
package com.my.mcsocial;

/** A wall post; the network gives it an id once posted. */
public class MCSPost {
    private final String mTitle;
    private final String mMessage;
    private final String mLink;
    private final String mPictureUrl;
    /**
     * The one field that can change after construction.
     */
    private String mPostId;

    public MCSPost(String title, String message, String link, String pictureUrl) {
        mTitle = title;
        mMessage = message;
        mLink = link;
        mPictureUrl = pictureUrl;
    }

    public String title() { return mTitle; }
    public String message() { return mMessage; }
    public String link() { return mLink; }
    public String pictureUrl() { return mPictureUrl; }
    public String postId() { return mPostId; }
    public void setPostId(String postId) { mPostId = postId; }

    @Override
    public String toString() {
        return "MCSPost{" + mTitle + ", " + mMessage + ", " + mLink + "}";
    }
}
