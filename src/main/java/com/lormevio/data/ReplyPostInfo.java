package com.lormevio.data;

public class ReplyPostInfo {

    public String commentArticleTitle;
    public String articleId;                //文章id
    public String originContent;            //原片内容（我评论的）
    public String originAuthorName;         //对我评论的原片用户名称
    public Comment articleLatestCmt;

    public int commentType;                 //评论展示方式 1、正常 2、 评论 3、回复评论 4、楼中楼回复评论 5、回复楼中楼回复评论

    /**
     * Non-static inner class, so each Comment holds a hidden reference to a ReplyPostInfo and
     * cannot be built without one.
     */
    public class Comment {
        public String timeAgo;                              //时间
        public String commentAuthorName;                    //名称
        public String commentContent;                       //评论内容
        public String commentAuthorThumbnailURL;            //论坛头像URL
    }
}
