/*
 * Developer settings screen for switching the API base address held in the static
 * ApiConfig.baseUrl. Two radio buttons switch between a fixed debug address and a fixed release
 * address, a text field accepts a custom address, and a reset button clears the saved domain. Each
 * change of address goes through restartSession, which resets the ApiConfig domain, logs the user
 * out and broadcasts the logout, then refreshes the hint that shows the current address.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import com.lormevio.busevents.LogoutEvent;
import com.lormevio.infra.BusProvider;
import com.lormevio.logger.Logger;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.StringUtils;

/**
 * 用于设置请求url
 */
public class DebugActivity extends BaseActivity
{
	private AutoCompleteTextView hostInput;
	private AppCompatRadioButton debugRadio;
	private AppCompatRadioButton releaseRadio;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		initSwipeBack();
		initRadioButtons();
		initHostHint();
		// The reset and confirm buttons both reach onClick; the reset branch does not log the user
		// out.
		setClickListenersById(new int[]{R.id.btn_host_reset, R.id.btn_host_confirm});
	}

	@Override public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
		case R.id.btn_host_confirm:
			applyHost();
			break;
		case R.id.btn_host_reset:
			// Clears the saved domain string and the ApiConfig domain, then shows the resulting
			// base URL in the hint.
			AppUtils.saveUserString(getApplicationContext(), "SP_DOMAIN", "");
			ApiConfig.getInstance(this).resetDomain();
			refreshHostHint();
			break;
		}
	}

	private void initSwipeBack()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("开发者选项");
	}

	private void initRadioButtons()
	{
		hostInput = (AutoCompleteTextView) findViewById(R.id.tv_auto);
		// The initial checked state is set before the listeners are attached, so opening the
		// screen does not trigger a logout.
		boolean debugSelected = "http://debug.api.example".equals(ApiConfig.baseUrl);
		debugRadio = (AppCompatRadioButton) findViewById(R.id.rb_debug);
		debugRadio.setChecked(debugSelected);
		debugRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				// Only the newly checked button acts; the one being unchecked gets isChecked false
				// and does nothing, so one switch restarts the session once.
				if (isChecked)
				{
					ApiConfig.baseUrl = "http://debug.api.example";
					restartSession();
					Logger.printFormat(ApiConfig.baseUrl);
				}
			}
		});
		releaseRadio = (AppCompatRadioButton) findViewById(R.id.rb_release);
		releaseRadio.setChecked(!debugSelected);
		releaseRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				if (isChecked)
				{
					ApiConfig.baseUrl = "https://release.api.example";
					restartSession();
					Logger.printFormat(ApiConfig.baseUrl);
				}
			}
		});
	}

	private void initHostHint()
	{
		hostInput.setHint("当前域名：" + ApiConfig.baseUrl);
	}

	private void applyHost()
	{
		hostInput.setError(null);
		String host = hostInput.getText().toString();
		if (StringUtils.isBlank(host))
		{
			hostInput.setError("请输入域名");
		} else if (!isValidHost(host))
		{
			hostInput.setError("请合法的域名或IP");
		} else if (!host.equalsIgnoreCase(ApiConfig.baseUrl))
		{
			ApiConfig.baseUrl = host;
			restartSession();
		}
	}

	/**
	 * 清除用户登录信息
	 */
	private void clearUserSession()
	{
		// Logs out over HTTP and forgets the saved phone and mobile number, then notifies
		// listeners three ways: a local broadcast, a bus event and a broadcast limited to this
		// package.
		HttpClientUtils.logout(this);
		LoginConfirmActivity.clearSavedPhone(this);
		AppUtils.saveUserString(this, "LOCAL_USER_MOBILENO_KEY", "");

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT_SUCCESS"));
		BusProvider.getInstance().post(new LogoutEvent());
		Intent pushIntent = new Intent("com.lormevio.push.ACCOUT_EXIT");
		pushIntent.setPackage(getPackageName());
		sendBroadcast(pushIntent);
	}

	private void restartSession()
	{
		ApiConfig.getInstance(this).resetDomain();
		clearUserSession();
		showToast("请重新登录");
		refreshHostHint();
	}

	private void refreshHostHint()
	{
		hostInput.setHint("当前域名：" + ApiConfig.baseUrl);
	}

	private boolean isValidHost(String host)
	{
		return !StringUtils.isBlank(host) && (host.startsWith("http://")
												  || host.startsWith("https://")
												  || host.startsWith("ws://"));
	}
}
