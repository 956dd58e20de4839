package com.lormevio.data;

/**
 * 论坛首页帖子：articleId 帖子id，作者名称与头像，发帖时间，内容，标签（逗号分隔），评论数
 */
public class ForumListData {
    private String articleId;
    private String authorName;
    private String authorAvatar;
    private String createTime;
    private String content;
    private String tags;
    private int commentCount;

    public String getArticleId() {
        return articleId;
    }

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

    public int getCommentCount() {
        return commentCount;
    }
}
