/*
 * Pairs a list of reply notifications with a RecordCount page object.
 */
package com.lormevio.data;

import java.util.List;

public class ForumMinePostCommentListInfo {
    /**
     * 被回复的通知列表
     */
    public List<ForumMinePostCommentedInfo> notifications;
    public RecordCount page;
}
