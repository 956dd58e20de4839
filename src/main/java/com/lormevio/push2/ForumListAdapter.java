/*
 * Binds each forum post to a recycled item_forum_list row (avatar, author, time, content, tags and
 * comment count) and makes the whole row open that post's detail screen. setData passes the list
 * and the append flag to the base adapter's setItems, and getView reads each post back by
 * position.
 */
package com.lormevio.push2;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.ForumListData;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.ForumDetailActivity;

import java.util.List;

/**
 * 论坛首页帖子列表，点击进入帖子详情
 */
public class ForumListAdapter extends BaseMessageAdapter<ForumListData> {

    public ForumListAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * The append flag is passed through unchanged, so any merging of old and new posts happens in
     * setItems.
     */
    public void setData(List<ForumListData> data, boolean append) {
        setItems(data, append);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers none to recycle. A recycled row still
        // shows an earlier post, so every field below is set on every call.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_forum_list, parent, false);
        }
        SimpleDraweeView photo = ViewHolders.findView(convertView, R.id.user_photo);
        TextView nickname = ViewHolders.findView(convertView, R.id.tv_nickname);
        TextView time = ViewHolders.findView(convertView, R.id.tv_time);
        EmojiconTextView content = ViewHolders.findView(convertView, R.id.tv_comment_message);
        TextView tags = ViewHolders.findView(convertView, R.id.forum_list_tags);
        TextView commentCount = ViewHolders.findView(convertView, R.id.forum_list_comment_count);

        final ForumListData article = getItem(position);
        // The placeholder is set again on each bind. An empty or null avatar passes null rather
        // than a Uri parsed from an empty string, so the default avatar shows.
        photo.getHierarchy().setPlaceholderImage(R.drawable.forum_default_avatar);
        photo.setImageURI(TextUtils.isEmpty(article.getAuthorAvatar())
                ? null : Uri.parse(article.getAuthorAvatar()));
        nickname.setText(article.getAuthorName());
        time.setText(article.getCreateTime());
        content.setText(article.getContent());
        // Both branches set visibility because a recycled row may come from a post whose tags were
        // hidden.
        if (TextUtils.isEmpty(article.getTags())) {
            tags.setVisibility(View.GONE);
        } else {
            tags.setVisibility(View.VISIBLE);
            // Each comma becomes two spaces; for example "a,b" shows as "a  b".
            tags.setText(article.getTags().replace(",", "  "));
        }
        commentCount.setText("评论 " + article.getCommentCount());
        // The listener is replaced on each bind so that it captures the post now at this position,
        // not the post the recycled row first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(ForumDetailActivity.newIntent(getContext(), article.getArticleId()));
            }
        });
        return convertView;
    }
}
