/*
 * Shows one member's photos in a grid. init reads the target sequence from the launching intent
 * and sends a TAR_0020 request with the stored user sequence and auth key. The reply arrives in
 * onTaskComplete, which fills two parallel lists: the row objects the grid adapter reads, and the
 * full-size URLs handed to PhotoDetailActivity when a cell is tapped. The adapter holds the same
 * list object as the activity, so refilling it and calling notifyDataSetChanged redraws the grid.
 * A "444" result in any reply shows a dialog whose only button ends the process.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataPhotoPicList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListActivity extends Activity implements DoneTaskListener {
    private Context mContext;
    private Activity mActivity;
    private Intent mIntent;

    private Button btnBack;
    private TextView txtUserName;
    private GridView gridGallery;
    private GridAdapter mGridAdapter;

    /**
     * Kept so that a repeated "444" reply can dismiss the old dialog before showing a new one.
     */
    private AlertDialog mDialog = null;

    /**
     * Rows for the grid; index i here and index i in photoList come from the same piclist entry.
     */
    private ArrayList<DataPhotoPicList> picArrayList = null;
    /**
     * Full-size URLs only, sent to PhotoDetailActivity with the tapped position as the index into
     * this list.
     */
    private ArrayList<String> photoList = null;

    private DisplayImageOptions defaultOptions;
    /**
     * One listener serves every cell, and the fade-in record it checks is static, so it is shared
     * even across activity instances.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onStart() {
        super.onStart();

        // mActivity is assigned in onCreate, which runs before onStart, so it is already set here.
        Analytics.sceneOnStart(mActivity);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Analytics.sceneOnStop(mActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // The tracker is set up with the scene name before onStart reports the scene.
        Analytics.initTracker(mActivity, "photo_list");

        setContentView(R.layout.activity_photo_list);

        // Options must exist before init attaches the adapter, because getView passes
        // defaultOptions to the loader.
        imageOptionInit();

        init();
    }

    /**
     * 初期化
     */
    private void init() {
        // mContext is set here rather than in onCreate; the adapter and reqPhotoList both need it,
        // so it comes first in init.
        mContext = this;
        mIntent = getIntent();
        // getStringExtra gives null when the extra is missing; the value is passed to the request
        // as is.
        String tgt_mat_seq = mIntent.getStringExtra("tgt_mat_seq");

        picArrayList = new ArrayList<DataPhotoPicList>();
        photoList = new ArrayList<String>();

        btnBack = (Button) findViewById(R.id.btn_photo_list_back);
        btnBack.setOnClickListener(mOnClickListener);

        txtUserName = (TextView) findViewById(R.id.txt_photo_list_user_name);
        gridGallery = (GridView) findViewById(R.id.grid_photo_list);
        gridGallery.setOnItemClickListener(mOnItemClickListener);

        // The adapter keeps a reference to picArrayList, not a copy, so later changes to that list
        // appear after notifyDataSetChanged.
        mGridAdapter = new GridAdapter(mContext, R.layout.item_photo_list, picArrayList);
        gridGallery.setAdapter(mGridAdapter);

        // TAR_0020:写真情報取得
        reqPhotoList(tgt_mat_seq);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both lists are saved as Serializable and are added back into the existing lists in
        // onRestoreInstanceState.
        if (picArrayList != null) {
            outState.putSerializable("picArrayList", picArrayList);
        }

        if (photoList != null) {
            outState.putSerializable("photoList", photoList);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restore runs after onCreate, so the saved rows go into the lists built in init, which
            // the adapter holds; the TAR_0020 reply requested again in init replaces them.
            picArrayList.addAll((ArrayList<DataPhotoPicList>) savedInstanceState.getSerializable("picArrayList"));
            photoList.addAll((ArrayList<String>) savedInstanceState.getSerializable("photoList"));
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * オプションの初期化
     */
    private void imageOptionInit() {
        // Caches in memory and on disk and decodes with an integer sample factor. RGB_565 uses 2
        // bytes per pixel instead of the 4 used by ARGB_8888, which cuts bitmap memory. The same
        // placeholder shows while loading and on failure.
        defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.flus_img_like_photo_none)
            .showImageOnFail(R.drawable.flus_img_like_photo_none)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }

    /**
     * TAR_0020:写真情報取得
     *
     * @param tgt_mat_seq ユーザセック
     */
    private void reqPhotoList(String tgt_mat_seq) {
        // Credentials are read from stored preferences on each request.
        String userseq = PreferenceUtil.instance(mContext).userSeq();
        String auth_key = PreferenceUtil.instance(mContext).authKey();

        // Passes this activity as the context; because it is a DoneTaskListener, it can receive
        // the reply in onTaskComplete.
        Protocol
            .getInstance()
            .reqTAR_0020(mContext, userseq, auth_key, tgt_mat_seq);
    }

    /*
     * ForceExit Dialog
     */
    @SuppressLint("NewApi")
    private AlertDialog createForceExit() {
        AlertDialog.Builder ab;
        try {
            // The constructor that takes a theme exists only from API 11; on older platforms the
            // call fails with NoSuchMethodError and the plain builder is used.
            ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        } catch (java.lang.NoSuchMethodError e) {
            ab = new AlertDialog.Builder(mContext);
        }
        ab.setIcon(R.drawable.ic_launcher);
        ab.setTitle(mContext.getString(R.string.app_name));
        // The dialog is not cancelable, so the OK button is the only way out of it.
        ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Sends the task to the background, then kills this process.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().finish();
                        MainActivity.getInstance().setInstance(null);
                    }
                }
            });
        return ab.create();
    }

    /**
     * コールバック
     *
     * @param result リザルト
     */
    @Override
    public void onTaskComplete(JSONObject result) throws JSONException {
        // optString returns an empty string for a missing key, so protocolType.equals below never
        // runs on null.
        String protocolType = result.optString("protocolType");
        String strResult = result.optString("result");
        String strMessage = result.optString("message");
        // "444" is checked before the protocol type, so it is handled the same way for every
        // request.
        if ("444".equals(strResult)) {
            if (mDialog == null) {
                mDialog = createForceExit();
                mDialog.show();
            }
            else {
                // Dismissing first keeps at most one force-exit dialog on screen.
                mDialog.dismiss();
                mDialog = createForceExit();
                mDialog.show();
            }
        }
        else {
            // Only TAR_0020 replies fill the grid; one whose result is not "200" changes nothing,
            // and every other protocol shows the server message below.
            if (protocolType.equals("TAR_0020")) {
                if ("200".equals(strResult)) {
                    JSONObject data = result.optJSONObject("data");

                    String nick_nm = data.optString("nick_nm");

                    // 画面に表示する文言を設定
                    txtUserName.setText(nick_nm + mContext.getString(R.string.Whoareyou_who_photos));

                    JSONArray piclist = data.optJSONArray("piclist");
                    // The reply is the whole album, so it replaces the rows shown.
                    photoList.clear();
                    picArrayList.clear();
                    // Each piclist entry adds one URL to photoList and one row to picArrayList in
                    // the same step, which keeps the two lists aligned; for example, entry 2
                    // becomes photoList[2] and grid cell 2.
                    for (int i = 0; i < piclist.length(); i++) {
                        JSONObject jobj = piclist.optJSONObject(i);

                        String picurl = jobj.optString("picurl");
                        String picwidth = jobj.optString("picwidth");
                        String picheight = jobj.optString("picheight");
                        String tpicurl = jobj.optString("tpicurl");
                        String tpicwidth = jobj.optString("tpicwidth");
                        String tpicheight = jobj.optString("tpicheight");

                        photoList.add(picurl);

                        DataPhotoPicList pData = new DataPhotoPicList(
                            picurl,
                            picwidth,
                            picheight,
                            tpicurl,
                            tpicwidth,
                            tpicheight);
                        picArrayList.add(pData);
                    }
                    // Called once after the loop, so the grid redraws a single time with the full
                    // set of new rows.
                    mGridAdapter.notifyDataSetChanged();
                }
            }
            else {
                Utils.showErrorMessage(mContext, strMessage);
            }
        }
    }

    /*
     * リスナ
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button is wired to this listener.
            switch (v.getId()) {
            // 戻る
                case R.id.btn_photo_list_back:
                    PhotoListActivity.this.onBackPressed();
                    break;
            }
        }
    };

    /*
     * リスナ
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is the grid index, which is also the index into photoList.
            mIntent = new Intent(mContext, PhotoDetailActivity.class);
            mIntent.putExtra("position", position);
            // photoList is passed as the ArrayList itself, as a Serializable extra.
            mIntent.putExtra("pictureList", photoList);
            startActivity(mIntent);
        }
    };

    /**
     * DataAdapter
     */
    class GridAdapter extends BaseAdapter {
        Context context;
        int layout;
        /**
         * The same list object as picArrayList; the adapter only reads it.
         */
        ArrayList<DataPhotoPicList> items;
        LayoutInflater mInflater;

        public GridAdapter(Context context, int layout, ArrayList<DataPhotoPicList> items) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.layout = layout;
        }

        public int getCount() {
            // The count follows the shared list, so it changes whenever onTaskComplete refills it.
            return items.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated only when the grid has none to recycle.
            if (convertView == null) {
                convertView = mInflater.inflate(layout, parent, false);
            }

            ImageView imgUser = (ImageView) ViewHolderHelper.get(convertView,
                    R.id.img_photo_list_user);

            // Called on every bind, so a recycled cell is pointed at its new URL and shows the
            // placeholder until that image arrives.
            ImageLoader.getInstance().displayImage(items.get(position).getPicurl(), imgUser,
                    defaultOptions, animateFirstListener);

            return convertView;
        }
    }

    /**
     * Image Loading Listener
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so the record of shown URIs is shared by all listener
         * instances, lasts as long as the process, and can be reached from the loader's threads.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load leaves the fail placeholder and is not recorded, so a later success
            // still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI fades in over 500 ms only the first time it completes; later completions
                // of the same URI, such as in a recycled cell, appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
