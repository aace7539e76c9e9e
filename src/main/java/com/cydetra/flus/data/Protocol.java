/*
 * Builds JSON requests for a backend API and sends them from an Android app through one shared
 * Protocol object. On first use, getInstance reads app, OS and device values from PreferenceUtil
 * into a header JSON object. That header is embedded in every request the instance sends. Each
 * request method puts its String arguments into a data object under fixed key names. It then
 * passes that object, a protocol type string and a URL built from mServerUrl plus a category path
 * to setParam, or to setParamMulti for file uploads. Those two methods wrap header and data into
 * one envelope, serialize it and start a ProtocolAsyncTask on the thread pool, so every call
 * returns at once and nothing is handed back to the caller.
 */
package com.cydetra.flus.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.cydetra.flus.FlusApplication;
import com.cydetra.flus.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method here returns a result or waits for one. Whatever happens after sending is up to the
 * ProtocolAsyncTask started with the caller's Context, so callers must not expect anything to be
 * ready when a request method returns.
 */
public class Protocol {

    /**
     * One header object per instance, put by reference into every envelope. setHeaderParam changes
     * it in place. Because setParam serializes the envelope at once, a change only affects
     * requests started after it.
     */
    private JSONObject headerParam = new JSONObject();

    private String mParam = null;
    private String mProtocolType = null;

    /**
     * Read from the flus.api system property once, when the instance is constructed, with the
     * built-in default as fallback. Every request URL is this string plus a category such as
     * member/, so the value must end with a slash: a base of x/api would give x/apimember/.
     */
    private String mServerUrl = System.getProperty("flus.api", "http://api.backend.example/app/api/");

    private static Data_Header mDataHeader;
    /**
     * The shared instance. getInstance creates it lazily, and the assignment is made inside
     * createInstance.
     */
    private static Protocol instance;

    /**
     * Private, so the only way to build an instance is createInstance. The header is filled here,
     * so an instance never exists with an empty headerParam.
     */
    private Protocol(String app_ver, String app_nm, String os_ver, String os_type, String dev_id, String dev_nm, String dev_lang, String phone_no, String nat_cd, String gmt, String enc_yn, String enc_nm, String cmd) {
        setHeaderParam(app_ver, app_nm, os_ver, os_type, dev_id, dev_nm, dev_lang, phone_no, nat_cd, gmt, enc_yn, enc_nm, cmd);
    }

    /**
     * Builds the instance on the first call and returns the same object on every later call. The
     * header therefore holds whatever PreferenceUtil returned at that first moment. Any value that
     * was null then is simply missing from the header, because org.json's put removes a key whose
     * value is null.
     */
    public static Protocol getInstance() {
        if (instance == null) {
            // createInstance has already stored the new object in instance, so this assignment
            // stores the same reference again.
            instance = buildWithHeader();
        }
        return instance;
    }

    /**
     * Gathers the ten app and device values through PreferenceUtil on the application context. It
     * needs FlusApplication.getAppContext() to be available before the first getInstance call.
     */
    private static synchronized Protocol buildWithHeader() {
        final String app_ver = PreferenceUtil.instance(FlusApplication.getAppContext()).appVersion();
        final String app_nm = PreferenceUtil.instance(FlusApplication.getAppContext()).appNm();
        final String os_ver = PreferenceUtil.instance(FlusApplication.getAppContext()).osVersion();
        final String os_type = PreferenceUtil.instance(FlusApplication.getAppContext()).osType();
        final String dev_id = PreferenceUtil.instance(FlusApplication.getAppContext()).deviceId();
        final String dev_nm = PreferenceUtil.instance(FlusApplication.getAppContext()).deviceName();
        final String dev_lang = PreferenceUtil.instance(FlusApplication.getAppContext()).deviceLang();
        final String phone_no = PreferenceUtil.instance(FlusApplication.getAppContext()).phoneNum();
        final String nat_cd = PreferenceUtil.instance(FlusApplication.getAppContext()).natCd();
        final String gmt = PreferenceUtil.instance(FlusApplication.getAppContext()).gmt();

        // The last three header fields are fixed here: enc_yn is "N", and enc_nm and cmd are empty
        // strings. The request type does not travel in the header's cmd; it goes to
        // ProtocolAsyncTask separately as protocolType.
        return createInstance(app_ver, app_nm, os_ver, os_type, dev_id, dev_nm, dev_lang, phone_no, nat_cd, gmt, "N", "", "");
    }

