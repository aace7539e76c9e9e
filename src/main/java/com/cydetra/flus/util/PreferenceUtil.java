/*
 * Keeps the app's per-device and per-user settings as named key-value entries, reached through one
 * shared instance. Each setting has a put method and a read method, and both call the inherited
 * put and get with the same key constant, so the pair stays matched only while both use that
 * constant. String values are read with the one-argument get. Int and boolean values pass a
 * default, which the getter returns when nothing is stored. The distance-unit reading is the only
 * one that combines two entries: its default depends on the stored country code.
 */
package com.cydetra.flus.util;

import android.content.Context;

public class PreferenceUtil extends BasePreferenceUtil {

	/**
	 * The string values are the stored key names. Changing one leaves values saved under the old
	 * name unreachable through these methods, so keys such as "contry_code" must stay exactly as
	 * they are.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "app_version";
	private static final String PROPERTY_APP_NM = "app_name";
	private static final String PROPERTY_OS_VERSION = "os_version";
	private static final String PROPERTY_OS_TYPE = "os_type";
	private static final String PROPERTY_DEVICE_ID = "device_id";
	private static final String PROPERTY_DEVICE_NAME = "device_name";
	private static final String PROPERTY_DEVICE_LANG = "device_lang";
	private static final String PROTERTY_PHONE_NUM = "phone_num";
	private static final String PROPERTY_NAT_CD = "contry_code";
	private static final String PROPERTY_GMT = "time_zone";
	private static final String PROPERTY_USERSEQ = "userseq";
	private static final String PROPERTY_AUTH_KEY = "auth_key";
	private static final String PROPERTY_FACEBOOK_ID = "facebook_id";
	private static final String PROPERTY_FACEBOOK_ACCESS_TOKEN = "access_token";
	private static final String PROPERTY_LOCATION_LAT = "location_lat";
	private static final String PROPERTY_LOCATION_LONG = "location_long";
	private static final String PROPERTY_LOOKING_FOR_GENDER = "looking_for_gender";
	private static final String PROPERTY_MY_GENDER = "my_gender";
	private static final String PROPERTY_ITEM_NUM = "item_num";
	private static final String PROPERTY_USER_PROFILE_IMG_YN = "user_profile_img_yn";
	private static final String PROPERTY_IS_TUTORIAL_READ = "is_tutorial_read";

	/**
	 * These are two separate entries, a boolean flag and a string, so writing one never changes
	 * the other.
	 */
	private static final String PROPERTY_IS_PASSWORD = "is_password";	
	private static final String PROPERTY_PASSWORD = "password";

	private static final String PROPERTY_IS_DISTANCE_KM = "is_distance_km";


	/* 알람 설정 */	
	private static final String PROPERTY_ALARM_SOUND = "alarm_sound";
	private static final String PROPERTY_ALARM_VIBRATION = "alarm_vibration";
	private static final String PROPERTY_ALARM_PUSH = "alarm_push";
	private static final String PROPERTY_MOVE_PUSH = "move_push";

	/* 노티메세지 및 푸쉬타입 */	
	private static final String PROPERTY_PUSH_MSG = "push_msg";
	/**
	 * Message, type and other-seq are written by separate calls, so the three push entries agree
	 * with each other only if the caller stores all three.
	 */
	private static final String PROPERTY_PUSH_TYPE = "push_type";
	private static final String PROPERTY_PUSH_OTHERSEQ = "push_otherseq";	
	
	

	/**
	 * The single shared instance, created on the first call to instance() and never reset by this
	 * class.
	 */
	private static PreferenceUtil _instance = null;
	
	/**
	 * Synchronized so that two threads making the first call cannot build two instances. Only the
	 * first call's context is used; later calls ignore their argument.
	 */
	public static synchronized PreferenceUtil instance(Context context) {
		if (_instance == null) {
			_instance = new PreferenceUtil(context);
		}
        return _instance;
	}
	
	/**
	 * Protected, so code outside the package and subclasses must go through instance() instead of
	 * building a second object over the same keys.
	 */
	protected PreferenceUtil(Context context) {
		super(context);
	}
	
