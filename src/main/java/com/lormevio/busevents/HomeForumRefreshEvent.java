package com.lormevio.busevents;

/**
 * 论坛首页需要刷新（如发帖成功后）
 */
public class HomeForumRefreshEvent {
}
