/*
 * Shares the app's recommendation page to WeChat chat, WeChat Moments, Weibo or QQ through
 * ShareHelper. In the dialog, each button maps to a channel code (0 chat, 1 Moments, 2 Weibo, 3
 * QQ). shareTo then builds that platform's payload from the app name and a fixed text and link.
 * The dialog must be opened with showFrom so that an Activity is held for the SDK calls. The
 * static share method sends caller-supplied content without the dialog, and bitmapToBytes turns
 * thumbnails into PNG bytes.
 */
package com.lormevio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.lormevio.fundhuaian.R;
import com.lormevio.third.ShareHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class ShareDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * Set by showFrom and cleared by dismiss; shareTo passes it to ShareHelper, so it is null
	 * whenever the dialog is not shown.
	 */
	private Activity activity;

	public ShareDialog(Context context)
	{
		super(context);
		this.setContentView(R.layout.view_share);

		findViewById(R.id.share_weibo).setOnClickListener(this);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_pengyouquan).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.share_weibo: // 微博
			shareTo(2);
			break;
		case R.id.share_weixin: // 微信
			shareTo(0);
			break;
		case R.id.share_pengyouquan:// 朋友圈
			shareTo(1);
			break;
		case R.id.share_qq:  // QQ
			shareTo(3);
			break;
		default:
			break;
		}
	}

	public void showFrom(Activity activity)
	{
		this.activity = activity;
		super.show();
	}

	@Override
	public void dismiss()
	{
		activity = null;
		super.dismiss();
	}

	@Override
	public void show()
	{
		// Plain show is blocked, so the dialog can never be displayed without an Activity.
		throw new RuntimeException("call Show(Activity)");
	}

	private void shareTo(int way)
	{
		String name = this.getContext().getResources().getString(R.string.app_name);
		switch (way) {
		case 0: // weixin
		case 1: // friend
			// Codes 0 and 1 share one payload; way == 1 selects Moments instead of a chat.
			ShareHelper.getInstance().shareToWeChat(activity, buildWeixinMessage(this.getContext(), name, "向你推荐示例公积金，提供查询、提取贷款攻略、政策资讯以及其他辅助功能。", "http://fund-share.example/"), way == 1, shareListener);
			break;

		case 2: // weibo
			ShareHelper.getInstance().shareToWeibo(activity, buildWeiboRequest(this.getContext(), name, "向你推荐示例公积金，提供查询、提取贷款攻略、政策资讯以及其他辅助功能。", "http://fund-share.example/"), shareListener);
			break;

		case 3: // qq
			ShareHelper.getInstance().shareToQQ(activity, buildQqBundle(this.getContext(), name, "向你推荐示例公积金，提供查询、提取贷款攻略、政策资讯以及其他辅助功能。", "http://fund-share.example/"), shareListener);
			break;
		}
	}

	/**
	 * Closes the dialog only after a successful share; cancel and error leave it open.
	 */
	private ShareHelper.ShareListener shareListener = new ShareHelper.ShareListener()
	{
		@Override
		public void onSuccess(int way)
		{
			dismiss();
		}

		@Override
		public void onCancel(int way)
		{

		}

		@Override
		public void onError(int way, String errCode, Throwable e)
		{

		}
	};
	
	/**
	 * Sends the given content on a channel using the same codes as the dialog, with a listener
	 * that ignores every result; an unknown code does nothing.
	 */
	public static void share(Activity activity, int way, String title, String description, String webpageUrl) 
	{
		switch (way) {
		case 0: // weixin
		case 1: // friend
			ShareHelper.getInstance().shareToWeChat(activity, buildWeixinMessage(activity, title, description, webpageUrl), way == 1, emptyListener);
			break;

		case 2: // weibo
			ShareHelper.getInstance().shareToWeibo(activity, buildWeiboRequest(activity, title, description, webpageUrl), emptyListener);
			break;

		case 3: // qq
			ShareHelper.getInstance().shareToQQ(activity, buildQqBundle(activity, title, description, webpageUrl), emptyListener);
			break;
		}
	}
	
	static ShareHelper.ShareListener emptyListener = new ShareHelper.ShareListener() {
		@Override
		public void onSuccess(int way) {
		}
		@Override
		public void onError(int way, String errCode, Throwable e) {
		}
		@Override
		public void onCancel(int way) {
		}
	};
	
	private static Bundle buildQqBundle(final Context context, String title, String text, String pageUrl)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", text);
		bundle.putString("targetUrl", pageUrl);
		// The QQ thumbnail is a fixed remote image address, unlike the WeChat and Weibo payloads,
		// which decode a local drawable.
		bundle.putString("imageUrl", "http://fund-share.example/image/logo.png");
		bundle.putString("appName", context.getResources().getString(R.string.app_name));
		return bundle;
	}

	private static WXMediaMessage buildWeixinMessage(final Context context, String title, String text, String pageUrl)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = pageUrl;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = text;

		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.gjj_share_logo);
		// The decoded bitmap is recycled inside bitmapToBytes, so it must not be used again after
		// this call.
		message.thumbData = bitmapToBytes(thumb, true);
		return message;
	}

	private static BaseRequest buildWeiboRequest(final Context context,String title, String text, String pageUrl)
	{
		BaseRequest req = null;

		int supportApi = ShareHelper.getInstance().getWeiboApi(context).getWeiboAppSupportAPI();
		// Clients at or above this support level get a multi-message carrying the text with the
		// link appended plus an image; older ones get a single webpage object.
		if (supportApi >= 10351) {
			WeiboMultiMessage msg = new WeiboMultiMessage();
			TextObject textObject = new TextObject();
			textObject.text = text + " " + pageUrl;

			ImageObject imageObject = new ImageObject();
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gjj_share_logo);
			imageObject.setImageObject(bitmap);

			msg.textObject = textObject;
			msg.imageObject = imageObject;

			SendMultiMessageToWeiboRequest multiReq = new SendMultiMessageToWeiboRequest();
			// The transaction id is a random UUID with its hyphens removed, giving 32 hex
			// characters.
			multiReq.transaction = "" + UUID.randomUUID().toString().replace("-", "");
			multiReq.multiMessage = msg;

			req = multiReq;
		} else {
			WeiboMessage weiboMessage = new WeiboMessage();
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = title;
			mediaObject.actionUrl = pageUrl;
			mediaObject.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.gjj_share_logo));
			mediaObject.description = context.getResources().getString(R.string.app_name);
			weiboMessage.mediaObject = mediaObject;
			mediaObject.defaultText = text;

			SendMessageToWeiboRequest singleReq = new SendMessageToWeiboRequest();
			// The single-message path uses the current time in milliseconds as its transaction id.
			singleReq.transaction = String.valueOf(System.currentTimeMillis());
			singleReq.message = weiboMessage;

			req = singleReq;
		}

		return req;
	}

	/**
	 * Compresses the bitmap to PNG in memory and returns the bytes; with needRecycle true, the
	 * bitmap is recycled right after compression, so the caller must not draw it afterwards.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		// The bytes are taken before closing, and any close failure is only printed.
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
