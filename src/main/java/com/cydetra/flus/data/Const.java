/*
 * Collects the app's shared settings in static fields: server base URLs and ports, PRT_ and
 * OPCODE_ code strings grouped by prefix, short type codes, integer constants, and device, user
 * and chat values that other code fills in at run time. Because every member is static, all
 * classes read and write one shared copy directly, and the object from getInstance holds nothing
 * of its own.
 */
package com.cydetra.flus.data;

public class Const {
	/**
	 * isGstore is final and set from a literal, so it is a compile-time constant: Java copies
	 * false into each class that tests it, and changing it means rebuilding those classes, as with
	 * the other literal finals here.
	 */
	public static final boolean isGstore = false;
	
	private static Const instance;
	/**
	 * Creates the instance on the first call and returns that same object on every later call;
	 * since all fields are static, going through the instance or the class name reaches the same
	 * values.
	 */
	public static Const getInstance(){
		if( instance == null ) {
			instance = new Const();
		}
		return instance;
	}
	
	/**
	 * CHAT_IP can be reassigned, but SERVER_URL_CHAT_HTTP copies it once when the class
	 * initializes, so a later assignment changes CHAT_IP alone and the chat URL keeps the first
	 * value.
	 */
	public static String CHAT_IP = "203.0.113.10";
	public static final String SERVER_URL_CHAT_HTTP = "http://" + CHAT_IP +"/app/api/";
	/**
	 * Both base URLs share one host and path, differ only in scheme, and end with a slash, so a
	 * relative path can be appended without adding one.
	 */
	public static final String SERVER_URL_HTTP = "http://api.service.example/app/api/";
	public static final String SERVER_URL_HTTPS = "https://api.service.example/app/api/";

	/**
	 * SVR_PORT and SVR_PORT_CHAT hold the same number as separate constants; changing one leaves
	 * the other as is.
	 */
	public static final int SVR_PORT = 10800;
	public static final String SVR_IP = "api.service.example";
	public static final int SVR_PORT_CHAT = 10800;
	
	
	/**
	 * These descriptors start as null and stay null until other code assigns them, so any reader
	 * must handle null.
	 */
	public static String appVer = null;
	public static String appNm = null;
	public static String osVer = null;
	public static String osType = null;
	public static String devId = null;
	public static String devNm = null;
	public static String devLang = null;
	public static String phoneNo = null;
	public static String natCd = null;
	public static String gmt = null;
	public static String encYn = null;
	public static String encNm = null;
	public static final int UDID = 90;

	public static String cmd = null;
	
	/**
	 * In this block only device_sdcard_path starts as null; the rest start with a value: the two
	 * app_folder strings, an empty string, 0, false, or 1 for NOTIFICATION_NUMBER.
	 */
	public static String device_sdcard_path = null;
	public static String app_folder = "flus";
	public static String app_folder2 = ".flus";
	public static String gcm_msg = "";
	public static String topClassName = "";
	public static int device_width = 0;
	public static int device_height = 0;
	public static int NOTIFICATION_NUMBER = 1;
	
	public static String NOTIFICATiON_MESSAGE = "";
	public static boolean isTopActivity = false;
	public static String user_seq = "";
	public static String otherNickName = "";
	public static String otherNATCD = "";
	public static String otherLNGCD = "";
	public static String otherSEQ = "";
	public static String myLNGCD = "";
	public static String pushType = "";
	public static String otherImgUrl = "";
	public static final String OPCODE_EOF = "EOF";	
	
	public static final String OPCODE_HNI = "HNI";
	
	/**
	 * INTERFACE_VER is a string so its leading zeros survive; parsed as an int it would be 1 and
	 * no longer match "001".
	 */
	public static final String INTERFACE_VER = "001";

