package com.lormevio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * 应用后台替身的论坛接口：按城市的帖子列表、帖子与评论、评论与回复、标签、发帖、我的帖子、我的回复、
 * 我的帖子收到的评论（消息）及其未读数。帖子与评论存在 seed.json 的 forumArticles（评论在帖子的 comments 里，
 * 回复带 originalCommentId，被评论者读过后 hasRead 为 true），标签在 forumTags。
 */
final class ForumRoutes {

    /**
     * 给别人的帖子评论的用户
     */
    private static final String OTHER = "13700137000";

    private final StandInServer server;
    private final JsonObject data;
    private final LongSupplier clock;

    ForumRoutes(StandInServer server, JsonObject data, LongSupplier clock) {
        this.server = server;
        this.data = data;
        this.clock = clock;
    }

    /**
     * 按路径分发，不是论坛的接口为 null
     */
    JsonObject route(String path, Map<String, String> params) {
        switch (path) {
            case "/forum/list.go":
                return list(params);
            case "/forum/detail.go":
                return detail(params);
            case "/forum/tags.go":
                JsonObject tags = new JsonObject();
                tags.add("tags", data.get("forumTags").deepCopy());
                return StandInServer.reply(1, "成功", tags);
            default:
                break;
        }
        if (!path.startsWith("/forum/")) {
            return null;
        }
        JsonObject user = server.sessionUser(params);
        if (user == null) {
            return server.notLoggedIn(params);
        }
        switch (path) {
            case "/forum/comment.go":
                return comment(user, params);
            case "/forum/post.go":
                return post(user, params);
            case "/forum/minePosts.go":
                return minePosts(user, params);
            case "/forum/mineReply.go":
                return mineReplies(user, params);
            case "/forum/notifications.go":
                return notifications(user, params);
            default:
                return null;
        }
    }

    /**
     * 未读的：别人对该用户的帖子的评论，和对其评论的回复
     */
    int unread(JsonObject user) {
        int count = 0;
        for (JsonObject[] pair : notificationsOf(user)) {
            count += pair[1].get("hasRead").getAsBoolean() ? 0 : 1;
        }
        return count;
    }

    /**
     * 给该用户的第一篇帖子加一条别人的、未读的评论
     */
    void commentOn(JsonObject user) {
        for (JsonElement element : data.getAsJsonArray("forumArticles")) {
            JsonObject article = element.getAsJsonObject();
            if (article.get("authorMobile").equals(user.get("mobile"))) {
                newComment(article, user.get("mobile").getAsString().equals(OTHER) ? "13600136000" : OTHER,
                        "楼主说得对，我也是这样办下来的。", null);
                return;
            }
        }
    }

    /**
     * 当前城市（addressCode）的帖子，新的在前
     */
    private JsonObject list(Map<String, String> params) {
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("forumArticles")) {
            if (element.getAsJsonObject().get("city").getAsString().equals(params.get("addressCode"))) {
                articles.add(0, element.getAsJsonObject());
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject article : StandInServer.page(articles, params)) {
            JsonObject row = header(article);
            row.add("articleId", article.get("articleId"));
            row.addProperty("commentCount", article.getAsJsonArray("comments").size());
            page.add(row);
        }
        JsonObject results = new JsonObject();
        results.add("articles", page);
        results.add("page", StandInServer.pageInfo(articles.size(), params));
        return StandInServer.reply(1, "成功", results);
    }

