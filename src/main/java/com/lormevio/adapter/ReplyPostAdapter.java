/*
 * Binds the list of replies. Each row shows the latest comment's author photo, name, time and text
 * above a quote of the content that was replied to, which buildOriginText builds from commentType.
 * The quote view is never hidden here, and the photo placeholder is always the user's stored
 * default photo.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.lormevio.data.ReplyPostInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;
import com.lormevio.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Description:回复列表适配器
 */
public class ReplyPostAdapter extends BaseListAdapter<ReplyPostInfo> {

    public ReplyPostAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void bindView(int position, ViewHolder holder, ReplyPostInfo item) {
        if (item.articleLatestCmt != null) {
            SimpleDraweeView userPhoto = (SimpleDraweeView) holder.findView(R.id.user_photo);
            // The placeholder drawable is resolved by the name saved under
            // LOCAL_USER_INFO_DEFAULT_PHOTO_KEY, among this app's drawable resources.
            String drawableName = AppUtils.getUserString(context,
                    "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
            int resId = context.getResources().getIdentifier(drawableName, "drawable", context
                    .getPackageName());
            userPhoto.getHierarchy().setPlaceholderImage(android.support.v4.content.ContextCompat.getDrawable(context, resId));

            userPhoto.setImageURI(Uri.parse(item.articleLatestCmt.commentAuthorThumbnailURL));

            // The nickname is passed as is, without orEmpty, unlike the time and the message.
            holder.setText(R.id.tv_nickname, item.articleLatestCmt.commentAuthorName);
            holder.setText(R.id.tv_time, orEmpty(item.articleLatestCmt.timeAgo));
            EmojiconTextView tv_comment_message = (EmojiconTextView) holder.findView(R.id
                    .tv_comment_message);
            tv_comment_message.setText(orEmpty(item.articleLatestCmt.commentContent));
        } else {
            // Without a latest comment the text fields and photo are cleared, so a reused row
            // shows nothing from its previous item. The placeholder is left as it was.
            SimpleDraweeView userPhoto = (SimpleDraweeView) holder.findView(R.id.user_photo);
            userPhoto.setImageURI((Uri) null);
            holder.setText(R.id.tv_nickname, "");
            holder.setText(R.id.tv_time, "");
            ((EmojiconTextView) holder.findView(R.id.tv_comment_message)).setText("");
        }

        EmojiconTextView tv_origin_message = (EmojiconTextView) holder.findView(R.id
                .tv_origin_message);
        // Only types 0 and 1 change maxLines; type 1 quotes a nested reply and gets three lines.
        if (item.commentType == 0) {
            tv_origin_message.setMaxLines(2);
        } else if (item.commentType == 1) {//楼中楼回复需要3行显示,这里设置maxLines
            tv_origin_message.setMaxLines(3);
        }
        SpannableStringBuilder originText = buildOriginText(item);
        tv_origin_message.setText(originText);
    }

    /**
     * Type 0 puts "原文：" before the content and highlights those three characters. Type 1 puts "@"
     * and the original author on the first line and highlights that part; an author name of 6
     * characters highlights 7. Other types return null.
     */
    private SpannableStringBuilder buildOriginText(ReplyPostInfo item) {
        SpannableStringBuilder ssb = null;
        switch (item.commentType) {
            case 0:
                String result = "原文：" + item.originContent;
                ssb = StringUtils.highlightRange(context, result, 0, "原文：".length(), R.color
                        .gjj_text_second_2, -1);
                break;
            case 1:
                String authorName = "@" + item.originAuthorName;
                result = authorName + "\n" + item.originContent;
                ssb = StringUtils.highlightRange(context, result, 0, authorName.length(), R
                        .color.gjj_text_blue_3, -1);
                break;
        }
        return ssb;
    }


    private String orEmpty(String content) {
        return StringUtils.isBlank(content) ? "" : content;
    }

}
