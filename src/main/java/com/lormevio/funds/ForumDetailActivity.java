/*
 * Shows one forum article with its paged comments and lets the user post a comment on the article
 * or a reply to a single comment. onCreate finds the views, registers a layout listener and starts
 * the first load. Refresh and load-more both go through loadComments, which posts the article id
 * and page number and hands the parsed page to bindArticle, the adapter and the refresh layout.
 * The reply target fields are shared by the click handlers, the keyboard listener and
 * submitComment, and only setReplyTarget changes them. The layout listener guesses keyboard
 * visibility from the visible window height and scrolls the list to the comment being answered.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.ForumArticleData;
import com.lormevio.data.ForumCommentListData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.emoji.EmojiconEditText;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.push2.CommentAdapter;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreListener;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.LoginDialogs;
import com.lormevio.util.NumberUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one article's detail page; it also receives reply taps from CommentAdapter rows
 * through onReplyClick.
 */
public class ForumDetailActivity extends BaseActivity implements CommentAdapter.CommentReplyListener
{
    private static final Handler mainHandler = new Handler( Looper.getMainLooper( ) );

    private View headView, commitLayout;
    private RefreshLayout refreshLayout;
    private ViewGroup rootView;
    private CommentAdapter commentAdapter;
    private ListView listView;
    /**
     * Id read from the launching intent; loadComments and submitComment send it as articleId.
     */
    private String articleId;
    /**
     * Paging state from the last successful load; load-more asks for its pn plus one, and a
     * refresh replaces it with a fresh object.
     */
    private RecordCount recordCount = new RecordCount( );
    private EmojiconEditText commentEdit;
    private ImageView sendButton;
    /**
     * Empty strings mean the comment goes to the article itself; otherwise the comment being
     * answered and its author's name.
     */
    private String replyToCommentId = "", replyToUserName = "";
    /**
     * Set just before the comment request and cleared in its callback, so a second tap during the
     * request only shows a toast.
     */
    private boolean isSubmitting = false;
    /**
     * List index of the comment being answered, or -1 for the article, which scrollToPosition
     * skips.
     */
    private int replyPosition = -1;
    /**
     * keyboardVisible mirrors the last layout check; scrollPending stops the listener from
     * scrolling again on every layout while the keyboard stays open.
     */
    private boolean keyboardVisible = false, scrollPending = false;

    /**
     * Registers the keyboard layout listener once, guarded by layoutListenerRegistered; rootView
     * must already be found, so this has to run after initViews.
     */
    protected void initSwipeBack( )
    {
        if ( !layoutListenerRegistered && rootView != null )
        {
            rootView.getViewTreeObserver( ).addOnGlobalLayoutListener( layoutListener );
            layoutListenerRegistered = true;
        }
    }

