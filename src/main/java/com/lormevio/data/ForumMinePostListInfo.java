/*
 * Pairs a RecordCount page object with a list of ForumMinePostInfo posts.
 */
package com.lormevio.data;

import java.util.List;

public class ForumMinePostListInfo {
   public RecordCount page;
   public List<ForumMinePostInfo> articles;
}
