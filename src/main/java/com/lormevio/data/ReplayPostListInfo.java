/*
 * Pairs a RecordCount named page with a list of ReplyPostInfo entries.
 */
package com.lormevio.data;

import java.util.List;

public class ReplayPostListInfo {

    public RecordCount page;
    public List<ReplyPostInfo> userHomeComments;
}
