/*
 * Thin wrapper over android.util.Log with one on/off flag per level. Each message is prefixed with
 * the calling file, method and line, found from the stack trace. Calls with a null tag, activity
 * or message are silently dropped.
 */
package com.cydetra.flus.util;

import android.app.Activity;
import android.util.Log;

public class Logger {

	/**
	 * All level flags are true and never reassigned here, so every level is logged.
	 */
	private static boolean DEBUG_FLAG = true;
	private static boolean ERROR_FLAG = true;
	private static boolean INFO_FLAG = true;
	private static boolean WARNING_FLAG = true;
	private static boolean VERBOS_FLAG = true;
	
	public static void d(String tag, String msg) {
		if (DEBUG_FLAG) {
			if (tag != null && msg != null)
				Log.d(tag, buildLogMsg(msg));
		}
	}
	
	public static void d(Activity activity, String msg) {
		if (DEBUG_FLAG) {
			// The Activity overloads use the activity's class name, relative to its package, as
			// the tag.
			if (activity != null && msg != null)
				Log.d(activity.getLocalClassName(), buildLogMsg(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR_FLAG) {
			if (tag != null && msg != null)
				Log.e(tag, buildLogMsg(msg));
		}
	}
	
	public static void e(Activity activity, String msg) {
		if (ERROR_FLAG) {
			if (activity != null && msg != null)
				Log.e(activity.getLocalClassName(), buildLogMsg(msg));
		}
	}
	
	public static void i(String tag, String msg) {
		if (INFO_FLAG) {
			if (tag != null && msg != null)
				Log.i(tag, buildLogMsg(msg));
		}
	}
	
	public static void i(Activity activity, String msg) {
		if (INFO_FLAG) {
			if (activity != null && msg != null)
				Log.i(activity.getLocalClassName(), buildLogMsg(msg));
		}
	}
	
	public static void w(String tag, String msg) {
		if (WARNING_FLAG) {
			if (tag != null && msg != null)
				Log.w(tag, buildLogMsg(msg));
		}
	}
	
	public static void w(Activity activity, String msg) {
		if (WARNING_FLAG) {
			if (activity != null && msg != null)
				Log.w(activity.getLocalClassName(), buildLogMsg(msg));
		}
	}
	
	private static String buildLogMsg(String message) {

	       // Index 4 relies on a fixed call depth. On Android, frames 0–1 are the stack capture, 2
	       // is buildLogMsg, 3 is the public d/e/i/w method, so 4 is its caller. Calling
	       // buildLogMsg from another depth reports the wrong frame.
	       StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

	       StringBuilder sb = new StringBuilder();

	       sb.append("[");
	       sb.append(ste.getFileName());
	       sb.append(" > ");
	       sb.append(ste.getMethodName());
	       sb.append(" > ");
	       sb.append("#");
	       sb.append(ste.getLineNumber());
	       sb.append("] ");
	       // Example result: "[MainActivity.java > onCreate > #42] hello".
	       sb.append(message);

	       return sb.toString();
	   }
	
}