	/**
	 * Passes the work to the inherited clear(). Getters that take a default then return that
	 * default for any entry clear() removed.
	 */
	public void allClear() {
		clear();
	}
		
	/**
	 * Stores under "registration_id"; regId() reads the same value back.
	 */
	public void putRegId(String regId) {
		put(PROPERTY_REG_ID, regId);
	}

	public String regId() {
		return get(PROPERTY_REG_ID);
	}
	
	public void putAppVersion(String appVersion) {
		put(PROPERTY_APP_VERSION, appVersion);
	}

	public String appVersion() {
		return get(PROPERTY_APP_VERSION);
	}
	
	public void putAppNm(String appNm) {
		put(PROPERTY_APP_NM, appNm);
	}

	public String appNm() {
		return get(PROPERTY_APP_NM);
	}
	
	public void putOsVersion(String osVersion) {
		put(PROPERTY_OS_VERSION, osVersion);
	}

	public String osVersion() {
		return get(PROPERTY_OS_VERSION);
	}

	public void putOsType(String osType) {
		put(PROPERTY_OS_TYPE, osType);
	}

	public String osType() {
		return get(PROPERTY_OS_TYPE);
	}
	
	public void putDeviceId(String deviceId) {
		put(PROPERTY_DEVICE_ID, deviceId);
	}
	
	public String deviceId() {
		return get(PROPERTY_DEVICE_ID);
	}
	
	public void putDeviceName(String deviceName) {
		put(PROPERTY_DEVICE_NAME, deviceName);
	}
	
	public String deviceName() {
		return get(PROPERTY_DEVICE_NAME);
	}
	
	public void putDeviceLang(String deviceLang) {
		put(PROPERTY_DEVICE_LANG, deviceLang);
	}

	public String deviceLang() {
		return get(PROPERTY_DEVICE_LANG);
	}
		
	public void putPhoneNum(String phoneNum) {
		put(PROTERTY_PHONE_NUM, phoneNum);
	}
	
	public String phoneNum() {
		return get(PROTERTY_PHONE_NUM);
	}
	
	public void putNatCd(String natCd) {
		put(PROPERTY_NAT_CD, natCd);
	}
	
	public String natCd() {
		return get(PROPERTY_NAT_CD);
	}
	
	/**
	 * Stored as the time zone string read by gmt().
	 */
	public void putGmt(String gmt) {
		put(PROPERTY_GMT, gmt);
	}
	
	public String gmt() {
		return get(PROPERTY_GMT);
	}

	public void putUserSeq(String userseq) {
		put(PROPERTY_USERSEQ, userseq);
	}

	public String userSeq() {
		return get(PROPERTY_USERSEQ);
	}
	
	public void putAuthKey(String auth_key) {
		put(PROPERTY_AUTH_KEY, auth_key);
	}
	
	public String authKey() {
		return get(PROPERTY_AUTH_KEY);
	}
	
	public void putFacebookId(String facebookId) {
		put(PROPERTY_FACEBOOK_ID, facebookId);
	}

	public String facebookId() {
		return get(PROPERTY_FACEBOOK_ID);
	}
	
