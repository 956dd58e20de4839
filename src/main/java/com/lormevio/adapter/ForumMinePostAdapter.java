/*
 * Binds the user's own forum posts. Each row shows the author photo over a placeholder drawable
 * named in the user's stored settings, along with the author name, relative time and post content.
 * The original-message view in the shared row layout is always hidden.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;

import com.lormevio.data.ForumMinePostInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;
import com.lormevio.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Description:发布的帖子列表适配器
 */
public class ForumMinePostAdapter extends BaseListAdapter<ForumMinePostInfo> {

    public ForumMinePostAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void bindView(int position, ViewHolder holder, ForumMinePostInfo item) {
        SimpleDraweeView user_photo = (SimpleDraweeView) holder.findView(R.id.user_photo);
        String drawableName = AppUtils.getUserString(context,
                "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
        // The placeholder is looked up by the name stored under LOCAL_USER_INFO_DEFAULT_PHOTO_KEY,
        // resolved as a drawable resource in this app's package.
        int resId = context.getResources().getIdentifier(drawableName, "drawable", context
                .getPackageName());
        user_photo.getHierarchy().setPlaceholderImage(android.support.v4.content.ContextCompat.getDrawable(context,resId));

        user_photo.setImageURI(Uri.parse(item.articleAuthorThumbnailURL20));

        holder.setText(R.id.tv_nickname, orEmpty(item.articleAuthorName));
        holder.setText(R.id.tv_time,orEmpty(item.timeAgo));
        EmojiconTextView tv_comment_message = (EmojiconTextView) holder.findView(R.id.tv_comment_message);
        tv_comment_message.setText(orEmpty(item.articleContent));
        holder.setVisible(R.id.tv_origin_message, false);
    }

    private String orEmpty(String content) {
        // Blank text is shown as an empty string instead of the raw value.
        return StringUtils.isBlank(content) ? "" : content;
    }
}
