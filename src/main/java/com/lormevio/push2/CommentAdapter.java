/*
 * Shows a post's comments. Each row gets the author's avatar, name, relative time and
 * emoji-capable content, with the quoted-message view hidden. Tapping a row reports that comment
 * and its position to the reply listener, which may be set or replaced at any time because it is
 * read when the click happens.
 */
package com.lormevio.push2;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.ForumCommentListData;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundhuaian.R;

import java.util.List;

/**
 * 帖子详情的评论列表，点击评论即回复该评论
 */
public class CommentAdapter extends BaseMessageAdapter<ForumCommentListData> {

    private CommentReplyListener replyListener;

    public CommentAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setReplyListener(CommentReplyListener listener) {
        this.replyListener = listener;
    }

    public void setComments(List<ForumCommentListData> comments, boolean append) {
        setItems(comments, append);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_forum_message_item, parent, false);
        }
        SimpleDraweeView photo = ViewHolders.findView(convertView, R.id.user_photo);
        TextView nickname = ViewHolders.findView(convertView, R.id.tv_nickname);
        TextView time = ViewHolders.findView(convertView, R.id.tv_time);
        EmojiconTextView content = ViewHolders.findView(convertView, R.id.tv_comment_message);
        // Rows from this layout also carry an origin-message view that this list does not use, so
        // it is hidden on every bind.
        ViewHolders.findView(convertView, R.id.tv_origin_message).setVisibility(View.GONE);

        final ForumCommentListData comment = getItem(position);
        // An empty thumbnail URL sets a null URI, so the placeholder avatar set here is what
        // shows.
        photo.getHierarchy().setPlaceholderImage(R.drawable.forum_default_avatar);
        photo.setImageURI(TextUtils.isEmpty(comment.getCommentAuthorThumbnailURL())
                ? null : Uri.parse(comment.getCommentAuthorThumbnailURL()));
        nickname.setText(comment.getCommentAuthorName());
        time.setText(comment.getTimeAgo());
        content.setText(comment.getCommentContent());
        // A new listener per bind captures this row's comment and position, so a recycled row
        // never reports a previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyClick(comment, position);
                }
            }
        });
        return convertView;
    }

    public interface CommentReplyListener {
        void onReplyClick(ForumCommentListData comment, int position);
    }
}