    /**
     * Stores the new object in the static field before returning it, so it becomes the shared
     * instance no matter which caller builds it.
     */
    private static synchronized Protocol createInstance(String app_ver, String app_nm, String os_ver, String os_type, String dev_id, String dev_nm, String dev_lang, String phone_no, String nat_cd, String gmt, String enc_yn, String enc_nm, String cmd) {
        instance = new Protocol(app_ver, app_nm, os_ver, os_type, dev_id, dev_nm, dev_lang, phone_no, nat_cd, gmt, enc_yn, enc_nm, cmd);

        return instance;
    }

    /**
     * Overwrites all thirteen keys of the existing headerParam without clearing it first. A
     * non-null argument replaces the old value. A null argument removes that key, because org.json
     * drops keys put with null. Every request started afterwards carries the new values, since all
     * of them embed this same object.
     */
    public void setHeaderParam(String app_ver, String app_nm, String os_ver, String os_type, String dev_id, String dev_nm, String dev_lang, String phone_no, String nat_cd, String gmt, String enc_yn, String enc_nm, String cmd) {
        try {
            headerParam.put("app_ver", app_ver);
            headerParam.put("app_nm", app_nm);
            headerParam.put("os_ver", os_ver);
            headerParam.put("os_type", os_type);
            headerParam.put("dev_id", dev_id);
            headerParam.put("dev_nm", dev_nm);
            headerParam.put("dev_lang", dev_lang);
            headerParam.put("phone_no", phone_no);
            headerParam.put("nat_cd", nat_cd);
            headerParam.put("gmt", gmt);
            headerParam.put("enc_yn", enc_yn);
            headerParam.put("enc_nm", enc_nm);
            headerParam.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the envelope {"header":{...},"body":{"data":{...}}} and starts one asynchronous
     * request for it. For example, reqMEM_0055 with online_yn "Y" sends body
     * {"data":{"userseq":...,"auth_key":...,"online_yn":"Y"}} to mServerUrl + "member/" with type
     * MEM_0055.
     */
    public void setParam(String protocolType, String serverUrl, JSONObject bodyParam, Context context) {
        JSONObject param = new JSONObject();

        try {

            // The shared header object is placed by reference, so its contents at the moment of
            // toString below are what gets sent.
            param.put("header", headerParam);

            JSONObject body = new JSONObject();

            // An empty bodyParam still yields "data":{}, which is what SYS_0010, MEM_0030,
            // MEM_0040 and MEM_0060 send.
            body.put("data", bodyParam);

            param.put("body", body);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new task is created for every request, because an AsyncTask instance can be executed
        // only once and cannot be reused.
        ProtocolAsyncTask pat = new ProtocolAsyncTask(context);
        // The envelope is serialized here, on the caller's thread, so later edits to headerParam
        // or bodyParam do not reach this request. The null fourth argument is the file slot that
        // setParamMulti fills.
        pat.setParam(protocolType, serverUrl, param.toString(), null);

        // From Honeycomb on, plain execute() runs tasks one after another on a single background
        // thread. The thread pool lets several requests run side by side. Before Honeycomb,
        // execute() already used a pool, so the plain call is enough there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pat.execute();
        }
    }


    /*=================================================================*/
                                   /*System*/
    /*=================================================================*/
    public void reqSYS_0010(Context context) {
        // The data object is empty, so only the header fields go to the system/ path.
        final JSONObject param = new JSONObject();

        setParam("SYS_0010", mServerUrl + "system/", param, context);
    }

    /*=================================================================*/
                                   /*MEMBER*/
    /*=================================================================*/
    public void reqMEM_0010(Context context, String userseq, String auth_key, String push_key, String push_yn, String sound) {
        // This pattern holds for every request builder below: each argument is put as a String
        // under a fixed key. A null argument is left out of data rather than sent as JSON null,
        // because org.json removes the key instead. Here five keys are sent: userseq, auth_key,
        // push_key, push_yn and sound.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("push_key", push_key);
            param.put("push_yn", push_yn);
            param.put("sound", sound);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MEM_0010", mServerUrl + "member/", param, context);
    }

    /**
     * Latitude and longitude are passed and sent as strings, so their precision and format are
     * whatever the caller produced. Nothing here parses or range-checks them.
     */
    public void reqMEM_0020(Context context, String userseq, String auth_key, String latitude, String longitude) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("latitude", latitude);
            param.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MEM_0020", mServerUrl + "member/", param, context);
    }

    /**
     * Like SYS_0010, this sends no userseq or auth_key, only an empty data object. MEM_0040 and
     * MEM_0060 follow the same shape and differ only in their type string.
     */
    public void reqMEM_0030(Context context) {
        final JSONObject param = new JSONObject();

        setParam("MEM_0030", mServerUrl + "member/", param, context);
    }

    public void reqMEM_0040(Context context) {
        final JSONObject param = new JSONObject();

        setParam("MEM_0040", mServerUrl + "member/", param, context);
    }

    /**
     * Sends seven keys in one request: the userseq and auth_key pair, fb_id, access_token,
     * push_key and both coordinates. push_key uses the same key name as in MEM_0010.
     */
    public void reqMEM_0050(Context context, String userseq, String auth_key, String fb_id, String access_token, String push_key, String latitude, String longitude) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("fb_id", fb_id);
            param.put("access_token", access_token);
            param.put("push_key", push_key);
            param.put("latitude", latitude);
            param.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MEM_0050", mServerUrl + "member/", param, context);
    }

