/*
 * Shows the matched pair's pictures from URLs passed in the intent, and starts a chat with the
 * other user. A "send message" tap sends a CHA_0020 request. Its reply stores the chat server and
 * partner details in static Const fields, finishes this screen and opens ChatRoomActivity, closing
 * any existing chat room and its client first. onTaskComplete also handles TAR_0010 and MAT_0010
 * replies by reloading one of the two pictures.
 */
package com.cydetra.flus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.chat.client.ClientMain;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchSuccessActivity extends Activity implements DoneTaskListener {

    private Context mContext;
    private Intent mIntent;
    
    /** FadeInBitmapDisplayer.animate(imageView, 500); 에서 보여지는 부분 */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private DisplayImageOptions defaultOptions;

    /**
     * Set to true by the send-message tap, passed as the "isFirst" extra to ChatRoomActivity, and
     * reset to false after the start.
     */
    private boolean isChatFirst = false;
    
    private Button btnSendMsg = null;
    private ImageView imgMe = null;
    private ImageView imgOther = null;
    private LinearLayout layPopup = null;
    
    private String tgt_tpicurl;
    private String tpicurl;
    /**
     * Seq of the matched user, read from the "otherSeq" extra and sent as the chat partner in
     * CHA_0020.
     */
    private String otherSeq = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_success);
        init();
    }

    private void init() {
        mContext = this;
        mIntent = getIntent();
        otherSeq = mIntent.getStringExtra("otherSeq");
        tgt_tpicurl = mIntent.getStringExtra("tgt_tpicurl");
        tpicurl = mIntent.getStringExtra("tpicurl");

        imgMe = (ImageView) findViewById(R.id.img_match_success_me);
        imgOther = (ImageView) findViewById(R.id.img_match_success_other);
        btnSendMsg = (Button) findViewById(R.id.btn_send_message);
        btnSendMsg.setOnClickListener(mOnClickListener);
        layPopup = (LinearLayout) findViewById(R.id.lay_match_success_popup);
        layPopup.setOnClickListener(mOnClickListener);
        
        // Both pictures are loaded from the intent's URLs; the listener fades each URI in only the
        // first time it is displayed in the process.
        ImageLoader.getInstance().displayImage(tpicurl, imgMe,
                defaultOptions, animateFirstListener);
        ImageLoader.getInstance().displayImage(tgt_tpicurl, imgOther,
                defaultOptions, animateFirstListener);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send_message:
                    isChatFirst = true;
                    reqChatData(otherSeq);
                    break;
                // Tapping the popup layout acts like back and closes this screen.
                case R.id.lay_match_success_popup:
                    onBackPressed();
                    break;
            }
        }
    };

    /** 내 정보 요청 */
    private void reqMeInfo() {
        String userseq = PreferenceUtil.instance(mContext).userSeq();
        String auth_key = PreferenceUtil.instance(mContext).authKey();

        Protocol.getInstance().reqPRO_0010(mContext, userseq, auth_key);
    }
    
    /** 상대 정보 요청 */
    private void reqOtherInfo(String otherSeq) {
        String userseq = PreferenceUtil.instance(mContext).userSeq();
        String auth_key = PreferenceUtil.instance(mContext).authKey();

        Protocol.getInstance().reqTAR_0010(mContext, userseq, auth_key,
                otherSeq, "F");
    }
    
    /**
     * Requests chat data for the given user; the CHA_0020 branch of onTaskComplete handles the
     * reply.
     */
    private void reqChatData(String touserseq) {
        String userseq = PreferenceUtil.instance(mContext).userSeq();
        String auth_key = PreferenceUtil.instance(mContext).authKey();

        Protocol.getInstance().reqCHA_0020(mContext, userseq, auth_key,
                touserseq);
    }
    
    /**
     * Returns the external storage root path when the storage is mounted, and otherwise the
     * literal "unmounted"; either result is stored in Const.device_sdcard_path.
     */
    private String getDeviceSdcardPath() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return "unmounted";
        }
    }

    /** 인터넷으로 불러올 media data*/
    private void imageOptionInit() { 
        // No memory cache, disk cache on, integer-factor downsampling and RGB_565 decoding; no
        // loading or failure placeholder is set.
        defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    /** 처음 표시되는 이미지에 페이드인 효과 적용 */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and shared by every listener instance, so each URI fades in at most once per
         * process; entries are only ever added.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    @Override
    public void onTaskComplete(JSONObject result) throws JSONException {
        String protocolType = result.optString("protocolType");
        String strResult = result.optString("result");
        String strMessage = result.optString("message");
        // Only the CHA_0020, TAR_0010 and MAT_0010 protocol types are handled; replies of any
        // other type are ignored.
        if (protocolType.equals("CHA_0020")) {
            if ("200".equals(strResult)) {
                // getJSONObject throws a JSONException when data or touserinfo is missing, and
                // onTaskComplete passes that exception on to its caller, as its signature
                // declares.
                JSONObject data = result.getJSONObject("data");
                String serverip = data.optString("serverip");

                JSONObject touserinfo = data.getJSONObject("touserinfo");
                String userseq = touserinfo.optString("userseq");
                String nick_nm = touserinfo.optString("nick_nm");
                String tprourl = touserinfo.optString("tprourl");

                // The server address, storage path and partner's seq, nickname and picture URL go
                // into static Const fields; only isFirst travels in the intent.
                Const.CHAT_IP = serverip;
                Const.device_sdcard_path = getDeviceSdcardPath();
                Const.otherSEQ = userseq;
                Const.otherNickName = nick_nm;
                Const.otherImgUrl = tprourl;

                // finish only schedules the close, so the startActivity call below still runs from
                // this method.
                finish();

                // With no live chat room, one is started directly. Otherwise the chat client is
                // disposed, the existing room is finished and its static instance cleared before a
                // new room starts, so the new room does not reuse the old one.
                if (ChatRoomActivity.getInstance() == null) {
                    mIntent = new Intent(mContext, ChatRoomActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIntent.putExtra("isFirst", isChatFirst);
                    
                    // 처음 데이터인 것을 ChatRoomActivity에 알려주기 위함
                    mContext.startActivity(mIntent);
                    isChatFirst = false;
                } else {
                    ClientMain.getInstance().dispose();
                    ChatRoomActivity.getInstance().finish();
                    ChatRoomActivity.instance = null;

                    mIntent = new Intent(mContext, ChatRoomActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIntent.putExtra("isFirst", isChatFirst);
                    
                    // 처음 데이터인 것을 ChatRoomActivity에 알려주기 위함
                    mContext.startActivity(mIntent);
                    isChatFirst = false;
                }
            } else {
                Utils.showErrorMessage(mContext, strMessage);
            }
        } else if (protocolType.equals("TAR_0010")) {
            if ("200".equals(strResult)) {
                // Replaces the other user's picture with tprourl from the reply.
                JSONObject data = result.getJSONObject("data");
                
                String tprourl = data.optString("tprourl");
                ImageLoader.getInstance().displayImage(tprourl, imgOther,
                        defaultOptions, animateFirstListener);
            } else {
                Utils.showErrorMessage(mContext, strMessage);
            }
        } else if(protocolType.equals("MAT_0010")) {
            if ("200".equals(strResult)) {
                // Replaces this user's own picture with prourl from the reply.
                JSONObject data = result.optJSONObject("data");
                String prourl = data.optString("prourl");

                ImageLoader.getInstance().displayImage(prourl, imgMe,
                        defaultOptions, animateFirstListener);
            } else {
                Utils.showErrorMessage(mContext, strMessage);
            }
        }
    }
}
