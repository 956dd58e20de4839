package com.lormevio.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.CreditInquiryLogin1Activity;
import com.lormevio.funds.FundMainFragment;
import com.lormevio.funds.GjjQueryActivity;
import com.lormevio.funds.WebActivity;

import java.net.URISyntaxException;

public class EntryLauncher {

	/**
	 * Filled by the load callback below and shared across calls; while it stays null the
	 * account-detail shortcut is skipped.
	 */
	public static GjjDefaultUserData userData;
	private static Dialog progressDialog;

	public static Uri resolveUri(Context context, String url) {
		Uri uri;
		if (!TextUtils.isEmpty(url) && url.startsWith("res://")) {
			String name = url.replace("res://", "");
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			uri = Uri.parse("res://" + context.getPackageName() + "/" + id);
		} else {
			uri = Uri.parse(AppUtils.withBaseUrl(url));
		}
		return uri;
	}

	public static void handleEntryClick(final Context context, final FragmentManager fragmentManager, final GjjHomeEntryItemData entryItemData) {
		if (entryItemData == null) {
			return;
		}
		// Entries with logincheck 1 stop here with a toast and the normal login box when no appId
		// is stored. With a null fragmentManager this check is skipped and the entry runs anyway.
		if (fragmentManager != null && entryItemData.getLogincheck() == 1 && TextUtils.isEmpty(AppUtils.getUserString(context, "appId"))) {
			Toast.makeText(context, R.string.gjj_oprate_afterlogin, Toast.LENGTH_SHORT).show();
			LoginDialogs.show(fragmentManager, LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
		} else if (entryItemData.getType() == 0) {

			//内部资源 1 或者 外链 0
			if ("1".equals(entryItemData.getAndroid_param())) {
				if (!TextUtils.isEmpty(entryItemData.getTarget())) {
					try {
						Intent intent = parseEntryIntent(context, entryItemData.getTarget());
						context.startActivity(intent);
					} catch (URISyntaxException e) {
					}
				}
			} else {
				WebActivity.launch(context, entryItemData.getTitle(), AppUtils.withBaseUrl(entryItemData.getTarget()));
			}

		} else if (1 == entryItemData.getType()) {

			//应用跳转需要检查
			if (!TextUtils.isEmpty(entryItemData.getAndroid_param()) && entryItemData.getAndroid_param().contains("actiontype=queryaccountdetail")) {
				// On the first visit user data is loaded asynchronously and this call returns. The
				// callback marks the data loaded and re-enters this method, which then takes the
				// userData branch; the dialog closes in onRequestDone.
				if (!FundMainFragment.userDataLoaded) {
					showProgressDialog(context);
					FundMainFragment.loadDefaultUserData(context, new FundMainFragment.UserDataCallback() {
						@Override
						public void onUserDataLoaded(GjjDefaultUserData data) {
							FundMainFragment.userDataLoaded = true;
							userData = data;

							handleEntryClick(context, fragmentManager, entryItemData);
						}

						@Override
						public void onRequestDone() {
							dismissProgressDialog();
						}
					});
					return;
				} else if (userData != null) {
					// businessType stays -1 unless the target holds PARAM_DEFAULT_BUSINESS_TYPE=0
					// or =1. For example, a target with =1 and an account whose business type is 1
					// opens GjjQueryActivity directly.
					int businessType = -1;
					if (!TextUtils.isEmpty(entryItemData.getTarget()) && entryItemData.getTarget().contains("PARAM_DEFAULT_BUSINESS_TYPE=0")) {
						businessType = 0;
					} else if (!TextUtils.isEmpty(entryItemData.getTarget()) && entryItemData.getTarget().contains("PARAM_DEFAULT_BUSINESS_TYPE=1")) {
						businessType = 1;
					}

					if (userData.getAccountList() != null && userData.getAccountList().size() > 0) {
						boolean hasAccount = false;
						for (GjjDefaultUserData.AccountInfoEntity info : userData.getAccountList()) {
							if (businessType == info.getBusinessType()) {
								hasAccount = true;
								break;
							}
						}
						// With no matching account, control falls through to the generic target
						// intent below.
						if (hasAccount) {
							context.startActivity(GjjQueryActivity.createEnforceIntent(context, businessType));
							return;
						}

					}

				}
			} else if (!TextUtils.isEmpty(entryItemData.getAndroid_param()) && entryItemData.getAndroid_param().contains("actiontype=jumpcreditinquirylogin")) {
				context.startActivity(new Intent(context, CreditInquiryLogin1Activity.class));
				return;
			}

			// This is reached for type 1 entries not handled above; a malformed target URI is
			// swallowed, so nothing opens.
			if (!TextUtils.isEmpty(entryItemData.getTarget())) {
				try {
					Intent intent = parseEntryIntent(context, entryItemData.getTarget());
					context.startActivity(intent);
				} catch (URISyntaxException e) {
				}
			}

		} else if (2 == entryItemData.getType()) {
			// Type 2 entries treat the target as a phone number.
			AppUtils.dialPhone(context, entryItemData.getTarget());
		}
	}

	/**
	 * Replaces every "pkg" in the target with this app's package name before parsing. It then
	 * clears any selector and the URI grant flags the string may have set.
	 */
	private static Intent parseEntryIntent(Context context, String target) throws URISyntaxException {
		Intent intent = Intent.parseUri(target.trim().replace("pkg", context.getPackageName()), 0);
		intent.setSelector(null);
		intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
		return intent;
	}

	private static void showProgressDialog(Context context) {
		// Reuses the dialog while it is showing; otherwise it builds a new cancelable one bound to
		// this context.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new Dialog(context, R.style.gjjProgressDialog);
			progressDialog.setCancelable(true);
			progressDialog.setContentView(R.layout.progress_dialog_content);
		}
		progressDialog.show();
	}

	private static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
