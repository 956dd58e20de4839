/*
 * Adds an article id and a comment count to the post fields it inherits.
 */
package com.lormevio.data;

/**
 * 论坛首页帖子：帖子内容（同详情页）加帖子id和评论数
 */
public class ForumListData extends ForumArticleData {
    private String articleId;
    private int commentCount;

    public String getArticleId() {
        return articleId;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
