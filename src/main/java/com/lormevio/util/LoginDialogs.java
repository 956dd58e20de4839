/*
 * Maps a login box type to the dialog fragment that shows it and forwards the phone number and the
 * follow-up box type to that fragment.
 */
package com.lormevio.util;

import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.LoginBoxFragment;
import com.lormevio.funds.LoginImgyzmFragment;
import com.lormevio.funds.LoginSetpwdFragment;
import com.lormevio.funds.LoginWithPwdFragment;
import com.lormevio.funds.LoginYzmFragment;

public class LoginDialogs {

	public enum LoginBoxType {

		NORMAL_SENDSMS, IMG_YZM, PASSWORD, IMGYZM_AND_HINT_PWD, SMS_HINT_PWD, NORMAL_LOGIN_BOX, ERROR, SET_PWD, FORGET_PWD;
		/**
		 * Only indexes 0 to 5 map to types; any other index becomes ERROR, so SET_PWD and
		 * FORGET_PWD cannot be reached by index.
		 */
		public static LoginBoxType fromIndex(int index) {
			LoginBoxType boxType;
			switch (index) {
				case 0:
					boxType = NORMAL_SENDSMS;
					break;
				case 1:
					boxType = IMG_YZM;
					break;
				case 2:
					boxType = PASSWORD;
					break;
				case 3:
					boxType = IMGYZM_AND_HINT_PWD;
					break;
				case 4:
					boxType = SMS_HINT_PWD;
					break;
				case 5:
					boxType = NORMAL_LOGIN_BOX;
					break;
				default:
					boxType = ERROR;
			}

			return boxType;
		}
	}
	
	/**
	 * Read once when the class is initialised.
	 */
	private static final boolean debugEnabled = LormevioFund.debugEnabled;
	 
	/**
	 * Every shown dialog receives phone. yzmBoxType goes to NORMAL_SENDSMS, IMG_YZM and SET_PWD,
	 * while PASSWORD and the two hint types pass boxType itself. isNoYzmLogin only reaches
	 * LoginYzmFragment.
	 */
	public static void show(FragmentManager fm, LoginBoxType boxType, String phone, LoginBoxType yzmBoxType, boolean isNoYzmLogin) {
		switch (boxType) {
			case NORMAL_SENDSMS:
				LoginYzmFragment.show(fm, phone, yzmBoxType, isNoYzmLogin);
				break;
			case IMG_YZM:
				LoginImgyzmFragment.showDialog(fm, phone, yzmBoxType);
				break;
			case PASSWORD:
				LoginWithPwdFragment.showWithPwd(fm, phone, boxType);
				break;
			case IMGYZM_AND_HINT_PWD:
				LoginImgyzmFragment.showDialog(fm, phone, boxType);
				break;
			case SMS_HINT_PWD:
				LoginYzmFragment.show(fm, phone, boxType, isNoYzmLogin);
				break;
			case SET_PWD:
				LoginSetpwdFragment.showSetpwd(fm, yzmBoxType, phone);
				break;
			case NORMAL_LOGIN_BOX:
				LoginBoxFragment.show(fm, phone, null);
				break;
			// FORGET_PWD and ERROR show nothing; a log line is written only in debug builds.
			default:
				if (debugEnabled) {
					Log.i("LoginHelper", "error");
				}
				break;
		}
	}
}
