/*
 * Reports whether the device has Wi-Fi, mobile or WiMAX connectivity, through the deprecated
 * per-type ConnectivityManager lookups. "Connected or connecting" counts as on, and a null context
 * counts as off.
 */
package com.cydetra.flus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <pre>
 * 1. 패키지명	: com.cydetra.flus.util.ConnectInternet.java
 * 2. 설명		: 현재 접속된 통신 상태를 반환
 * </pre>
 */
public class ConnectInternet
{
	
	public static boolean isWifiOn(Context context)
	{
		boolean isWifi = false;
		if(context != null){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wi-fi network현황
			isWifi = wifiinfo != null && wifiinfo.isConnectedOrConnecting();
		}
		return isWifi;
	}
	
	public static boolean is3GOn(Context context)
	{
		boolean is3g = false;
		if(context != null){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 3g network현황
			is3g = mobileinfo != null && mobileinfo.isConnectedOrConnecting();
		}
		return is3g;
	}
	
	public static boolean isWIBROOn(Context context){
		boolean wibro = false;
		if(context != null){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try{
				// getNetworkInfo returns null on devices without WiMAX. The resulting
				// NullPointerException is caught, so the answer is false.
				wibro = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnectedOrConnecting();
			}catch(NullPointerException ne){}
		}
		return wibro;
	}

	
	public static boolean isConnect(Context context){
		// The check short-circuits at the first network found on. Since every check returns false
		// for a null context, the result is false then.
		return (is3GOn(context) || isWifiOn(context) || isWIBROOn(context));
	}
}
