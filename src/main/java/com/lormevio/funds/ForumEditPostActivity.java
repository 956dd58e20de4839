/*
 * Lets a signed-in user write a forum post of 15 to 300 characters, pick up to three tags and
 * submit it. onCreate binds the views, builds the tag panel with a trailing "+新建" tag, sets up the
 * emoji popup and then asks the server for existing tags. Checking a tag goes through
 * updateCheckedTag, which keeps checkedTags in step with the views. On send, isPostValid gates
 * submitPost. submitPost joins the city name with the checked tags, posts the trimmed text and, on
 * success, opens the new article and schedules a home refresh event.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.HomeForumRefreshEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.emoji.Emojicon;
import com.lormevio.emoji.EmojiGridPage;
import com.lormevio.emoji.EmojiconsPopup;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.infra.MaxLengthFilter;
import com.lormevio.infra.SimpleTextWatcher;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.customview.HorizontalTagView;
import com.lormevio.ui.customview.TagTextView;
import com.lormevio.ui.dialog.SimpleDialog;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;
import com.lormevio.util.AppUtils;
import com.tencent.open.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumEditPostActivity extends BaseActivity {

    private final int minContentLength = 15;  //最少输入十五个字
    private final int maxContentLength = 300; //最多支持300字
    private final int maxCheckedTags = 3; //最多支持三个要选中的tag
    private final int maxNewTags = 3;     //最多支持三个新添的tag
    private final String newTagLabel = "+新建";

    private ImageView closeButton;
    private ImageView smileButton;
    private ImageView postButton;

    private EditText postInput;       //输入框
    private EmojiconsPopup emojiPanel; //表情面板
    private HorizontalTagView tagPanel; //选择标签面板

    /**
     * Bound to the main looper, not to this activity, so runnables posted here still run after
     * finish().
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    private SimpleDialog tagDialog;         //新建标签时的对话框
    /**
     * Counts tags created through the dialog. It only ever increases, so deleting or unchecking a
     * created tag does not free a slot.
     */
    private int newTagCount;                //新添加的标签数
    /**
     * Keyed by tag text. Only tags whose listener calls updateCheckedTag land here, so the "+新建"
     * view never does.
     */
    private Map<String, TagTextView> checkedTags; //要选中的标签map

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_edit_post);
        // Must run first: it assigns postButton, tagPanel and postInput, which initTagPanel,
        // initEmojiPanel and setClickListenersByView use right after.
        initSwipeBack();
        initTagPanel();
        initEmojiPanel();
        setClickListenersByView(new View[]{closeButton, smileButton, postButton});
        loadTagsFromServer();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                // Length is measured after trimming, so input that is only whitespace closes
                // without asking.
                if (getContentLength() <= 0) {
                    finish();
                } else {
                    confirmExit();
                }
                break;
            case R.id.iv_smile_emoji:
                toggleEmojiPanel();
                break;
            case R.id.iv_post:
                if (isPostValid()) {
                    submitPost();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (getContentLength() > 0) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    private void initSwipeBack() {
        // On overflow the listener toasts with the limit, 300 here. How much text is kept is up to
        // MaxLengthFilter.
        MaxLengthFilter filter = new MaxLengthFilter(maxContentLength);
        filter.setOnOverflowListener(new MaxLengthFilter.OnOverflowListener() {
            @Override
            public void onOverflow(CharSequence text, int limitLength) {
                showToast(getString(R.string.max_post_content_toast, limitLength));
            }
        });

        postInput = (EditText) findViewById(R.id.et_post_input);
        postInput.setFilters(new InputFilter[]{filter});
        // postButton is assigned further down in this method. That works because the watcher fires
        // only on later edits.
        postInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only swaps the icon between enabled and disabled. The button stays clickable,
                // and isPostValid repeats the length check on send.
                postButton.setImageResource(getContentLength() >= minContentLength ? R.drawable.gjj_forum_send_btn : R.drawable.gjj_forum_send_btn_disabled);
            }
        });

        TextView tagHint = (TextView) findViewById(R.id.tv_tag_hint);
        tagHint.setText(Html.fromHtml(getString(R.string.mul_tag_hint)));

        closeButton = (ImageView) findViewById(R.id.iv_close);
        smileButton = (ImageView) findViewById(R.id.iv_smile_emoji);
        postButton = (ImageView) findViewById(R.id.iv_post);
        tagPanel = (HorizontalTagView) findViewById(R.id.view_tag_panel);
    }

    private void initTagPanel() {
        // The 3 is only an initial capacity. updateCheckedTag can briefly put a fourth entry
        // before it reacts to the overflow.
        checkedTags = new HashMap<>(maxCheckedTags);
        TagTextView newTagView = new TagTextView(this);
        newTagView.setChangedBackground(false);
        newTagView.setText(newTagLabel);
        newTagView.setOnTagCheckedListener(new TagTextView.OnTagCheckedListener() {
            @Override
            public void onTagChecked(TagTextView view) {
                // The "+新建" tag opens the dialog only when fewer than 3 tags are checked and fewer
                // than 3 have been created. The checked-count message is tested first.
                if (checkedTags.size() >= maxCheckedTags) {
                    showToast(getString(R.string.tag_checked_beyond_toast2, maxCheckedTags));
                } else if (newTagCount >= maxNewTags) {
                    showToast(getString(R.string.tag_new_beyond_toast, maxNewTags));
                } else {
                    showNewTagDialog();
                }
            }
        });
        // Added before the server tags arrive. The dialog later inserts new tags with
        // addTagBeforeLast, which keeps this one at the end.
        tagPanel.addTag(newTagView);
    }

    private void loadTagsFromServer() {
        String url = ApiConfig.getInstance(Global.getContext()).getForumTagsUrl();
        HttpClientUtils.post(this, url, null, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                try {
                    // A code of 1 means success. The return skips the error toast below. A
                    // different code, or an exception while parsing, both fall through to that
                    // toast.
                    if (msg.getCode() == 1) {
                        List<TagTextView> textViews = parseTags(msg);
                        // parseTags returns null when there are no usable tags, so the panel is
                        // left unchanged.
                        if (!InputUtils.isEmpty(textViews)) {
                            tagPanel.addTags(textViews);
                        }
                        return;
                    }
                } catch (Exception e) {
                }
                showToastRes(R.string.gjj_friendly_error_toast);
            }
        });
    }

    private void showNewTagDialog() {
        // One dialog instance is reused. Its listeners are set again on every call, so they always
        // refer to the current state.
        if (tagDialog == null) {
            tagDialog = new SimpleDialog();
        }
        tagDialog.setCancelListener(new SimpleDialog.CancelListener() {
            @Override
            public void onCancelClick() {
                tagDialog.dismiss();
            }
        }).setConfirmListener(new SimpleDialog.ConfirmListener() {
            @Override
            public void onConfirmClick() {
                if (StringUtils.isBlank(tagDialog.getInputText())) {
                    showToastRes(R.string.tag_input_toast);
                } else if (!tagPanel.hasTag(tagDialog.getInputText())) {
                    tagPanel.addTagBeforeLast(createTagView());
                    // The scroll is posted with a 100 ms delay so it runs after the newly inserted
                    // tag has a place in the layout, showing the right end of the strip.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tagPanel.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 100);
                    tagDialog.dismiss();
                    // Counted only when a tag is really added. Blank or duplicate input leaves the
                    // count and the open dialog unchanged.
                    newTagCount++;
                } else {
                    showToastRes(R.string.tag_exists_toast);
                }
            }
        });
        // Guards against showing the same fragment twice when the "+新建" tag is tapped again
        // quickly.
        if (!tagDialog.isVisible() && !tagDialog.isAdded()) {
            tagDialog.show(getSupportFragmentManager(), "SimpleDialog");
        }
    }

    private TagTextView createTagView() {
        final TagTextView tagView = new TagTextView(this);
        tagView.setText(tagDialog.getInputText());
        // The listener is attached before setChecked(true), so the tag starts out selected. Any
        // check notification it sends goes through updateCheckedTag.
        tagView.setOnTagCheckedListener(new TagTextView.OnTagCheckedListener() {
            @Override
            public void onTagChecked(TagTextView view) {
                updateCheckedTag(view);
            }
        });
        tagView.setChecked(true);
        return tagView;
    }

    private void confirmExit() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.forum_edit_exit_toast)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private List<TagTextView> parseTags(RequestMsg msg) {
        // Returns null rather than an empty list when "results" is missing or "tags" is empty.
        // Blank entries are skipped, so a list of blanks returns an empty list.
        List<TagTextView> views = null;
        JSONObject object = msg.getResult().optJSONObject("results");
        if (object != null) {
            JSONArray tagsArray = object.optJSONArray("tags");
            if (tagsArray != null && tagsArray.length() > 0) {
                views = new ArrayList<>();
                for (int i = 0; i < tagsArray.length(); ++i) {
                    String tag = tagsArray.optString(i);
                    if (!StringUtils.isBlank(tag)) {
                        final TagTextView tagView = new TagTextView(this);
                        tagView.setText(tag);
                        views.add(tagView);
                        // The listener uses the captured tagView rather than the callback
                        // argument. Both refer to the same view.
                        tagView.setOnTagCheckedListener(new TagTextView.OnTagCheckedListener() {
                            @Override
                            public void onTagChecked(TagTextView view) {
                                //切换选中标签时
                                updateCheckedTag(tagView);
                            }
                        });
                    }
                }
            }
        }
        return views;
    }

    private void updateCheckedTag(TagTextView tagView) {
        // Checking adds the tag first and then tests the size. For example, a fourth check makes
        // the size 4 > 3, so the user is warned and the view is set back to unchecked. Unchecking
        // removes the tag by its text.
        if (tagView.isChecked()) {
            checkedTags.put(tagView.getText().toString(), tagView); //选中
            if (checkedTags.size() > maxCheckedTags) {
                showToast(getString(R.string.tag_checked_beyond_toast, maxCheckedTags));
                tagView.setChecked(false);
            }
        } else {
            checkedTags.remove(tagView.getText().toString());
        }
    }

    private String joinCheckedTags() {
        StringBuilder builder = new StringBuilder();
        // The city name always leads, followed by a comma, so the string never starts empty. With
        // checked tags a and b it becomes "city,a,b,". The trailing comma is then cut.
        builder.append(AppUtils.getCityName(this)).append(",");
        for (TagTextView tag : checkedTags.values()) {
            builder.append(tag.getText().toString()).append(",");
        }
        // Drops the one trailing comma. With no tags checked the result is just the city name,
        // although isPostValid blocks that case anyway.
        return builder.toString().substring(0, builder.length() - 1);
    }

    private void submitPost() {
        // The emoji popup is closed before the progress indicator appears so the two do not
        // overlap.
        hideEmojiPanel();
        showProgress();
        final String url = ApiConfig.getInstance(Global.getContext()).getForumPostUrl();
        final FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("tags", joinCheckedTags());
        params.add("content", getTrimmedContent());
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                // The server's description is shown for success and failure alike, with the
                // generic error text when the description is missing.
                hideProgress();
                try {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    if (msg.getCode() == 1) {
                        JSONObject object = msg.getResult().optJSONObject("results");
                        // A success without a "results" object hides the progress and shows the
                        // toast, but leaves the user on this screen.
                        if (object != null) {
                            final String articleId = object.optString("articleId");
                            //通知首页刷新动态
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BusProvider.getInstance().post(new HomeForumRefreshEvent());
                                }
                            }, 1500);
                            Intent intent = ForumDetailActivity.newIntent(ForumEditPostActivity.this, articleId);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    showToastRes(R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void initEmojiPanel() {
        View rootView = findViewById(R.id.view_root);
        emojiPanel = new EmojiconsPopup(rootView, this);
        // When the keyboard closes, the popup is dismissed as well, so the emoji panel only
        // appears alongside the keyboard.
        emojiPanel.registerKeyboardListener();
        emojiPanel.setKeyboardListener(new EmojiconsPopup.KeyboardListener() {
            @Override
            public void onKeyboardOpened(int keyboardHeight) {
            }

            @Override
            public void onKeyboardClosed() {
                if (emojiPanel.isShowing()) {
                    emojiPanel.dismiss();
                }
            }
        });
        emojiPanel.setEmojiListener(new EmojiGridPage.EmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon emoji) {
                int start = postInput.getSelectionStart();
                int end = postInput.getSelectionEnd();
                // A negative selection start means the field has no cursor, so the emoji is
                // appended. Otherwise it replaces the selected range. min and max handle a
                // selection made backwards; for example, start 8 and end 3 replace characters 3 to
                // 8.
                if (start < 0) {
                    postInput.append(emoji.getEmoji());
                } else {
                    postInput.getText().replace(Math.min(start, end), Math.max(start, end),
                            emoji.getEmoji(), 0, emoji.getEmoji().length());
                }
            }
        });
    }

    private void toggleEmojiPanel() {
        if (!emojiPanel.isShowing()) {
            // With the keyboard already up the panel shows immediately. Otherwise the keyboard is
            // raised, the input takes focus, and the panel is shown through showWhenReady.
            if (emojiPanel.isKeyboardOpen()) {
                emojiPanel.show();
            } else {
                InputUtils.showKeyboard(postInput);
                postInput.setFocusableInTouchMode(true);
                postInput.requestFocus();
                emojiPanel.showWhenReady();
            }
        } else {
            emojiPanel.dismiss();
        }
    }

    private void hideEmojiPanel() {
        if (emojiPanel.isShowing()) {
            emojiPanel.dismiss();
        }
    }


    private boolean isPostValid() {
        // Length is checked before tags. For example, 14 trimmed characters give the
        // minimum-length toast even when no tag is chosen.
        if (getContentLength() < minContentLength) {
            showToast(getString(R.string.min_post_content_toast, minContentLength));
        } else if (checkedTags.isEmpty()) {
            showToast(getString(R.string.tag_non_checked_toast));
        } else {
            return true;
        }
        return false;
    }

    private int getContentLength() {
        return postInput.getText().toString().trim().length();
    }

    private String getTrimmedContent() {
        // Trims the ends, then turns any run of three or more CR/LF characters into two newlines.
        // For example, "a\n\n\n\nb" becomes "a\n\nb", while "a\n\nb" is kept as is.
        return postInput.getText().toString().trim().replaceAll("[\r\n]{3,}", "\n\n"); //多个空白行合并成一个
    }
}