	/**
	 * Each PRT_ value is the constant's name without the PRT_ prefix, so the string can be read
	 * off the name, except in the chat group below.
	 */
	public static final String PRT_STS_0010 = "STS_0010";
	public static final String PRT_STS_0020 = "STS_0020";
	public static final String PRT_STS_0030 = "STS_0030";
	public static final String PRT_STS_0040 = "STS_0040";
	
	public static final String PRT_MEM_0010 = "MEM_0010";
	public static final String PRT_MEM_0020 = "MEM_0020";
	public static final String PRT_MEM_0030 = "MEM_0030";
	public static final String PRT_MEM_0040 = "MEM_0040";
	public static final String PRT_MEM_0050 = "MEM_0050";
	public static final String PRT_MEM_0055 = "MEM_0055";
	public static final String PRT_MEM_0060 = "MEM_0060";
	public static final String PRT_MEM_0070 = "MEM_0070";
	public static final String PRT_MEM_0080 = "MEM_0080";
	public static final String PRT_MEM_0090 = "MEM_0090";

	public static final String PRT_SHA_0010 = "SHA_0010";
	public static final String PRT_SHA_0020 = "SHA_0020";
	public static final String PRT_SHA_0030 = "SHA_0030";
	public static final String PRT_SHA_0040 = "SHA_0040";
	public static final String PRT_SHA_0050 = "SHA_0050";
	public static final String PRT_SHA_0060 = "SHA_0060";
	public static final String PRT_SHA_0070 = "SHA_0070";
	
	public static final String PRT_ALT_0010 = "ALT_0010";
	public static final String PRT_ALT_0020 = "ALT_0020";
	public static final String PRT_ALT_0030 = "ALT_0030";
	public static final String PRT_ALT_0035 = "ALT_0035";
	public static final String PRT_ALT_0040 = "ALT_0040";
	public static final String PRT_ALT_0045 = "ALT_0045";
	public static final String PRT_ALT_0050 = "ALT_0050";
	public static final String PRT_ALT_0060 = "ALT_0060";
	public static final String PRT_ALT_0070 = "ALT_0070";
	public static final String PRT_ALT_0080 = "ALT_0080";
	
	public static final String PRT_HLP_0010 = "HLP_0010";
	public static final String PRT_HLP_0020 = "HLP_0020";
	public static final String PRT_HLP_0030 = "HLP_0030";
	
	public static final String PRT_SYS_0010 = "SYS_0010";

	/**
	 * The chat codes use the CHA_ prefix in their values although the constant names say CHAT, so
	 * a search by value must look for CHA_, not CHAT_.
	 */
	public static final String PRT_CHAT_0010 = "CHA_0010";
	public static final String PRT_CHAT_0020 = "CHA_0020";
	public static final String PRT_CHAT_0030 = "CHA_0030";
	public static final String PRT_CHAT_0035 = "CHA_0035";
	public static final String PRT_CHAT_0040 = "CHA_0040";
	public static final String PRT_CHAT_0050 = "CHA_0050";
	
	public static final String PRT_NOTI_0010 = "NOTI_0010";
	public static final String PRT_NOTI_0020 = "NOTI_0020";
	
	public static final String PRT_PRO_0010 = "PRO_0010";
	public static final String PRT_PRO_0020 = "PRO_0020";
	public static final String PRT_PRO_0030 = "PRO_0030";
	public static final String PRT_PRO_0040 = "PRO_0040";
	public static final String PRT_PRO_0050 = "PRO_0050";
	
	public static final String PRT_TAR_0010 = "TAR_0010";
	public static final String PRT_TAR_0020 = "TAR_0020";
	public static final String PRT_TAR_0030 = "TAR_0030";
	public static final String PRT_TAR_0040 = "TAR_0040";
	public static final String PRT_TAR_0050 = "TAR_0050";
	public static final String PRT_TAR_0060 = "TAR_0060";
	public static final String PRT_TAR_0070 = "TAR_0070";
	public static final String PRT_TAR_0080 = "TAR_0080";
	
