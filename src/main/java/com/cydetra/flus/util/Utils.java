/*
 * Gathers device and locale details (app version, OS release, model, language, phone number,
 * country code and time-zone offset) and shows short toast messages.
 */
package com.cydetra.flus.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	//앱 버전 가져오기
	public String getApplicationVer(Context context) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		};
		
		return pi.versionName;
	}
	
	//빌드 버전 가져오기
	public String getBuildVer() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	//디바이스 아이디 가져오기
	public String getDeviceId(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.getDeviceId();
	}
	
	//디바이스 이름 가져오기
	public String getDeviceName() {
		return android.os.Build.MODEL;
	}
	
	//디바이스 언어설정을 가져오기
	public String getDeviceLanguge(Context context) {
		return Locale.getDefault().getLanguage();
	}
	
	//에셋의 국가코드 JSON 읽기
	private String loadJSONFromAsset(Context context) {
		String json = null;
		try {
			InputStream is = context.getAssets().open("nat_cd2.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Returns the "CODE" string under the langCd entry, or "" when that entry or CODE is missing,
	 * because the JSONException is caught.
	 */
	private String loadJSONNatName(Context context, String langCd){
		String json = loadJSONFromAsset(context);
		String natCd = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			natCd = jsonObject.getJSONObject(langCd).optString("CODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return natCd;
	}
	
	//핸드폰번호 가져오기
	public String getPhoneNum(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = telephony.getLine1Number();
		if(phoneNum!=null&&phoneNum.startsWith("+82")){
			phoneNum = phoneNum.replaceFirst("\\+82", "0");
		}else if(phoneNum!=null&&phoneNum.startsWith("82")){
			phoneNum = phoneNum.replaceFirst("82", "0");
		}
		
		return phoneNum;
	}
	
	/**
	 * Returns the lowercased three-letter ISO country of the configured locale, such as "kor",
	 * which is the value PreferenceUtil.isDistanceKm() compares against.
	 */
	public String getCountryCode(Context context){
		Locale locale = context.getResources().getConfiguration().locale;
		
		return locale.getISO3Country().toString().toLowerCase();
	}
	
	//GMT 기준 시간대 오프셋 가져오기
	public String getTimeZone() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		DateFormat dateFormat = new SimpleDateFormat("Z");
		
		return dateFormat.format(currentLocalTime);
	}
	
	/**
	 * Shows serverMessage as given for a short time. It must be non-null, because equals is called
	 * on it.
	 */
	public static void showErrorMessage(Context context, String serverMessage) {
		Toast toast = Toast.makeText(context, serverMessage.equals("N/A")?"N/A":serverMessage, Toast.LENGTH_SHORT);
		toast.show();
	}
	

}