    /**
     * online_yn is forwarded exactly as given; no value is checked or normalized here.
     */
    public void reqMEM_0055(Context context, String userseq, String auth_key, String online_yn) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("online_yn", online_yn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MEM_0055", mServerUrl + "member/", param, context);
    }

    /**
     * Empty data, sent with type MEM_0060 to member/.
     */
    public void reqMEM_0060(Context context) {
        final JSONObject param = new JSONObject();

        setParam("MEM_0060", mServerUrl + "member/", param, context);
    }

    /**
     * Unlike most requests, this one sends no userseq or auth_key. It sends sixteen profile keys
     * instead. Its nat_cd is separate from the header's nat_cd, so the two may differ. imglist and
     * badgelist are single strings, so any list must already be encoded by the caller.
     */
    public void reqMEM_0070(Context context, String fb_id, String email, String first_nm, String last_nm, String gender, String birthday, String nat_cd, String hair_cd, String body_cd, String job_cd,
                            String latitude, String longitude, String imglist, String badgelist, String mystat, String nationality) {
        final JSONObject param = new JSONObject();

        try {
            param.put("fb_id", fb_id);
            param.put("email", email);
            param.put("first_nm", first_nm);
            param.put("last_nm", last_nm);
            param.put("gender", gender);
            param.put("birthday", birthday);
            param.put("nat_cd", nat_cd);
            param.put("hair_cd", hair_cd);
            param.put("body_cd", body_cd);
            param.put("job_cd", job_cd);
            param.put("latitude", latitude);
            param.put("longitude", longitude);
            param.put("imglist", imglist);
            param.put("badgelist", badgelist);
            param.put("mystat", mystat);
            param.put("nationality", nationality);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MEM_0070", mServerUrl + "member/", param, context);
    }

    /**
     * friendlist is stored as a JSON string value, not an array. A caller holding a list must
     * serialize it first, and the server receives that text as it is.
     */
    public void reqMEM_0080(Context context, String userseq, String auth_key, String friendlist) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("friendlist", friendlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MEM_0080", mServerUrl + "member/", param, context);
    }

    /**
     * likelist follows the same rule as friendlist: one pre-encoded string under the likelist key.
     */
    public void reqMEM_0090(Context context, String userseq, String auth_key, String likelist) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("likelist", likelist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MEM_0090", mServerUrl + "member/", param, context);
    }

    /*=================================================================*/
                                /*NOTICE*/
    /*=================================================================*/
    public void reqNOTI_0010(Context context, String userseq, String auth_key, String page_no) {
        // The paging value goes under the key page_no. TAR_0060 spells its paging key pageno, so
        // copying one builder into the other needs the key changed.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("page_no", page_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("NOTI_0010", mServerUrl + "notice/", param, context);
    }

    /**
     * Adds notiseq to the userseq and auth_key pair and sends it under type NOTI_0020 to notice/.
     */
    public void reqNOTI_0020(Context context, String userseq, String auth_key, String notiseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("notiseq", notiseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("NOTI_0020", mServerUrl + "notice/", param, context);
    }
    /*=================================================================*/
                                /*PROFILE*/
    /*=================================================================*/
    public void reqPRO_0010(Context context, String userseq, String auth_key) {
        // Sends only the userseq and auth_key pair. Many requests below send exactly this pair and
        // differ only in their type string and category path.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("PRO_0010", mServerUrl + "profile/", param, context);
    }

    /**
     * Upload form: data holds only the userseq and auth_key pair. uploadfile is not put into the
     * JSON; it goes to setParamMulti as a separate argument.
     */
    public void reqPRO_0020(Context context, final String userseq, final String auth_key, final String uploadfile) {
        final JSONObject param = new JSONObject();

        try {

            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParamMulti("PRO_0020", mServerUrl + "profile/", param, uploadfile, context);
    }

    /**
     * Eleven keys. Compared with MEM_0070, it carries the userseq and auth_key pair instead of
     * fb_id, and it adds lookfor_cd and fbopenstatus. The list-like fields imglist and badgelist
     * are again single strings.
     */
    public void reqPRO_0050(Context context, final String userseq, final String auth_key, final String imglist, final String hair_cd, final String body_cd, final String job_cd, final String lookfor_cd,
                            final String nat_cd, final String badgelist, final String mystat, final String fbopenstatus) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("imglist", imglist);
            param.put("hair_cd", hair_cd);
            param.put("body_cd", body_cd);
            param.put("job_cd", job_cd);
            param.put("lookfor_cd", lookfor_cd);
            param.put("nat_cd", nat_cd);
            param.put("badgelist", badgelist);
            param.put("mystat", mystat);
            param.put("fbopenstatus", fbopenstatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("PRO_0050", mServerUrl + "profile/", param, context);
    }

    /*=================================================================*/
                                  /*CHAT*/
    /*=================================================================*/
    public void reqCHA_0020(Context context, String userseq, String auth_key, String touserseq) {
        // Adds touserseq to the userseq and auth_key pair.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("touserseq", touserseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("CHA_0020", mServerUrl + "chat/", param, context);
    }

    /**
     * userlist is one string value, so the caller must encode several users into it before
     * calling.
     */
    public void reqCHA_0030(Context context, String userseq, String auth_key, String userlist) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("userlist", userlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("CHA_0030", mServerUrl + "chat/", param, context);
    }

    /**
     * CHA_0035 and CHA_0040 send identical data; only the type string tells them apart on the
     * chat/ path.
     */
    public void reqCHA_0035(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("CHA_0035", mServerUrl + "chat/", param, context);
    }

    public void reqCHA_0040(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("CHA_0040", mServerUrl + "chat/", param, context);
    }

    /**
     * packseq and page_no are both sent as strings. The paging key here is page_no, the same as in
     * NOTI_0010.
     */
    public void reqCHA_0050(Context context, String userseq, String auth_key, String packseq, String page_no) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("packseq", packseq);
            param.put("page_no", page_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("CHA_0050", mServerUrl + "chat/", param, context);
    }

    /**
     * The type string sent is CHA_0010, which does not match the method name. This is the only
     * chat request routed through setParamMulti, and uploadfile is kept outside the JSON as in
     * PRO_0020.
     */
    public void reqDEF_UPIMG_CHAT(Context context, final String userseq, final String auth_key, final String uploadfile) {
        final JSONObject param = new JSONObject();

        try {

            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParamMulti("CHA_0010", mServerUrl + "chat/", param, uploadfile, context);
    }

    /*=================================================================*/
                                  /*ITEM*/
    /*=================================================================*/

    public void reqITM_0010(Context context, String userseq, String auth_key) {
        // Sends the userseq and auth_key pair under type ITM_0010 to item/.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ITM_0010", mServerUrl + "item/", param, context);
    }

    /**
     * inappseq, productid and market_type are added to the userseq and auth_key pair, all as plain
     * strings.
     */
    public void reqITM_0020(Context context, String userseq, String auth_key, String inappseq, String productid, String market_type) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("inappseq", inappseq);
            param.put("productid", productid);
            param.put("market_type", market_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ITM_0020", mServerUrl + "item/", param, context);
    }

    /**
     * receptdata and ordernum are forwarded untouched. The key is spelled receptdata, and it must
     * match exactly what the server reads.
     */
    public void reqITM_0030(Context context, String userseq, String auth_key, String inappseq, String receptdata, String ordernum) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("inappseq", inappseq);
            param.put("receptdata", receptdata);
            param.put("ordernum", ordernum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ITM_0030", mServerUrl + "item/", param, context);
    }

    /**
     * Sends inappseq with the userseq and auth_key pair, under type ITM_0040.
     */
    public void reqITM_0040(Context context, String userseq, String auth_key, String inappseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("inappseq", inappseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ITM_0040", mServerUrl + "item/", param, context);
    }

    /**
     * Sends itemcd with the userseq and auth_key pair, under type ITM_0050.
     */
    public void reqITM_0050(Context context, String userseq, String auth_key, String itemcd) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("itemcd", itemcd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ITM_0050", mServerUrl + "item/", param, context);
    }

    /*=================================================================*/
                              /*SETTINGS*/
    /*=================================================================*/

    public void reqSTS_0010(Context context, String userseq, String auth_key) {
        // Sends the userseq and auth_key pair to settings/.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("STS_0010", mServerUrl + "settings/", param, context);
    }

    /**
     * Same data as STS_0010; only the type string differs.
     */
    public void reqSTS_0020(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("STS_0020", mServerUrl + "settings/", param, context);
    }

    /**
     * outreason is free text passed as given. JSONObject escapes quotes and control characters
     * when the envelope is serialized.
     */
    public void reqSTS_0040(Context context, String userseq, String auth_key, String outreason) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("outreason", outreason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("STS_0040", mServerUrl + "settings/", param, context);
    }


    /*=================================================================*/
                              /*SHARE*/
    /*=================================================================*/

    public void reqSHA_0030(Context context, String userseq, String auth_key) {
        // SHA_0030 through SHA_0070 all send only the userseq and auth_key pair to share/. Each is
        // distinguished solely by its type string.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("SHA_0030", mServerUrl + "share/", param, context);
    }

    /**
     * Identical data to SHA_0030, with type SHA_0040.
     */
    public void reqSHA_0040(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("SHA_0040", mServerUrl + "share/", param, context);
    }

    /**
     * Identical data to SHA_0030, with type SHA_0050.
     */
    public void reqSHA_0050(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("SHA_0050", mServerUrl + "share/", param, context);
    }

    /**
     * Identical data to SHA_0030, with type SHA_0060.
     */
    public void reqSHA_0060(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("SHA_0060", mServerUrl + "share/", param, context);
    }

    /**
     * Identical data to SHA_0030, with type SHA_0070.
     */
    public void reqSHA_0070(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("SHA_0070", mServerUrl + "share/", param, context);
    }


    /*=================================================================*/
                                  /*HELP*/
    /*=================================================================*/

    public void reqHLP_0010(Context context, String userseq, String auth_key) {
        // Sends the userseq and auth_key pair to help/.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("HLP_0010", mServerUrl + "help/", param, context);
    }

    /*=================================================================*/
                              /*TARGET*/
    /*=================================================================*/

    public void reqTAR_0010(Context context, String userseq, String auth_key, String tgt_mat_seq, String req_gubun) {
        // Sends tgt_mat_seq and req_gubun alongside the userseq and auth_key pair. TAR_0020,
        // TAR_0030, TAR_0040 and TAR_0080 send the same keys without req_gubun.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
            param.put("req_gubun", req_gubun);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("TAR_0010", mServerUrl + "target/", param, context);
    }

    /**
     * Three keys: userseq, auth_key and tgt_mat_seq, sent under type TAR_0020.
     */
    public void reqTAR_0020(Context context, String userseq, String auth_key, String tgt_mat_seq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("TAR_0020", mServerUrl + "target/", param, context);
    }

    /**
     * Same three keys as TAR_0020, sent under type TAR_0030.
     */
    public void reqTAR_0030(Context context, String userseq, String auth_key, String tgt_mat_seq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("TAR_0030", mServerUrl + "target/", param, context);
    }

    /**
     * Same three keys as TAR_0020, sent under type TAR_0040.
     */
    public void reqTAR_0040(Context context, String userseq, String auth_key, String tgt_mat_seq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("TAR_0040", mServerUrl + "target/", param, context);
    }

    /**
     * Adds like_seq to the three keys used by TAR_0020.
     */
    public void reqTAR_0050(Context context, String userseq, String auth_key, String tgt_mat_seq, String like_seq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
            param.put("like_seq", like_seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("TAR_0050", mServerUrl + "target/", param, context);
    }

    /**
     * The paging key is pageno, without an underscore, unlike page_no in NOTI_0010 and CHA_0050.
     */
    public void reqTAR_0060(Context context, String userseq, String auth_key, String tgt_mat_seq, String pageno) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
            param.put("pageno", pageno);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("TAR_0060", mServerUrl + "target/", param, context);
    }

    /**
     * Same three keys as TAR_0020, sent under type TAR_0080.
     */
    public void reqTAR_0080(Context context, String userseq, String auth_key, String tgt_mat_seq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("TAR_0080", mServerUrl + "target/", param, context);
    }

    /*=================================================================*/
                                  /*MATCH*/
    /*=================================================================*/

    public void reqMAT_0010(Context context, String userseq, String auth_key) {
        // MAT_0010, MAT_0015, MAT_0020, MAT_0030 and MAT_0100 all send only the userseq and
        // auth_key pair to match/.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0010", mServerUrl + "match/", param, context);
    }

    /**
     * Same data as MAT_0010, with type MAT_0015.
     */
    public void reqMAT_0015(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0015", mServerUrl + "match/", param, context);
    }


    /**
     * Same data as MAT_0010, with type MAT_0020.
     */
    public void reqMAT_0020(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0020", mServerUrl + "match/", param, context);
    }

    /**
     * Same data as MAT_0010, with type MAT_0030.
     */
    public void reqMAT_0030(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0030", mServerUrl + "match/", param, context);
    }

    /**
     * type is forwarded as a string value; it is a data key here and is separate from the protocol
     * type passed to setParam.
     */
    public void reqMAT_0040(Context context, String userseq, String auth_key, String type) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0040", mServerUrl + "match/", param, context);
    }

    /**
     * Six code fields go next to the userseq and auth_key pair. MAT_0045 sends exactly these keys
     * plus itemseq.
     */
    public void reqMAT_0041(Context context, String userseq, String auth_key, String hair_cd, String body_cd, String job_cd, String nat_cd, String badge_cd, String age_cd) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("hair_cd", hair_cd);
            param.put("body_cd", body_cd);
            param.put("job_cd", job_cd);
            param.put("nat_cd", nat_cd);
            param.put("badge_cd", badge_cd);
            param.put("age_cd", age_cd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0041", mServerUrl + "match/", param, context);
    }

    /**
     * Same eight keys as MAT_0041, plus itemseq.
     */
    public void reqMAT_0045(Context context, String userseq, String auth_key, String hair_cd, String body_cd, String job_cd, String nat_cd, String badge_cd, String age_cd, String itemseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("hair_cd", hair_cd);
            param.put("body_cd", body_cd);
            param.put("job_cd", job_cd);
            param.put("nat_cd", nat_cd);
            param.put("badge_cd", badge_cd);
            param.put("age_cd", age_cd);
            param.put("itemseq", itemseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0045", mServerUrl + "match/", param, context);
    }


    /**
     * tgt_per is sent as a string. MAT_0050, defined next, sends tgt_per plus itemseq. Their order
     * in the file does not matter, since each sends its own type string.
     */
    public void reqMAT_0055(Context context, String userseq, String auth_key, String tgt_per) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_per", tgt_per);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0055", mServerUrl + "match/", param, context);
    }

    /**
     * Adds itemseq to the keys of MAT_0055.
     */
    public void reqMAT_0050(Context context, String userseq, String auth_key, String tgt_per, String itemseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_per", tgt_per);
            param.put("itemseq", itemseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0050", mServerUrl + "match/", param, context);
    }

    /**
     * Five keys. MAT_0070 sends the same ones without seltype.
     */
    public void reqMAT_0060(Context context, String userseq, String auth_key, String req_gubun, String tgt_mat_seq, String seltype) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("req_gubun", req_gubun);
            param.put("tgt_mat_seq", tgt_mat_seq);
            param.put("seltype", seltype);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0060", mServerUrl + "match/", param, context);
    }

    /**
     * req_gubun and tgt_mat_seq are sent alongside the userseq and auth_key pair.
     */
    public void reqMAT_0070(Context context, String userseq, String auth_key, String req_gubun, String tgt_mat_seq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("req_gubun", req_gubun);
            param.put("tgt_mat_seq", tgt_mat_seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0070", mServerUrl + "match/", param, context);
    }

    /**
     * Pairs tgt_mat_seq with itemseq. ALT_0060 sends the same four keys to alert/.
     */
    public void reqMAT_0080(Context context, String userseq, String auth_key, String tgt_mat_seq, String itemseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
            param.put("itemseq", itemseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0080", mServerUrl + "match/", param, context);
    }

    /**
     * rttype and rtreason are forwarded as given; rtreason may be free text, which JSONObject
     * escapes on serialization.
     */
    public void reqMAT_0090(Context context, String userseq, String auth_key, String tgt_mat_seq, String rttype, String rtreason) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
            param.put("rttype", rttype);
            param.put("rtreason", rtreason);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0090", mServerUrl + "match/", param, context);
    }

    /**
     * Same data as MAT_0010, with type MAT_0100.
     */
    public void reqMAT_0100(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0100", mServerUrl + "match/", param, context);
    }
    
    /**
     * Adds only req_gubun to the userseq and auth_key pair.
     */
    public void reqMAT_0110(Context context, String userseq, String auth_key, String req_gubun) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("req_gubun", req_gubun);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("MAT_0110", mServerUrl + "match/", param, context);
    }

    /*=================================================================*/
                                     /*ALERT*/
    /*=================================================================*/

    public void reqALT_0010(Context context, String userseq, String auth_key, String gender) {
        // gender is a plain string value, passed as given.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0010", mServerUrl + "alert/", param, context);
    }

    /**
     * Sends the userseq and auth_key pair under type ALT_0020 to alert/.
     */
    public void reqALT_0020(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0020", mServerUrl + "alert/", param, context);
    }

    /**
     * Sends one friend_userseq. ALT_0035 takes a list of them encoded into a single string.
     */
    public void reqALT_0030(Context context, String userseq, String auth_key, String friend_userseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("friend_userseq", friend_userseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0030", mServerUrl + "alert/", param, context);
    }

    /**
     * friend_userseq_list is sent as one string value, not a JSON array, so the caller chooses its
     * encoding.
     */
    public void reqALT_0035(Context context, String userseq, String auth_key, String friend_userseq_list) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("friend_userseq_list", friend_userseq_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0035", mServerUrl + "alert/", param, context);
    }

    /**
     * Sends the userseq and auth_key pair under type ALT_0040.
     */
    public void reqALT_0040(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0040", mServerUrl + "alert/", param, context);
    }

    /**
     * Adds alertseq to the userseq and auth_key pair.
     */
    public void reqALT_0045(Context context, String userseq, String auth_key, String alertseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("alertseq", alertseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0045", mServerUrl + "alert/", param, context);
    }

    /**
     * Sends the userseq and auth_key pair under type ALT_0050.
     */
    public void reqALT_0050(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0050", mServerUrl + "alert/", param, context);
    }

    /**
     * Same four keys as MAT_0080, but sent to alert/ under type ALT_0060.
     */
    public void reqALT_0060(Context context, String userseq, String auth_key, String tgt_mat_seq, String itemseq) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("tgt_mat_seq", tgt_mat_seq);
            param.put("itemseq", itemseq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0060", mServerUrl + "alert/", param, context);
    }


    /**
     * Sends the userseq and auth_key pair under type ALT_0070.
     */
    public void reqALT_0070(Context context, String userseq, String auth_key) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0070", mServerUrl + "alert/", param, context);
    }


    /**
     * selectlist is one pre-encoded string, like the other list-shaped values in this class.
     */
    public void reqALT_0080(Context context, String userseq, String auth_key, String selectlist) {
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("selectlist", selectlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("ALT_0080", mServerUrl + "alert/", param, context);
    }

    /*=================================================================*/
                                   /*COUPON*/
    /*=================================================================*/

    public void reqCPN_0010(Context context, String userseq, String auth_key, String couponcode) {
        // couponcode is sent as entered. Nothing here trims or checks it.
        final JSONObject param = new JSONObject();

        try {
            param.put("userseq", userseq);
            param.put("auth_key", auth_key);
            param.put("couponcode", couponcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setParam("CPN_0010", mServerUrl + "coupon/", param, context);
    }


    /*******************************************************************
     *
     * for 멀티파일
     *
     *******************************************************************
     */

    public void setParamMulti(String protocolType, String serverUrl, JSONObject bodyParam, String filenames, Context context) {
        // Builds the same envelope as setParam. The only difference is that filenames reaches
        // ProtocolAsyncTask as the fourth argument in place of null. The file names never appear
        // in the JSON; they travel only in that separate argument.
        JSONObject param = new JSONObject();

        try {
            param.put("header", headerParam);

            JSONObject body = new JSONObject();

            body.put("data", bodyParam);

            param.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new task per upload, for the same single-execution reason as in setParam.
        ProtocolAsyncTask pat = new ProtocolAsyncTask(context);
        pat.setParam(protocolType, serverUrl, param.toString(), filenames);

        // Uses the same executor choice as setParam, so uploads run alongside other requests
        // instead of waiting behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pat.execute();
        }
    }
}