	public static final String PRT_ITM_0010 = "ITM_0010";
	public static final String PRT_ITM_0020 = "ITM_0020";
	public static final String PRT_ITM_0030 = "ITM_0030";
	public static final String PRT_ITM_0040 = "ITM_0040";
	public static final String PRT_ITM_0050 = "ITM_0050";
	
	public static final String PRT_MAT_0010 = "MAT_0010";
	public static final String PRT_MAT_0015 = "MAT_0015";
	public static final String PRT_MAT_0020 = "MAT_0020";
	public static final String PRT_MAT_0030 = "MAT_0030";
	public static final String PRT_MAT_0040 = "MAT_0040";
	public static final String PRT_MAT_0041 = "MAT_0041";
	public static final String PRT_MAT_0045 = "MAT_0045";
	public static final String PRT_MAT_0050 = "MAT_0050";
	public static final String PRT_MAT_0055 = "MAT_0055";
	public static final String PRT_MAT_0060 = "MAT_0060";
	public static final String PRT_MAT_0070 = "MAT_0070";
	public static final String PRT_MAT_0080 = "MAT_0080";
	public static final String PRT_MAT_0090 = "MAT_0090";
	public static final String PRT_MAT_0100 = "MAT_0100";
	public static final String PRT_MAT_0110 = "MAT_0110";
	
	
	public static final String PRT_CPN_0010 = "CPN_0010";
	
	public static final String TYPE_TIMEBAR = "TIMEBAR";
	public static final String TYPE_GET_SERVER = "S";
	public static final String TYPE_GET_APP = "A";
	public static final String TYPE_TEXT = "T";
	public static final String TYPE_PHOTO = "P";
	public static final String TYPE_EMOTICON = "E";
	
	
	/**
	 * TYPE_INVOKE and TYPE_RETURN are the strings "1" and "2", not ints, so they match only string
	 * values compared with equals.
	 */
	public static final String TYPE_INVOKE = "1";
	public static final String TYPE_RETURN = "2";
	public static final String OPCODE_JOI = "JOI";
	
	public static final String OPCODE_JOR = "JOR";
	
	public static final String OPCODE_REI = "REI";
	public static final String OPCODE_SRR = "SRR";
	public static final String OPCODE_SNI = "SNI ";
	public static final int SESSIONID = 104;
	public static final int TOKENID = 103;
	
	public static final int SENDERID = 1;
	
	public static final int RECEVIERID = 2;
	
	
	
	public static final int RCVTIME = 6;
	
	public static final int RCVTYPE = 7;
	
	
	public static final int MSGTYPE = 3;
	
	
		
	public static final int WRTTIME = 5;
	
	
	public static final int MSGTEXT = 4;
	
	/**
	 * ME and OTHER reuse 1 and 2, the values of SENDERID and RECEVIERID, so a bare int does not
	 * show which pair it came from.
	 */
	public static final int ME = 1;
	
	public static final int OTHER = 2;
	
	public static final int RESULT = 99;
	
	
	public static final int RESPONSE = 105;
	
	
	public static final String PROTOCOL_TYPE = "protocolType";
	public static final String PROTOCOL_NAME = "FMC";
	
	public static final int LANGCD = 101;
	
	public static final int ACTTYPE = 102;
	
	/**
	 * IMGSEQ and the four image size constants after it take the consecutive values 10 to 14.
	 */
	public static final int IMGSEQ = 10;
	
	public static final int OIMGWIDTH = 11;
	
	public static final int OIMGHEIGHT = 12;
	
	public static final int TIMGWIDTH = 13;
	
	public static final int TIMGHEIGHT = 14;
	
	public static final String THUMBNAIL_IMG = "TM";
	
	/**
	 * PROTOCOL_UPIMG_CHAT holds the same string as PRT_CHAT_0010, so either name matches that one
	 * code.
	 */
	public static final String PROTOCOL_UPIMG_CHAT = "CHA_0010";
	
	public static final int DESCRPTIION = 199;
	


}