	public void putFacebookAccessToken(String facebookAccessToken) {
		put(PROPERTY_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
	}

	public String facebookAccessToken() {
		return get(PROPERTY_FACEBOOK_ACCESS_TOKEN);
	}
	
	/**
	 * Coordinates are stored as strings, so callers convert them to and from numbers themselves. A
	 * missing value comes back from the one-argument get, not as a number.
	 */
	public void putLocationLat(String locationLat) {
		put(PROPERTY_LOCATION_LAT, locationLat);
	}

	public String locationLat() {
		return get(PROPERTY_LOCATION_LAT);
	}
	
	public void putLocationLong(String locationLong) {
		put(PROPERTY_LOCATION_LONG, locationLong);
	}
	
	public String locationLong() {
		return get(PROPERTY_LOCATION_LONG);
	}

	public void putLookingForGender(String gender) {
		put(PROPERTY_LOOKING_FOR_GENDER, gender);
	}
	
	public String lookingForGender() {
		return get(PROPERTY_LOOKING_FOR_GENDER);
	}

	public void putMyGender(String mygender) {
		put(PROPERTY_MY_GENDER, mygender);
	}

	public String myGender() {
		return get(PROPERTY_MY_GENDER);
	}
	
	/**
	 * Stored as an int; itemNum() returns 0 when nothing has been stored.
	 */
	public void putItemNum(int num){
		put(PROPERTY_ITEM_NUM, num);
	}

	public int itemNum() {
		return get(PROPERTY_ITEM_NUM, 0);
	}	
	
	public void putIsPassword(boolean isPassword) {
		put(PROPERTY_IS_PASSWORD, isPassword);
	}

	public boolean isPassword() {
		return get(PROPERTY_IS_PASSWORD, false);
	}
	
	public void putPassword(String password) {
		put(PROPERTY_PASSWORD, password);
	}
	
	public String password() {
		return get(PROPERTY_PASSWORD);
	}
	
	public void putIsAlarmSound(boolean isAlaramSound) {
		put(PROPERTY_ALARM_SOUND, isAlaramSound);
	}

	/**
	 * Defaults to true, as do isAlarmVibration() and isAlarmPush(), so these count as on until
	 * false is stored. isMovePush() defaults to false instead.
	 */
	public boolean isAlarmSound() {
		return get(PROPERTY_ALARM_SOUND, true);
	}
	
	public void putIsAlarmVibration(boolean isAlarmVibration) {
		put(PROPERTY_ALARM_VIBRATION, isAlarmVibration);
	}

	public boolean isAlarmVibration() {
		return get(PROPERTY_ALARM_VIBRATION, true);
	}
	
	public void putIsAlarmPush(boolean isAlarmPush) {
		put(PROPERTY_ALARM_PUSH, isAlarmPush);
	}

	public boolean isAlarmPush() {
		return get(PROPERTY_ALARM_PUSH, true);
	}
	
	public void putIsMovePush(boolean isMovePush) {
		put(PROPERTY_MOVE_PUSH, isMovePush);
	}

	public boolean isMovePush() {
		return get(PROPERTY_MOVE_PUSH, false);
	}	
	
  	
	public void putPushMSG(String pushMsg) {
		put(PROPERTY_PUSH_MSG, pushMsg);
	}
	
	public String pushMSG() {
		return get(PROPERTY_PUSH_MSG);
	}
	
	public void putPushType(String pushType) {
		put(PROPERTY_PUSH_TYPE, pushType);
	}
	
	public String pushType() {
		return get(PROPERTY_PUSH_TYPE);
	}
	
	public void putPushOtherSeq(String pushOtherseq) {
		put(PROPERTY_PUSH_OTHERSEQ, pushOtherseq);
	}
	
	public String pushOtherSeq() {
		return get(PROPERTY_PUSH_OTHERSEQ);
	}

	
	public void putUserPofileImgYn(boolean userProfileImgYn) {
		put(PROPERTY_USER_PROFILE_IMG_YN, userProfileImgYn);
	}
	
	public boolean isUserProfileImgYn() {
		return get(PROPERTY_USER_PROFILE_IMG_YN, false);
	}
	
	public void putIsTutorialRead(boolean isRead) {
		put(PROPERTY_IS_TUTORIAL_READ, isRead);
	}

	public boolean isTutorialRead() {
		return get(PROPERTY_IS_TUTORIAL_READ, false);
	}
	
	public void putIsDistanceKm(boolean isKM) {
		put(PROPERTY_IS_DISTANCE_KM, isKM);
	}
	
	/**
	 * The country code chooses only the default, so a value stored with putIsDistanceKm() always
	 * wins. With nothing stored, a code of "kor" gives true, and any other code, including null,
	 * gives false; for example, "usa" returns false. "kor" is in the lowercase three-letter form
	 * that Utils.getCountryCode() returns.
	 */
	public boolean isDistanceKm() {
		String natCd = natCd();
		if("kor".equals(natCd)){
			return get(PROPERTY_IS_DISTANCE_KM, true);
		}else{
			return get(PROPERTY_IS_DISTANCE_KM, false);
		}
	}


	
	
}