    /**
     * A null intent leaves articleId null; the extra key must match the one newIntent writes.
     */
    private void readArticleIdFromIntent( Intent intent )
    {
        if ( intent != null )
        {
            articleId = intent.getStringExtra( "PARAM_FORUM_ARTICLE_ID" );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The id is read before any view work so it is set before the first load.
        readArticleIdFromIntent( getIntent( ) );

        setContentView( R.layout.activity_forum_detail );
        initViews( );
        initSwipeBack( );

        // With no network nothing loads, and the list and input bar stay hidden as initViews left
        // them.
        if ( checkNetwork( ) )
        {
            // The refresh listener set in initViews answers a refresh with loadComments(false).
            refreshLayout.triggerRefresh();
        }
    }

    /**
     * Builds the launch intent; FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity
     * start this screen.
     */
    public static Intent newIntent( Context context, String articleId )
    {
        Intent intent = new Intent( context, ForumDetailActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra( "PARAM_FORUM_ARTICLE_ID", articleId );
        return intent;
    }

    /**
     * Sets up the toolbar, the comment input, the refresh and load-more hooks, and the list with
     * the article header as its first row.
     */
    private void initViews( )
    {
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        toolbar.setBackgroundColor( ContextCompat.getColor( this, R.color.gjj_white ) );
        toolbar.setNavigationIcon( R.drawable.arrow_left_blue );
        toolbar.setTitleTextColor( ContextCompat.getColor( this, R.color.gjj_about_desc_color ) );
        toolbar.setTitle( "详情" );
        setSupportActionBar( toolbar );

        rootView = (ViewGroup) findViewById( R.id.rootview );
        commitLayout = findViewById( R.id.forum_detail_commit_layout );
        commentEdit = (EmojiconEditText) findViewById( R.id.forum_detail_commit_edit );
        commentEdit.setOnFocusChangeListener( new View.OnFocusChangeListener( ) {
            @Override
            public void onFocusChange( View view, boolean isFocus )
            {
            }
        } );
        commentEdit.addTextChangedListener( new TextWatcher( ) {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {

            }

            @Override
            public void afterTextChanged( Editable s )
            {
                // Counts the trimmed text, so leading and trailing spaces do not count toward the
                // 10 to 300 limit that submitComment enforces.
                String comment = s.toString( ).trim( );
                int count = comment.length( );
                updateSendButton( count );

                // This only warns and runs on every edit while over the limit; the text is not
                // cut, and submitComment refuses to send it.
                if ( count > 300 )
                {
                    showToast(ForumDetailActivity.this.getResources().getString(R.string.gjj_forum_detail_comment_max_tip));
                }
            }
        } );
        sendButton = (ImageView) findViewById( R.id.forum_detail_commit_btn );
        // The activity handles this click in onClick, which routes by view id.
        sendButton.setOnClickListener( this );

        refreshLayout = (RefreshLayout) findViewById( R.id.refresh_layout );
        refreshLayout.setNoDataDrawable( null );
        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener( ) {
            @Override
            public void onRefresh( )
            {
                loadComments( false );
            }
        } );

        // The RecordCount handed in is ignored; loadComments reads the activity's own recordCount
        // field.
        refreshLayout.setLoadMoreHandler( new LoadMoreListener( ) {
            @Override
            public void onLoadMore( RecordCount recordCount )
            {
                loadComments( true );
            }
        } );

        headView = getLayoutInflater( ).inflate( R.layout.layout_forum_detail_head, null );
        headView.findViewById( R.id.forum_detail_content_layout ).setOnClickListener( this );

        listView = (ListView) findViewById( R.id.list );
        commentAdapter = new CommentAdapter( getLayoutInflater( ) );
        commentAdapter.setReplyListener( this );
        listView.setAdapter( commentAdapter );
        // The header is passed as not selectable, and it takes list position 0, which is why
        // scrollToPosition adds one.
        listView.addHeaderView( headView, null, false );

        // 先隐藏
        listView.setVisibility( View.GONE );
        // bindArticle makes the list and input bar visible once the first page arrives.
        commitLayout.setVisibility( View.GONE );
    }

    /**
     * Handles the send button and taps on the article body; other ids fall through to
     * BaseActivity.onClick only.
     */
    @Override
    public void onClick( View v )
    {
        super.onClick( v );

        switch ( v.getId( ) )
        {
            case R.id.forum_detail_commit_btn:
                // A logged-out user gets a toast and the login box, and the typed text stays in
                // place.
                if ( !AppUtils.isLoggedIn( this ) )
                {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginDialogs.show( getSupportFragmentManager( ), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false );
                }
                else
                {
                    submitComment( );
                }
                break;
            case R.id.forum_detail_content_layout:
                // 点文章主体时
                if ( TextUtils.isEmpty( replyToUserName ) || TextUtils.isEmpty( commentEdit.getText( ).toString( ).trim( ) ) )
                {
                    // Switching to the article needs no confirmation when there is no reply target
                    // or nothing typed, since no text would be lost.
                    setReplyTarget( "", "", -1 );
                    commentEdit.setFocusable( true );
                    commentEdit.requestFocus( );
                    AppUtils.showKeyboard( this, commentEdit );
                }
                else
                {
                    SpannableString text = new SpannableString( "确定要取消对用户@" + replyToUserName + "的评论吗，将会清空您输入的内容" );
                    // The prefix before the name is nine characters, so index 8 is the '@'; for a
                    // name "abc" the span runs from 8 to 12 and colors "@abc".
                    text.setSpan( new ForegroundColorSpan( ContextCompat.getColor( this, R.color.gjj_text_blue_3 ) ), 8, 9 + replyToUserName.length( ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

                    new AlertDialog.Builder( this )
                            .setMessage( text )
                            .setPositiveButton( "确定要取消", new DialogInterface.OnClickListener( ) {
                                public void onClick( DialogInterface dialog, int id )
                                {
                                    dialog.dismiss( );
                                    // Only a confirmed tap resets the target; setReplyTarget
                                    // clears the typed text because the user name changes to
                                    // empty.
                                    setReplyTarget( "", "", -1 );
                                    commentEdit.setFocusable( true );
                                    commentEdit.requestFocus( );
                                    AppUtils.showKeyboard( ForumDetailActivity.this, commentEdit );
                                }
                            } )
                            .setNegativeButton( "还是算了", new DialogInterface.OnClickListener( ) {
                                public void onClick( DialogInterface dialog, int id )
                                {
                                    dialog.cancel( );
                                }
                            } )
                            .setCancelable( true )
                            .show( );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the adapter when a comment's reply action is tapped; position is the comment's
     * index without the header row.
     */
    @Override
    public void onReplyClick( final ForumCommentListData comment, final int position )
    {
        // 如果当前回复的就是同一人时，或者没有输入任何内容，则跳转
        if ( ( !TextUtils.isEmpty( replyToUserName ) && replyToUserName.equals( comment.getCommentAuthorName( ) ) ) ||
                TextUtils.isEmpty( commentEdit.getText( ).toString( ).trim( ) ) )
        {
            // Matching is by author name, so picking another comment by the same author keeps the
            // typed text, since setReplyTarget only clears it when the name changes.
            setReplyTarget( comment.getCommentId( ), comment.getCommentAuthorName( ), position );
            commentEdit.setFocusable( true );
            commentEdit.requestFocus( );
            AppUtils.showKeyboard( this, commentEdit );
        }
        else
        {
            // 替换已有的回复
            SpannableString text;

            // An empty current target means the draft is a comment on the article, so the message
            // names the article author instead of a user.
            if ( TextUtils.isEmpty( replyToUserName ) )
            {
                text = new SpannableString( "确定要取消对楼主的评论吗，将会清空您输入的内容" );
            }
            else
            {
                text = new SpannableString( "确定要取消对用户@" + replyToUserName + "的评论吗，将会清空您输入的内容" );
                text.setSpan( new ForegroundColorSpan( ContextCompat.getColor( this, R.color.gjj_text_blue_3 ) ), 8, 9 + replyToUserName.length( ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }

            new AlertDialog.Builder( this )
                    .setMessage( text )
                    .setPositiveButton( "确定要取消", new DialogInterface.OnClickListener( ) {
                        public void onClick( DialogInterface dialog, int id )
                        {
                            dialog.dismiss( );
                            setReplyTarget( comment.getCommentId( ), comment.getCommentAuthorName( ), position );
                            commentEdit.setFocusable( true );
                            commentEdit.requestFocus( );
                            AppUtils.showKeyboard( ForumDetailActivity.this, commentEdit );
                        }
                    } )
                    .setNegativeButton( "还是算了", new DialogInterface.OnClickListener( ) {
                        public void onClick( DialogInterface dialog, int id )
                        {
                            dialog.cancel( );
                        }
                    } )
                    .setCancelable( true )
                    .show( );
        }
    }

    /**
     * Lets initSwipeBack register the listener once and onDestroy remove it only if it was added.
     */
    private boolean layoutListenerRegistered = false;

    /**
     * Runs on every layout pass of the window and treats any shortfall in visible height as an
     * open keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener( ) {
        @Override
        public void onGlobalLayout( )
        {
            // r will be populated with the coordinates of your view that area still visible.

            int navBarHeight = 0, statusBarHeight = 0;

            // 1. 获得底部导航栏高度
            int resourceId = getResources( ).getIdentifier( "navigation_bar_height", "dimen", "android" );
            if ( resourceId > 0 )
            {
                navBarHeight = getResources( ).getDimensionPixelSize( resourceId );
            }

            // 2. 获得状态栏高度
            resourceId = getResources( ).getIdentifier( "status_bar_height", "dimen", "android" );
            if ( resourceId > 0 )
            {
                statusBarHeight = getResources( ).getDimensionPixelSize( resourceId );
            }

            final Rect r = new Rect( );
            ForumDetailActivity.this.getWindow( ).getDecorView( ).getWindowVisibleDisplayFrame( r );
            // Example: root height 1920, navigation bar 126, status bar 63 and visible frame 1731
            // give 0, so the keyboard is taken as hidden; a visible frame of 1000 gives 731, so it
            // is taken as shown.
            int heightDifference = rootView.getRootView( ).getHeight( ) - ( navBarHeight + statusBarHeight + r.height( ) );

            // A zero or negative difference counts as hidden; a device without these dimen
            // resources counts them as 0.
            if ( heightDifference <= 0 )
            {
                // 键盘隐藏
                keyboardVisible = false;

                // 取消预滚动时处理：未输入清空当前对话
                if ( scrollPending )
                {
                    if ( TextUtils.isEmpty( commentEdit.getText( ).toString( ).trim( ) ) )
                    {
                        // With the keyboard hidden, setReplyTarget also clears scrollPending, so
                        // the next opening scrolls again.
                        setReplyTarget( "", "", -1 );
                    }
                }
            }
            else
            {
                // 键盘显示
                keyboardVisible = true;

                // 预滚动
                if ( !scrollPending )
                {
                    scrollPending = true;
                    scrollToPosition( replyPosition );
                }
            }
        }
    };

    @Override
    protected void onDestroy( )
    {
        super.onDestroy( );

        if ( layoutListenerRegistered )
        {
            // Detaches the listener so it no longer runs against this activity's views after
            // destroy.
            rootView.getViewTreeObserver( ).removeGlobalOnLayoutListener( layoutListener );
        }
    }

    /**
     * Scrolls so a comment is in view; a negative position means the article and does nothing. The
     * +1 skips the header row at list position 0.
     */
    private void scrollToPosition( int position )
    {
        if ( position >= 0 )
        {
            // smoothScrollToPosition exists from API level 8; older releases jump with
            // setSelection.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
            {
                listView.smoothScrollToPosition( position + 1 );
            }
            else
            {
                listView.setSelection( position + 1 );
            }
        }
    }

    /**
     * The only place the reply target changes; userName must not be null, since equals is called
     * on it.
     */
    private void setReplyTarget( String commentId, String userName, int position )
    {
        // 与当前回复对象不同，清空内容
        if ( !userName.equals( replyToUserName ) )
        {
            // Clearing the text also fires afterTextChanged, which turns the send icon back to its
            // disabled image.
            commentEdit.setText( "" );
        }

        replyToCommentId = commentId;
        replyToUserName = userName;
        replyPosition = position;

        // With the keyboard already open no layout change may follow, so the scroll happens here,
        // and scrollPending keeps the listener from repeating it.
        if ( keyboardVisible )
        {
            scrollPending = true;
            scrollToPosition( position );
        }
        else
        {
            scrollPending = false;
        }

        if ( !TextUtils.isEmpty( replyToUserName ) )
        {
            commentEdit.setHint( "回复 @" + replyToUserName );
        }
        else
        {
            commentEdit.setHint( getResources( ).getString( R.string.gjj_forum_detail_comment_hint ) );
        }
    }

    /**
     * Checks network, length, an in-flight request and a recent duplicate before posting; each
     * rejection shows a toast and puts focus back in the input.
     */
    private void submitComment( )
    {
        if ( checkNetwork( ) )
        {
            String comment = commentEdit.getText( ).toString( ).trim( );
            if ( TextUtils.isEmpty( comment ) )
            {
                showToast(getResources().getString(R.string.gjj_forum_detail_comment_empty_tip));
                commentEdit.setFocusable(true);
                commentEdit.requestFocus();
                AppUtils.showKeyboard(this, commentEdit);
            }
            else
            {
                int count = comment.length( );

                // The same 10 and 300 bounds apply to the trimmed text that afterTextChanged and
                // updateSendButton use.
                if ( count < 10 )
                {
                    showToast(getResources().getString(R.string.gjj_forum_detail_comment_min_tip));
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                    AppUtils.showKeyboard(this, commentEdit);
                }
                else if ( count > 300 )
                {
                    showToast(getResources().getString(R.string.gjj_forum_detail_comment_max_tip));
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                    AppUtils.showKeyboard(this, commentEdit);
                }
                else
                {
                    if ( isSubmitting )
                    {
                        showToast("正在发送评论，请稍后再试");
                    }
                    else
                    {
                        // 10秒内，不能发送多次相同评论
                        String lastComment = AppUtils.getUserString( this, "LOCAL_LAST_COMMENT_CONTENT" );
                        String lastTarget = AppUtils.getUserString( this, "LOCAL_LAST_COMMENT_TARGET" );
                        // The target key joins article id and reply id; an article comment on
                        // article 42 is stored as "42-".
                        if ( comment.equals( lastComment ) && ( articleId + "-" + replyToCommentId ).equals( lastTarget ) )
                        {
                            // A missing or unreadable stored time parses to 0, which turns the
                            // time check off.
                            long lastSendTime = NumberUtils.parseLong( AppUtils.getUserString( this, "LOCAL_LAST_COMMENT_SEND_TIME" ), 0L );
                            long now = ( new Date( ) ).getTime( );

                            // Example: the same text to the same target 4000 ms after the last
                            // send gives 4000, under 10000, so it is refused; Math.abs also
                            // catches a clock set back.
                            if ( lastSendTime != 0 && now != 0 && Math.abs( now - lastSendTime ) < 10 * 1000 )
                            {
                                showToast("操作过快，请稍等一下再试");
                                return;
                            }
                        }

                        // Saved before the request, so a send that later fails still starts the 10
                        // second window for the same text and target.
                        AppUtils.saveUserString( this, "LOCAL_LAST_COMMENT_TARGET", articleId + "-" + replyToCommentId );
                        AppUtils.saveUserString( this, "LOCAL_LAST_COMMENT_CONTENT", comment );
                        AppUtils.saveUserString( this, "LOCAL_LAST_COMMENT_SEND_TIME", String.valueOf( ( new Date( ) ).getTime( ) ) );

                        isSubmitting = true;

                        // 最多保留两个换行
                        String flatComment = comment.replaceAll( "[\r\n]{3,}", "\n\n" );

                        FormEncodingBuilder params = new FormEncodingBuilder();
                        params.add( "articleId", articleId );
                        // originalCommentId is sent only for replies; an article comment carries
                        // just articleId and commentContent.
                        if ( !TextUtils.isEmpty( replyToCommentId ) )
                            params.add( "originalCommentId", replyToCommentId );
                        params.add( "commentContent", flatComment );

                        showProgress( );

                        HttpClientUtils.post( this, ApiConfig.getInstance( this ).getForumCommentUrl( ), params, new ResultCallback( ) {
                            @Override
                            public void onResult( RequestMsg msg )
                            {
                                // Cleared on every result, success or not, so the user can send
                                // again.
                                isSubmitting = false;

                                hideProgress( );
                                if ( msg.getCode( ) == 1 )
                                {
                                    showToast(msg.getDesc());

                                    // 清空
                                    commentEdit.setText( "" );
                                    // Drops any reply target and hint; then the refresh reloads
                                    // from page 1 so the new comment can appear.
                                    setReplyTarget( "", "", -1 );

                                    refreshLayout.triggerRefresh();
                                }
                                else
                                {
                                    ForumDetailActivity.this.showToastResFallback( msg.getDesc( ), R.string.gjj_friendly_error_toast );
                                }
                            }
                        } );
                    }
                }
            }
        }
    }

    /**
     * Loads one page of 15 comments: page 1 with the article on refresh, or the next page on
     * load-more. Every path ends the refresh layout's current state.
     */
    private void loadComments( final boolean isLoadMore )
    {
        if ( !checkNetwork( ) )
        {
            // Offline, the layout is closed out with the paging state it already has, so nothing
            // changes.
            if ( !isLoadMore )
            {
                refreshLayout.finishRefresh( recordCount );
            }
            else
            {
                refreshLayout.showRecords( recordCount );
            }
        }
        else
        {
            int pn = 1;

            if ( isLoadMore )
            {
                pn = recordCount.getPn( ) + 1;
            }
            else
            {
                // A refresh starts over, so a load-more after it counts from page 1.
                recordCount = new RecordCount( );
            }

            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add( "articleId", articleId );
            params.add( "pn", String.valueOf( pn ) );
            params.add( "ps", String.valueOf( 15 ) );
            HttpClientUtils.post( this, ApiConfig.getInstance( this ).getForumDetailUrl( ), params, new ResultCallback( ) {
                @Override
                public void onResult( RequestMsg msg )
                {
                    if ( msg.getCode( ) == 1 )
                    {

                        ForumArticleData article = new ForumArticleData( );
                        List<ForumCommentListData> comments = new ArrayList<>( );
                        RecordCount rc = null;

                        // 更新数据
                        try
                        {
                            JSONObject results = msg.getResult( ).optJSONObject( "results" );
                            // An empty or missing results object is treated as a failed load.
                            if ( results == null || results.length( ) <= 0 )
                            {
                                ForumDetailActivity.this.finishLoading( isLoadMore );
                            }
                            else
                            {
                                JSONObject da = results.optJSONObject( "article" );
                                JSONArray dc = results.optJSONArray( "comments" );
                                JSONObject dp = results.optJSONObject( "page" );

                                // Missing article or comments keep the empty defaults made above
                                // instead of failing.
                                if ( da != null )
                                    article = JsonUtils.fromJson( da.toString( ), ForumArticleData.class );
                                if ( dc != null )
                                    comments = JsonUtils.fromJsonList( dc.toString( ), ForumCommentListData.class );

                                // The page object is required: if it is missing, or tr, tp or pn
                                // are not numbers, an exception is thrown and the catch below ends
                                // the load.
                                String tr = dp.optString( "tr" );
                                String tp = dp.optString( "tp" );
                                String pn = dp.optString( "pn" );

                                rc = new RecordCount( );
                                rc.setPn( Integer.valueOf( pn ) );
                                rc.setTp( Integer.valueOf( tp ) );
                                rc.setTr( Integer.valueOf( tr ) );

                                // The header and the no-comments notice depend on the first page
                                // only, so load-more leaves them alone.
                                if ( !isLoadMore )
                                {
                                    ForumDetailActivity.this.bindArticle( article, comments != null ? comments.size( ) : 0 );
                                }
                                // Stored before finishRefresh so the next load-more counts from
                                // this page's pn.
                                recordCount = rc;
                                refreshLayout.finishRefresh( recordCount );
                                commentAdapter.setComments( comments, isLoadMore );
                            }
                        }
                        catch ( Exception e )
                        {
                            ForumDetailActivity.this.showToast(ForumDetailActivity.this.getString(R.string.gjj_friendly_error_toast));
                            ForumDetailActivity.this.finishLoading( isLoadMore );
                        }
                    }
                    else
                    {
                        ForumDetailActivity.this.showToastResFallback( msg.getDesc( ), R.string.gjj_friendly_error_toast );
                        ForumDetailActivity.this.finishLoading( isLoadMore );
                    }
                }
            } );
        }
    }

    /**
     * Ends a failed load: load-more reports an error to the layout, and a refresh finishes with no
     * paging data.
     */
    private void finishLoading( boolean isLoadMore )
    {
        if ( isLoadMore )
        {
            refreshLayout.onLoadError( -1, null );
        }
        else
        {
            refreshLayout.finishRefresh( null );
        }
    }

    /**
     * Fills the header from the article and shows the hidden list and input bar; commentCount is
     * the size of the first page and picks which comment header shows.
     */
    private void bindArticle( ForumArticleData article, int commentCount )
    {
        listView.setVisibility( View.VISIBLE );
        commitLayout.setVisibility( View.VISIBLE );

        SimpleDraweeView head = (SimpleDraweeView) headView.findViewById( R.id.forum_detail_head_photo );
        TextView name = (TextView) headView.findViewById( R.id.forum_detail_name );
        TextView time = (TextView) headView.findViewById( R.id.forum_detail_time );
        EmojiconTextView content = (EmojiconTextView) headView.findViewById( R.id.forum_detail_content );
        LinearLayout tagsLayout = (LinearLayout) headView.findViewById( R.id.forum_detail_label_layout );
        LinearLayout commitDataHead = (LinearLayout) headView.findViewById( R.id.forum_detail_commit_data_head );
        LinearLayout commitNodataHead = (LinearLayout) headView.findViewById( R.id.forum_detail_commit_nodata_head );

        //检查帖子文章发布者是否是当前登录用户
        String localUserNickname = AppUtils.getUserString( this, "LOCAL_USER_NICKNAME" );
        // The author counts as the current user only when logged in and the author name equals the
        // stored nickname.
        if ( AppUtils.isLoggedIn( this ) && !TextUtils.isEmpty( article.getAuthorName( ) ) &&
                article.getAuthorName( ).equals( localUserNickname ) )
        {
            //当前发帖用户是本人,显示本人头像
            String localDefPhotoKey = AppUtils.getUserString( this, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY" );
            // Resolves the stored key as a drawable name in this app's package to use as the
            // placeholder.
            int localDefPhotoResId = getResources( ).getIdentifier( localDefPhotoKey, "drawable", getPackageName( ) );
            head.getHierarchy( ).setPlaceholderImage( ContextCompat.getDrawable( this, localDefPhotoResId ) );
        }
        else
        {
            //当前发帖用户不是本人或者当前用户未登录,显示默认头像
            head.getHierarchy( ).setPlaceholderImage( ContextCompat.getDrawable( this, R.drawable.forum_default_avatar ) );
        }

        if ( !TextUtils.isEmpty( article.getAuthorAvatar( ) ) )
        {
            head.setImageURI( Uri.parse( article.getAuthorAvatar( ) ) );
        }
        else
        {
            // 默认头像
            head.setImageURI( (Uri) null );
        }
        name.setText( article.getAuthorName( ) );
        time.setText( article.getCreateTime( ) );
        content.setText( article.getContent( ) );

        // Runs on every refresh, so old tag views are removed first to avoid duplicates.
        tagsLayout.removeAllViews( );

        if ( !TextUtils.isEmpty( article.getTags( ) ) )
        {
            tagsLayout.setVisibility( View.VISIBLE );
            // Tags are comma-separated: "a,b" makes two tag views, and trailing empty pieces are
            // dropped by split, so "a,b," also gives two.
            String[] tags = article.getTags( ).split( "," );
            for ( int i = 0; i < tags.length; i++ )
            {
                tagsLayout.addView( createTagView( tags[i], i ) );
            }
        }
        else
        {
            tagsLayout.setVisibility( View.GONE );
        }

        if ( commentCount > 0 )
        {
            commitDataHead.setVisibility( View.VISIBLE );
            commitNodataHead.setVisibility( View.GONE );
        }
        else
        {
            commitDataHead.setVisibility( View.GONE );
            commitNodataHead.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Builds one tag view; index 0 gets no left margin and later tags get the default margin.
     */
    private TextView createTagView( String label, int index )
    {
        TextView view = new TextView( this );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx( this, 16.5F ) );
        // 除第一个标签外，其他的都设置左边距
        if ( index == 0 )
        {
            params.setMargins( 0, 0, 0, 0 );
        }
        else
        {
            params.setMargins( getResources( ).getDimensionPixelSize( R.dimen.gjj_default_margin ), 0, 0, 0 );
        }
        view.setLayoutParams( params );
        view.setBackgroundResource( R.drawable.gjj_rectangle_blue_bg );
        view.setGravity( Gravity.CENTER );
        view.setPadding( AppUtils.dpToPx( this, 6.0F ), 0, AppUtils.dpToPx( this, 6.0F ), 0 );
        view.setText( label );
        view.setTextColor( ContextCompat.getColor( this, R.color.gjj_text_blue_3 ) );
        // The size is already in pixels from getDimensionPixelSize, so it is set as PX to avoid
        // scaling it twice.
        view.setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources( ).getDimensionPixelSize( R.dimen.gjj_forum_item_small_size ) );

        return view;
    }

    /**
     * Only swaps the icon at the 10-character minimum; the button stays clickable, and
     * submitComment checks the length again.
     */
    private void updateSendButton( final int count )
    {
        if ( count < 10 )
        {
            sendButton.setImageDrawable( ContextCompat.getDrawable( this, R.drawable.gjj_forum_send_btn_disabled ) );
        }
        else
        {
            sendButton.setImageDrawable( ContextCompat.getDrawable( this, R.drawable.gjj_forum_send_btn ) );
        }
    }
}
