/*
 * Holder for a post's author, time, body and tags, exposed through getters only. The list-entry
 * type extends it to add an id and a comment count.
 */
package com.lormevio.data;

/**
 * 帖子详情：作者名称与头像，发帖时间，内容，标签（逗号分隔）
 */
public class ForumArticleData {
    private String authorName;
    private String authorAvatar;
    private String createTime;
    private String content;
    /**
     * Kept as one raw string; callers split it themselves.
     */
    private String tags;

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getTags() {
        return tags;
    }
}
