/*
 * Holder for one comment: its id, the commenter's name and thumbnail address, the text, and a
 * relative-time string, with getters only.
 */
package com.lormevio.data;

/**
 * 帖子评论：commentId 评论id，评论人名称与头像，评论内容，时间
 */
public class ForumCommentListData {
    private String commentId;
    private String commentAuthorName;
    private String commentAuthorThumbnailURL;
    private String commentContent;
    /**
     * Kept as display text; nothing here computes it from a timestamp.
     */
    private String timeAgo;

    public String getCommentId() {
        return commentId;
    }

    public String getCommentAuthorName() {
        return commentAuthorName;
    }

    public String getCommentAuthorThumbnailURL() {
        return commentAuthorThumbnailURL;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getTimeAgo() {
        return timeAgo;
    }
}
