/*
 * Shows the likes of the user named by the "tgt_mat_seq" intent extra, grouped by category, and
 * opens a detail popup for one like. init sends a TAR_0040 request. onTaskComplete handles the
 * replies by protocolType: TAR_0040 rebuilds likeArrayList into header rows and like rows, and the
 * adapter shows that same list. Each like becomes a button in rows that wrap at the measured
 * screen width. Tapping a button shows a loading indicator and the popup, then sends a TAR_0050
 * request whose reply fills the popup. A result of "444" on any reply shows a force-exit dialog
 * instead.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataLikeList;
import com.cydetra.flus.data.DataLikeListDetail;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeActivity extends Activity implements DoneTaskListener {
    
    private Context mContext;
    private Intent mIntent;
    
    private Button btnBack = null;
    private TextView txtTitle = null;
    
    private ListView listLike = null;
    private LikeListAdapter mLikeListAdapter = null;
    
    private GridView gridLike = null;
    
    private LinearLayout layPopup = null;
    private TextView txtPopupTitle = null;
    private TextView txtPopupContext = null;
    private TextView txtPopupInfo = null;
    private ImageView imgPopupLike = null;
    private ImageButton btnPopupClose = null;
    
    /**
     * Flat row list that the adapter reads directly: each category gives a header entry (cat_yn
     * true, no details) followed by one entry (cat_yn false) holding all of that category's likes.
     */
    private ArrayList<DataLikeList> likeArrayList = null;
    private ArrayList<String> likeList = null;
    
    /**
     * Seq of the user whose likes are shown; it is sent with both the list request and every
     * detail request, and is null if the intent lacks the extra.
     */
    private String tgt_mat_seq = null;
    
    /** FadeInBitmapDisplayer.animate(imageView, 500); 에서 보여지는 부분 */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private DisplayImageOptions defaultOptions;

    /**
     * Row-wrap limit in pixels, set once in init and compared in getView against the running sum
     * of button widths plus margins.
     */
    private int width;
    
    /**
     * Force-exit dialog currently shown, kept so that a later 444 reply can dismiss it before
     * showing a new one.
     */
    private AlertDialog mDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        init();
    }

    private void init() {
        mContext = this;
        mIntent = getIntent();
        tgt_mat_seq = mIntent.getStringExtra("tgt_mat_seq");
        likeArrayList = new ArrayList<DataLikeList>();
        likeList = new ArrayList<String>();
        
        btnBack = (Button) findViewById(R.id.btn_like_list_back);
        btnBack.setOnClickListener(mOnClickListener);
        txtTitle = (TextView) findViewById(R.id.txt_like_list_user_name);
        
        listLike = (ListView) findViewById(R.id.listview_like);
        // The adapter stores this same list object, not a copy, so filling likeArrayList and
        // calling notifyDataSetChanged is enough to refresh the ListView.
        mLikeListAdapter = new LikeListAdapter(mContext, R.layout.item_like, likeArrayList);
        listLike.setAdapter(mLikeListAdapter);
        
        layPopup = (LinearLayout) findViewById(R.id.lay_like_popup);
        txtPopupTitle = (TextView) findViewById(R.id.txt_like_popup_title);
        txtPopupContext = (TextView) findViewById(R.id.txt_like_popup_context);
        txtPopupInfo = (TextView) findViewById(R.id.txt_like_popup_description);
        imgPopupLike = (ImageView) findViewById(R.id.img_like_popup);
        btnPopupClose = (ImageButton) findViewById(R.id.btn_like_popup_close);
        btnPopupClose.setOnClickListener(mOnClickListener);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each row of like buttons wraps once its summed measured width, margins included, exceeds
        // this: the screen width less the 6dp padding on each side of a list row.
        width = displayMetrics.widthPixels - Math.round(12 * displayMetrics.density);
        
        // Sent on every onCreate, including a re-creation after a restore; the reply then rebuilds
        // the list from scratch.
        reqLikeList(tgt_mat_seq);
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes an open detail popup and clears its text and image; only when no popup
        // is visible does it finish the activity.
        if (layPopup.getVisibility() == View.VISIBLE) {
            layPopup.setVisibility(View.GONE);
            txtPopupTitle.setText("");
            txtPopupContext.setText("");
            txtPopupInfo.setText("");
            imgPopupLike.setImageDrawable(null);
        } else {
            finish();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (likeArrayList != null) {
            // Writing the bundle needs the DataLikeList entries to be serializable, because the
            // whole ArrayList is serialized.
            outState.putSerializable("likeArrayList", likeArrayList);
        }
        if (likeList != null) {
            outState.putSerializable("likeList", likeList);
        }
        if (!TextUtils.isEmpty(tgt_mat_seq)) {
            outState.putString("tgt_mat_seq", tgt_mat_seq);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A restore replaces the list fields, so the adapter is handed the restored list that
            // the ListView shows and the list reply refills.
            likeArrayList = (ArrayList<DataLikeList>) savedInstanceState
                    .getSerializable("likeArrayList");
            mLikeListAdapter.items = likeArrayList;
            likeList = (ArrayList<String>) savedInstanceState
                    .getSerializable("likeList");
            tgt_mat_seq = savedInstanceState.getString("tgt_mat_seq");
        }
        
    }

    /**
     * Next id for generateViewId; it starts at 1, and because it is atomic and static, ids are
     * distinct across all callers in the process.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /** 고유한 View ID를 생성 */
    public static int generateViewId() {
        // Compare-and-set loop: it reads the counter, computes the next value, and retries if
        // another thread changed the counter meanwhile, then returns the value it read. Example: a
        // counter at 0x00FFFFFF returns 0x00FFFFFF and stores 1.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range
            // under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    private OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Going through onBackPressed means the back button closes an open popup before it
                // would finish the screen.
                case R.id.btn_like_list_back:
                    onBackPressed();
                    break;
                case R.id.btn_like_popup_close:
                    // The text and image are cleared because a button tap shows the popup before
                    // the TAR_0050 reply arrives, and the old detail would otherwise show during
                    // that wait.
                    layPopup.setVisibility(View.GONE);
                    txtPopupTitle.setText("");
                    txtPopupContext.setText("");
                    txtPopupInfo.setText("");
                    imgPopupLike.setImageDrawable(null);
                    break;
            }
        }
    };
    
    /** 인터넷으로 불러올 media data*/
    private void imageOptionInit() { 
        // Caches in memory and on disk, downsamples by an integer sample factor, shows the same
        // placeholder while loading and on failure, and decodes to RGB_565 at 2 bytes per pixel.
        defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.flus_img_like_photo_none)
                .showImageOnFail(R.drawable.flus_img_like_photo_none)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    /** 처음 표시되는 이미지에 페이드인 효과 적용 */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every listener instance: a URI fades in only the first time
         * it is displayed in the process. Entries are only ever added.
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
    
    /** 프로토콜로 좋아요하는 리스트를 통신하여 받아옴 */
    private void reqLikeList(String tgt_mat_seq) {
        // The user seq and auth key come from stored preferences; the TAR_0040 branch of
        // onTaskComplete handles the reply.
        String userseq = PreferenceUtil.instance(mContext).userSeq();
        String auth_key = PreferenceUtil.instance(mContext).authKey();

        Protocol.getInstance().reqTAR_0040(mContext, userseq, auth_key, tgt_mat_seq);
    }
    
    /** 좋아요 누를시 상세보기 화면 나오게 */
    private void reqListDetail(String tgt_mat_seq, String like_seq) {
        String userseq = PreferenceUtil.instance(mContext).userSeq();
        String auth_key = PreferenceUtil.instance(mContext).authKey();

        // The TAR_0050 branch of onTaskComplete handles the reply and fills the popup that the
        // button tap already made visible.
        Protocol.getInstance().reqTAR_0050(mContext, userseq, auth_key,
                tgt_mat_seq, like_seq);
    }

    /** 강제 종료를 위한 동작 */
    @SuppressLint("NewApi")
    private AlertDialog createForceExit() {
        AlertDialog.Builder ab;
        // The two-argument themed Builder constructor is missing on older platforms; the
        // NoSuchMethodError fallback uses the plain constructor, which is why the NewApi lint
        // warning is suppressed.
        try {
            ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        } catch (NoSuchMethodError e) {
            ab = new AlertDialog.Builder(mContext);
        }

        ab.setIcon(R.drawable.ic_launcher);
        ab.setTitle(mContext.getString(R.string.app_name));
        // The dialog cannot be cancelled, so OK is its only exit: OK moves the task to the back,
        // kills this process, then finishes and clears the MainActivity instance if one is set.
        ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                moveTaskToBack(true);
                                android.os.Process
                                        .killProcess(android.os.Process.myPid());

                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().finish();
                                    MainActivity.getInstance().setInstance(null);
                                }
                            }
                        });

        return ab.create();
    }
    
    /** 프로토콜 리스너 핸들링 */
    @Override
    public void onTaskComplete(JSONObject result) throws JSONException {
        // optString yields "" for a missing key, so a reply without protocolType and without
        // result 444 falls through to the final else branch, which hides the loading indicator and
        // shows the message.
        String protocolType = result.optString("protocolType");
        String strResult = result.optString("result");
        String strMessage = result.optString("message");
        // Result 444 is checked before the protocol type, so it wins for every reply; any earlier
        // dialog is dismissed first, so only one force-exit dialog is on screen.
        if ("444".equals(strResult)) {
            if (mDialog == null) {
                mDialog = createForceExit();
                mDialog.show();
            } else {
                mDialog.dismiss();
                mDialog = createForceExit();
                mDialog.show();
            }

        } else if (protocolType.equals("TAR_0040")) {
            if ("200".equals(strResult)) {
                JSONObject data = result.optJSONObject("data");
                String mat_seq = data.optString("mat_seq");
                String nick_nm = data.optString("nick_nm");

                // The title is the target's nickname followed by a localized suffix string.
                txtTitle.setText(nick_nm
                        + mContext.getString(R.string.whoareyou_who_like));

                JSONArray likelist = data.optJSONArray("likelist");
                // isCategory stays true unless the inner scan finds an existing like entry for
                // this cat_nm; after such a match it is set back to true for the next like.
                boolean isCategory = true;
                // The reply holds every like, so the list (perhaps restored) is rebuilt from it.
                likeArrayList.clear();
                for (int i = 0; i < likelist.length(); i++) {
                    JSONObject jobj = likelist.optJSONObject(i);
                    String cat_nm = jobj.optString("cat_nm");
                    String like_seq = jobj.optString("like_seq");
                    String like_id = jobj.optString("like_id");
                    String like_nm = jobj.optString("like_nm");
                    String timgurl = jobj.optString("timgurl");
                    String timgwidth = jobj.optString("timgwidth");
                    String timgheight = jobj.optString("timgheight");

                    DataLikeListDetail dData = new DataLikeListDetail(like_seq,
                            like_id, like_nm, timgurl, timgwidth, timgheight);
                    // The scan matches only like entries (cat_yn false), so header entries are
                    // skipped. Example: likes in categories A, B, A give [A header, A likes(1st,
                    // 3rd), B header, B likes(2nd)].
                    for (int j = 0; j < likeArrayList.size(); j++) {
                        if (cat_nm.equals(likeArrayList.get(j).getCat_nm()) &&
                                likeArrayList.get(j).getCat_yn() == false) {
                            likeArrayList.get(j).getDetailArraylist()
                                    .add(dData);
                            isCategory = false;
                        }
                    }
                    if (isCategory == false) {
                        isCategory = true;
                    } else {
                        // A new category adds two rows: a header with no detail list, then the
                        // entry that holds this first like.
                        DataLikeList cData = new DataLikeList(cat_nm, true,
                                null);
                        likeArrayList.add(cData);
                        ArrayList<DataLikeListDetail> detailArraylist = new ArrayList<DataLikeListDetail>();
                        detailArraylist.add(dData);

                        DataLikeList likeData1 = new DataLikeList(cat_nm,
                                false,
                                detailArraylist);
                        likeArrayList.add(likeData1);
                    }
                }
                mLikeListAdapter.notifyDataSetChanged();
            } else {
                Utils.showErrorMessage(mContext, strMessage);
            }
        } else if (protocolType.equals("TAR_0050")) {
            if ("200".equals(strResult)) {
                // The loading indicator shown by the button tap is hidden on both outcomes of
                // TAR_0050.
                CDialog.hideLoading();
                /** 상세보기에서 해당 좋아요 설명 detail */
                JSONObject data = result.optJSONObject("data");
                String nick_nm = data.optString("nick_nm");
                String mat_seq = data.optString("mat_seq");
                String cat_nm = data.optString("cat_nm");
                String like_id = data.optString("like_id");
                String like_nm = data.optString("like_nm");
                String imgurl = data.optString("imgurl");
                String imgwidth = data.optString("imgwidth");
                String imgheight = data.optString("imgheight");
                String like_desc = data.optString("like_desc");
                // 좋아요 내용(상세보기) 수정
                ImageLoader.getInstance().displayImage(imgurl, imgPopupLike);
                txtPopupTitle.setText(cat_nm);
                txtPopupContext.setText(like_nm);
                // A missing or empty like_desc shows the like_no_info string instead.
                if (TextUtils.isEmpty(like_desc)) {
                    txtPopupInfo.setText(mContext.getString(R.string.like_no_info));
                } else {
                    txtPopupInfo.setText(like_desc);
                }
                
            } else {
                CDialog.hideLoading();
                Utils.showErrorMessage(mContext, strMessage);
            }
        } else {
            // Any other protocol type also hides the loading indicator and shows the reply's
            // message.
            CDialog.hideLoading();
            Utils.showErrorMessage(mContext, strMessage);
        }
    }
    
    /** ListAdapter 내부 홀더 */
    class ViewHolder {
        LinearLayout layCat = null;
        LinearLayout layList = null;
        TextView txtCatTitle = null;
        ArrayList<DataLikeListDetail> dArray = null;
        Button btnLike = null;
        Button[] buttons = null;
    }
    
    /** 리스트 상세화면에서 어댑터*/
    class LikeListAdapter extends BaseAdapter {

        Context context;
        /**
         * This initial list is replaced by the constructor argument, and again in
         * onRestoreInstanceState, so the adapter always shows the list that the activity fills.
         */
        ArrayList<DataLikeList> items = new ArrayList<DataLikeList>();
        LayoutInflater mInflater;
        int layout;

        public LikeListAdapter(Context context, int layout,
                ArrayList<DataLikeList> items) {
            this.context = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.layout = layout;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // category
            if (convertView == null) {
                convertView = mInflater.inflate(layout, parent, false);
            }

            LinearLayout layCategory = (LinearLayout) ViewHolderHelper.get(
                    convertView, R.id.lay_like_category);
            LinearLayout layLikeList = (LinearLayout) ViewHolderHelper.get(
                    convertView, R.id.lay_like_list);
            TextView txtCatTitle = (TextView) ViewHolderHelper.get(
                    convertView, R.id.txt_like_category);

            if (items.get(position).getCat_yn() == true) {
                layCategory.setVisibility(View.VISIBLE);
                layLikeList.setVisibility(View.GONE);
                txtCatTitle.setText(items.get(position).getCat_nm());
                
                layLikeList.removeAllViews();
            }
             else { //like list
                // INVISIBLE rather than GONE keeps the header's space in the layout.
                layCategory.setVisibility(View.INVISIBLE);
                layLikeList.setVisibility(View.VISIBLE);
                layLikeList.removeAllViews();

                final ArrayList<DataLikeListDetail> dArray = items.get(position).getDetailArraylist();
                Button[] btnLikes = new Button[dArray.size()];
                int sumWidth = 0;
                LinearLayout lay = new LinearLayout(mContext);
                lay.setOrientation(LinearLayout.HORIZONTAL);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                
                // The top margin for each button row is 16 scaled by xdpi/160; for example, xdpi
                // 320 gives 32 pixels. xdpi is the physical horizontal dots per inch, not the
                // density bucket.
                params.topMargin = Math
                        .round(16.0f * (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
                params.gravity = Gravity.FILL;
              
                for (int i = 0; i < dArray.size(); i++) {
                    final DataLikeListDetail dData = dArray.get(i);
                    Button btn = new Button(mContext);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A raw 10-pixel right margin per button, which is also added into sumWidth
                    // along with the button's width.
                    param.rightMargin = 10;
                    btn.setSingleLine(true);
                    btn.setMaxLines(1);
                    btn.setEllipsize(TruncateAt.END);
                    btn.setBackgroundResource(R.drawable.like_name_bg);
                    btn.setText(dData.getLike_nm());
                    btn.setTextColor(Color.WHITE);
                    btn.setTextSize(11);
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CDialog.showLoading(mContext);
                            layPopup.setVisibility(View.VISIBLE);
                            reqListDetail(tgt_mat_seq, dData.getLike_seq());
                        }
                    });
                    btnLikes[i] = btn;

                    // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the
                    // button's natural width for its text.
                    btnLikes[i].measure(0, 0); // 좋아요 이름(button)의 width 구하기
                    // Example with width 700 and buttons of 300, 300 and 200 including margin: the
                    // sum reaches 300, then 600, and both buttons join the row. At 800 the row of
                    // two is committed, and the last button gets its own committed row.
                    sumWidth += btnLikes[i].getMeasuredWidth() + param.rightMargin;
                    // When the sum passes the limit, the current row (if it holds any button) is
                    // committed and the overflowing button starts a new row, its width counted. If
                    // that button is the last one, its new row is committed at once, since no
                    // later iteration will add it.
                    if (sumWidth > width) {
                        // The current row is empty only when the very first button alone exceeds
                        // the limit; no empty row is added, and that button goes into a new row by
                        // itself.
                        if (lay.getChildCount() > 0) {
                            layLikeList.addView(lay, params);
                        }
                        if (i < (dArray.size() - 1)) {
                            sumWidth = btnLikes[i].getMeasuredWidth() + param.rightMargin;
                            lay = new LinearLayout(mContext);
                            lay.setOrientation(LinearLayout.HORIZONTAL);
                            lay.addView(btnLikes[i], param);
                        } else {
                            sumWidth = 0;
                            lay = new LinearLayout(mContext);
                            lay.setOrientation(LinearLayout.HORIZONTAL);
                            lay.addView(btnLikes[i], param);
                            layLikeList.addView(lay, params);
                        }
                    } else {
                        lay.addView(btnLikes[i], param);
                        // The last button that fits commits the current row; without this the
                        // final row would never be added to layLikeList.
                        if (i == (dArray.size() - 1)) {
                            layLikeList.addView(lay, params);
                        }
                    }
                }
            }

            return convertView;
        }
        
    }
}
