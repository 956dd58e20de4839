/*
 * Public-field record of one post: content, author names, latest commenter, time text and client
 * id.
 */
package com.lormevio.data;

public class ForumMinePostInfo {

   public String articleContent;
    public String articleAuthorName;
    public String articleAuthorThumbnailURL20;
    public String articleLatestCmterName;
    public String timeAgo;
    public String clientArticleId;
}