    private JsonObject detail(Map<String, String> params) {
        JsonObject article = article(params.get("articleId"));
        if (article == null) {
            return StandInServer.reply(-1, "帖子不存在或已删除", new JsonObject());
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement element : article.getAsJsonArray("comments")) {
            comments.add(element.getAsJsonObject());
        }
        JsonArray page = new JsonArray();
        for (JsonObject comment : StandInServer.page(comments, params)) {
            JsonObject row = new JsonObject();
            row.add("commentId", comment.get("commentId"));
            row.addProperty("commentAuthorName", name(comment));
            row.addProperty("commentAuthorThumbnailURL", "");
            JsonObject original = original(article, comment);
            row.addProperty("commentContent", (original == null ? "" : "回复" + name(original)
                    + "：") + comment.get("content").getAsString());
            row.addProperty("timeAgo", timeAgo(comment));
            page.add(row);
        }
        JsonObject results = new JsonObject();
        results.add("article", header(article));
        results.add("comments", page);
        results.add("page", StandInServer.pageInfo(comments.size(), params));
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 评论帖子，或回复其中的一条评论（originalCommentId）
     */
    private JsonObject comment(JsonObject user, Map<String, String> params) {
        JsonObject article = article(params.get("articleId"));
        if (article == null) {
            return StandInServer.reply(-1, "帖子不存在或已删除", new JsonObject());
        }
        String content = params.getOrDefault("commentContent", "");
        if (content.length() < 10 || content.length() > 300) {
            return StandInServer.reply(-1, "评论内容为10-300个字", new JsonObject());
        }
        String original = params.get("originalCommentId");
        if (original != null && !original.isEmpty() && comment(article, original) == null) {
            return StandInServer.reply(-1, "要回复的评论不存在", new JsonObject());
        }
        newComment(article, user.get("mobile").getAsString(), content,
                original == null || original.isEmpty() ? null : original);
        return StandInServer.reply(1, "评论成功", new JsonObject());
    }

    /**
     * 发帖：tags 的第一项是城市名，其余为标签（1 到 3 个）；帖子属于当前城市
     */
    private JsonObject post(JsonObject user, Map<String, String> params) {
        String[] tags = params.getOrDefault("tags", "").split(",");
        String content = params.getOrDefault("content", "");
        if (tags.length < 2 || tags.length > 4) {
            return StandInServer.reply(-1, "请选择1-3个标签", new JsonObject());
        }
        if (content.length() < 15 || content.length() > 300) {
            return StandInServer.reply(-1, "帖子内容为15-300个字", new JsonObject());
        }
        JsonArray articles = data.getAsJsonArray("forumArticles");
        JsonObject article = new JsonObject();
        article.addProperty("articleId", String.valueOf(1000 + articles.size() + 1));
        article.addProperty("city", params.getOrDefault("addressCode", ""));
        article.add("authorMobile", user.get("mobile"));
        article.addProperty("time", clock.getAsLong());
        article.addProperty("content", content);
        article.addProperty("tags", params.get("tags"));
        article.add("comments", new JsonArray());
        articles.add(article);
        JsonArray known = data.getAsJsonArray("forumTags");
        for (int i = 1; i < tags.length; i++) {
            JsonElement tag = new com.google.gson.JsonPrimitive(tags[i]);
            if (!known.contains(tag)) {
                known.add(tag);
            }
        }
        JsonObject results = new JsonObject();
        results.add("articleId", article.get("articleId"));
        return StandInServer.reply(1, "发帖成功", results);
    }

    private JsonObject minePosts(JsonObject user, Map<String, String> params) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("forumArticles")) {
            if (element.getAsJsonObject().get("authorMobile").equals(user.get("mobile"))) {
                own.add(0, element.getAsJsonObject());
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject article : StandInServer.page(own, params)) {
            JsonObject row = new JsonObject();
            row.add("clientArticleId", article.get("articleId"));
            row.add("articleContent", article.get("content"));
            row.addProperty("articleAuthorName", name(article));
            row.addProperty("articleAuthorThumbnailURL20", "");
            row.addProperty("timeAgo", timeAgo(article));
            JsonArray comments = article.getAsJsonArray("comments");
            row.addProperty("articleLatestCmterName", comments.size() == 0 ? ""
                    : name(comments.get(comments.size() - 1).getAsJsonObject()));
            page.add(row);
        }
        JsonObject results = new JsonObject();
        results.add("articles", page);
        results.add("page", StandInServer.pageInfo(own.size(), params));
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 该用户的评论：对帖子的（commentType 0）与对评论的回复（1）
     */
    private JsonObject mineReplies(JsonObject user, Map<String, String> params) {
        List<JsonObject[]> own = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("forumArticles")) {
            JsonObject article = element.getAsJsonObject();
            for (JsonElement comment : article.getAsJsonArray("comments")) {
                if (comment.getAsJsonObject().get("authorMobile").equals(user.get("mobile"))) {
                    own.add(0, new JsonObject[]{article, comment.getAsJsonObject()});
                }
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject[] pair : StandInServer.page(own, params)) {
            JsonObject row = origin(pair[0], pair[1]);
            row.add("articleLatestCmt", latest(pair[1]));
            page.add(row);
        }
        JsonObject results = new JsonObject();
        results.add("userHomeComments", page);
        results.add("page", StandInServer.pageInfo(own.size(), params));
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 别人对该用户的帖子的评论与对其评论的回复；第一页读过即为已读
     */
    private JsonObject notifications(JsonObject user, Map<String, String> params) {
        List<JsonObject[]> received = notificationsOf(user);
        JsonArray page = new JsonArray();
        for (JsonObject[] pair : StandInServer.page(received, params)) {
            JsonObject row = origin(pair[0], pair[1]);
            row.add("hasRead", pair[1].get("hasRead"));
            row.add("articleTitle", row.get("commentArticleTitle"));
            row.addProperty("userAvatarURL", "");
            row.add("articleLatestCmt", latest(pair[1]));
            page.add(row);
            pair[1].addProperty("hasRead", true);
        }
        JsonObject results = new JsonObject();
        results.add("notifications", page);
        results.add("page", StandInServer.pageInfo(received.size(), params));
        return StandInServer.reply(1, "成功", results);
    }

    private List<JsonObject[]> notificationsOf(JsonObject user) {
        List<JsonObject[]> received = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("forumArticles")) {
            JsonObject article = element.getAsJsonObject();
            for (JsonElement element2 : article.getAsJsonArray("comments")) {
                JsonObject comment = element2.getAsJsonObject();
                JsonObject original = original(article, comment);
                JsonElement addressee = original == null ? article.get("authorMobile") : original.get("authorMobile");
                if (addressee.equals(user.get("mobile")) && !comment.get("authorMobile").equals(user.get("mobile"))) {
                    received.add(0, new JsonObject[]{article, comment});
                }
            }
        }
        received.sort((a, b) -> Long.compare(b[1].get("time").getAsLong(), a[1].get("time").getAsLong()));
        return received;
    }

    /**
     * 一条评论所评的原文：帖子（0），或被回复的评论（1）
     */
    private JsonObject origin(JsonObject article, JsonObject comment) {
        JsonObject original = original(article, comment);
        JsonObject row = new JsonObject();
        row.add("articleId", article.get("articleId"));
        String content = article.get("content").getAsString();
        row.addProperty("commentArticleTitle", content.length() > 20 ? content.substring(0, 20) : content);
        row.addProperty("commentType", original == null ? 0 : 1);
        row.add("originContent", original == null ? article.get("content") : original.get("content"));
        row.addProperty("originAuthorName", name(original == null ? article : original));
        return row;
    }

    private JsonObject latest(JsonObject comment) {
        JsonObject latest = new JsonObject();
        latest.addProperty("timeAgo", timeAgo(comment));
        latest.addProperty("commentAuthorName", name(comment));
        latest.add("commentContent", comment.get("content"));
        latest.addProperty("commentAuthorThumbnailURL", "");
        return latest;
    }

    private JsonObject newComment(JsonObject article, String mobile, String content, String original) {
        JsonObject comment = new JsonObject();
        int count = 0;
        for (JsonElement element : data.getAsJsonArray("forumArticles")) {
            count += element.getAsJsonObject().getAsJsonArray("comments").size();
        }
        comment.addProperty("commentId", "C" + (5000 + count + 1));
        comment.addProperty("authorMobile", mobile);
        comment.addProperty("content", content);
        comment.addProperty("time", clock.getAsLong());
        comment.addProperty("hasRead", false);
        if (original != null) {
            comment.addProperty("originalCommentId", original);
        }
        article.getAsJsonArray("comments").add(comment);
        return comment;
    }

    private JsonObject header(JsonObject article) {
        JsonObject header = new JsonObject();
        header.addProperty("authorName", name(article));
        header.addProperty("authorAvatar", "");
        header.addProperty("createTime", timeAgo(article));
        header.add("content", article.get("content"));
        header.add("tags", article.get("tags"));
        return header;
    }

    /**
     * 作者现在的昵称
     */
    private String name(JsonObject item) {
        JsonObject author = server.userByMobile(item.get("authorMobile").getAsString());
        return author == null ? "" : author.get("ugcCnickId").getAsString();
    }

    /**
     * 多久以前：刚刚、N分钟前、N小时前、N天前
     */
    private String timeAgo(JsonObject item) {
        long minutes = Math.max(0, (clock.getAsLong() - item.get("time").getAsLong()) / 60000);
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    private JsonObject article(String articleId) {
        for (JsonElement element : data.getAsJsonArray("forumArticles")) {
            if (element.getAsJsonObject().get("articleId").getAsString().equals(articleId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * 一条回复所回复的评论，不是回复为 null
     */
    private static JsonObject original(JsonObject article, JsonObject comment) {
        return comment.has("originalCommentId")
                ? comment(article, comment.get("originalCommentId").getAsString()) : null;
    }

    private static JsonObject comment(JsonObject article, String commentId) {
        for (JsonElement element : article.getAsJsonArray("comments")) {
            if (element.getAsJsonObject().get("commentId").getAsString().equals(commentId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
