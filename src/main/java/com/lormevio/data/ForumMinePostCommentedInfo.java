/*
 * Public-field record for one notification item, with a nested LastComment holding the latest
 * comment's author, thumbnail, content and time text.
 */
package com.lormevio.data;

public class ForumMinePostCommentedInfo {
    public int commentType;
    public boolean hasRead;
    public String articleId;
    public String articleTitle;
    public String originAuthorName;
    public String originContent;
    public String userAvatarURL;
    public LastComment articleLatestCmt;
    /**
     * An inner, non-static class, so creating one with new needs an enclosing instance.
     */
    public class LastComment{
        public String commentAuthorName;
        public String commentAuthorThumbnailURL;
        public String commentContent;
        public String timeAgo;
    }
}
