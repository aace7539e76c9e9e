/*
 * Shows the lifestyle badges as a grid of toggle buttons and hands the chosen badge codes back to
 * the caller as a JSON array string. The integer "mode" extra picks the behaviour. The default and
 * re-setting modes save through a button and need at least three picks. Unique mode returns on the
 * first pick, and re-unique locks the badge already held, returns the new pick and offers a clear
 * button. Who-are-you mode requests another user's badges and shows them read-only. badgeArrayList
 * holds one DataLifeStyle per grid cell and is shared with the adapter, and badgeArray is rebuilt
 * from it before a result is sent.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cydetra.flus.R;
import com.cydetra.flus.data.DataLifeStyle;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  회원가입 시 라이프스타일 태그 선택
 */

public class JoinLifeStyleActivity extends Activity  implements DoneTaskListener{
	
	private Context mContext;
	private Button btnBack, btnSave, btnClear;
	private GridView gridGallery;
	private GridLifeStyleAdapter mGridAdapter;
	private ArrayList<DataLifeStyle> badgeArrayList;
	private JSONArray badgeArray;
	
	private Intent mIntent;
	private TypedArray badgeOn, badgeOff;
	/**
	 * Number of checked badges shown in txtSelectCnt. It is seeded from the passed array in
	 * setArrayListBadge and moved up or down by badge clicks.
	 */
	private int selectCnt = 0;
	private TextView txtSelectCnt;
	/**
	 * Read from the "mode" extra. Zero or any value not matched below falls through to the default
	 * branch.
	 */
	private int mode = 0;
	private int MODE_RE_SETTING = 1;
	private int MODE_WHO_ARE_YOU = 2;
	private int MODE_UNIQUE = 3;
	private int MODE_RE_UNIQUE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_lifestyle);
		
		init();
	}
	
	private void init(){
		mContext = this;
		mIntent = getIntent();
		mode = mIntent.getIntExtra("mode", 0);
		badgeArrayList = new ArrayList<DataLifeStyle>();
		badgeOn = getResources().obtainTypedArray(R.array.life_style_on);
		badgeOff = getResources().obtainTypedArray(R.array.life_style_off);
		
		btnBack = (Button) findViewById(R.id.btn_join_lifestyle_back);
		btnBack.setOnClickListener(mOnClickListener);
		btnSave = (Button) findViewById(R.id.btn_join_lifestyle_save);
		btnSave.setOnClickListener(mOnClickListener);
		btnClear = (Button) findViewById(R.id.btn_join_clear);
		btnClear.setOnClickListener(mOnClickListener);
		
		
		txtSelectCnt = (TextView) findViewById(R.id.txt_join_lifestyle_select_cnt);
		gridGallery = (GridView) findViewById(R.id.grid_join_lifestyle);
		

		// The previous selection arrives as a JSON string under "badgeArray", and its codes are
		// then marked checked in the freshly built list.
		if(mode == MODE_RE_SETTING){
			btnSave.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.GONE);
			setBadgeArrayList();
			
			String jsonArray = mIntent.getStringExtra("badgeArray");
			try {
				badgeArray = new JSONArray(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setArrayListBadge();
			
		} else if(mode == MODE_WHO_ARE_YOU){
			btnSave.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
			String userName = mIntent.getStringExtra("user_name");
			String tgt_mat_seq = mIntent.getStringExtra("tgt_mat_seq");
			txtSelectCnt.setText(userName + mContext.getString(R.string.whoareyou_who_friends));
			
			// The grid starts empty in this mode and is filled only when the TAR_0080 reply
			// reaches onTaskComplete.
			reqBadgList(tgt_mat_seq);
		} else if(mode == MODE_UNIQUE){
			btnSave.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
			setBadgeArrayList();
			badgeArray = new JSONArray();
		} else if(mode == MODE_RE_UNIQUE){
			btnSave.setVisibility(View.GONE);
			btnClear.setVisibility(View.VISIBLE);
			setBadgeArrayList();
			String jsonArray = mIntent.getStringExtra("badgeArray");
			try {
				badgeArray = new JSONArray(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setArrayListBadge();
		} else {
			btnSave.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.GONE);
			setBadgeArrayList();
			badgeArray = new JSONArray();
		}
		
		// The adapter keeps this same list reference, so later setBadgeCheck calls show up after
		// notifyDataSetChanged.
		mGridAdapter = new GridLifeStyleAdapter(mContext, R.layout.item_join_lifestyle, badgeArrayList);
		gridGallery.setAdapter(mGridAdapter);
	}
	
	/** 상대방 배지 정보 요청*/
	private void reqBadgList(String tgt_mat_seq){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqTAR_0080(mContext, userseq, auth_key, tgt_mat_seq);
	}
	
	/** 배지 ArrayList 세팅*/
	private void setBadgeArrayList(){
		
		for (int i = 0; i < badgeOn.length(); i++) {
			// Codes are one-based and two digits wide, so index 0 gives "01" and index 11 gives
			// "12". badgeOff is read at the same indexes as badgeOn.
			String badgeCd = String.format("%02d", i+1);
			boolean isBadgeCheck = false;
			int badgeOnImg = badgeOn.getResourceId(i, -1);
			int badgeOffImg = badgeOff.getResourceId(i, -1);
			DataLifeStyle lData = new DataLifeStyle(badgeCd, isBadgeCheck, badgeOnImg, badgeOffImg);
			badgeArrayList.add(lData);
		}
	}
	
	
	/** 누구냐배지 배지 ArrayList 세팅*/
	private void setWhoAreYouArrayListBadge(){    
		for (int i = 0; i < badgeArray.length(); i++) {
			try {
				String checkbadgeCd = badgeArray.getJSONObject(i).optString("badge_cd");
				boolean isBadgeCheck = true;
				// Reverses the code mapping: "05" parses to 5, which selects index 4 of badgeOn.
				// The off image stays 0 because this mode draws only the on image.
				int badgeOnImg = badgeOn.getResourceId(Integer.parseInt(checkbadgeCd)-1, -1);
				DataLifeStyle lData = new DataLifeStyle(checkbadgeCd, isBadgeCheck, badgeOnImg, 0);
				badgeArrayList.add(lData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Needed because the adapter was attached in init before the server reply arrived.
		mGridAdapter.notifyDataSetChanged();
	}
	
	
	/** 설정시 선택가능한 자신이 기존에 선택한 배지 ArrayList 체크*/
	private void setArrayListBadge(){
		
		// The count is the length of the passed array, not the number of codes that matched a grid
		// cell.
		selectCnt = badgeArray.length();
		txtSelectCnt.setText(mContext.getString(R.string.join_lifestyle_select_cnt, selectCnt));
		for (int i = 0; i < selectCnt; i++) {
			try {
				String checkbadgeCd = badgeArray.getJSONObject(i).optString("badge_cd");
				
				// A linear scan over every cell. A code that matches no cell changes nothing.
				for (int j = 0; j < badgeArrayList.size(); j++) {
					String badgCd = badgeArrayList.get(j).getBadgeCd();
					if(checkbadgeCd.equals(badgCd)){
						badgeArrayList.get(j).setBadgeCheck(true);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 유니크 한개만 달때 클릭한 배지 외 나머지 해제*/
	private void SetArrayListBadgeClear(int position){
		// Leaves only the cell at position checked and unchecks every other cell.
		int cnt = badgeArrayList.size();
		
		for (int i = 0; i < cnt; i++) {
			if(i != position){
				badgeArrayList.get(i).setBadgeCheck(false);
			}
		}
		mGridAdapter.notifyDataSetChanged();
	}
	
	/** 유니크 초기화버튼 선택 시 모든 배지 해제*/
	private void SetArrayListBadgeClearAll(){
		int cnt = badgeArrayList.size();
		for (int i = 0; i < cnt; i++) {
			badgeArrayList.get(i).setBadgeCheck(false);
		}
		mGridAdapter.notifyDataSetChanged();
	}
	
	/** 배지 JsonArray 세팅*/
	private void setBadgeJsonArray(){  
		
		// The array is rebuilt from scratch so that repeated saves do not append duplicates.
		// Entries follow grid order, not click order.
		if(badgeArray != null){
			badgeArray = null;
			badgeArray = new JSONArray();
		}
		for(int i=0; i<badgeArrayList.size(); i++){
			boolean isChecked = badgeArrayList.get(i).isBadgeCheck();
			
			if(isChecked){
				
				try {
					JSONObject data = new JSONObject();
					data.put("badge_cd", badgeArrayList.get(i).getBadgeCd());
					badgeArray.put(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.btn_join_lifestyle_back:
				onBackPressed();
				break;
			case R.id.btn_join_lifestyle_save:
					// For example, with two badges checked, the else branch shows the toast and
					// the screen stays open; with three, the codes are returned and the activity
					// finishes.
					setBadgeJsonArray();
					
					if(mode == MODE_UNIQUE){
						if(badgeArray.length() >= 1){
							mIntent = new Intent();
							mIntent.putExtra("badgeArray", badgeArray.toString());
							
							setResult(Activity.RESULT_OK, mIntent);
							finish();
						}
					} else {
						if(badgeArray.length() >= 3){
							mIntent = new Intent();
							mIntent.putExtra("badgeArray", badgeArray.toString());
							
							setResult(Activity.RESULT_OK, mIntent);
							finish();
						} else {
							// 선택한 배지 갯수가 3개보다 작을때
							Toast toast = Toast.makeText(mContext, mContext.getString(R.string.join_lifestyle_no_select), Toast.LENGTH_LONG);
							toast.show();
						}
					}
				break;
			case R.id.btn_join_clear:
				SetArrayListBadgeClearAll();
				mIntent = new Intent();
				// Empty strings in both extras tell the caller that the unique badge was cleared.
				mIntent.putExtra("badgeCd", "");
				mIntent.putExtra("badgeArray", "");
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	class GridLifeStyleAdapter extends BaseAdapter{
		
		Context context;
		LayoutInflater mInflater;
		ArrayList<DataLifeStyle> item;
		int layout;
		TypedArray onItem, offItem; 
		
		public GridLifeStyleAdapter(Context context, int layout, ArrayList<DataLifeStyle> item) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.item = item;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return item.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every property below is set on each call to overwrite the
			// state of a previous row.
			if(convertView == null){
				convertView = mInflater.inflate(layout, parent, false);
			}

			final ToggleButton badge = (ToggleButton) convertView.findViewById(R.id.btn_join_life_style_badge);
			
			// Disabled buttons show the on image only, so the badges in this mode cannot be
			// toggled.
			if(mode == MODE_WHO_ARE_YOU){
				badge.setEnabled(false);
				badge.setBackgroundResource(item.get(position).getBadgeOnImg());
			} else {
				// Checked cells draw the on image and unchecked cells the off image, via the
				// selector from imageChange.
				StateListDrawable selector = imageChange(mContext, item
						.get(position).getBadgeOffImg(), item.get(position)
						.getBadgeOnImg());

				badge.setBackground(selector);
				
				if(item.get(position).isBadgeCheck()){
					badge.setChecked(true);
				} else { 
					badge.setChecked(false);
				}
				
				// The badge already held is disabled so it cannot be unchecked. Picking another
				// badge replaces it through SetArrayListBadgeClear.
				if(mode == MODE_RE_UNIQUE){
					if(item.get(position).isBadgeCheck()){
						badge.setEnabled(false);
					} else {
						badge.setEnabled(true);
					}
				}
				
				badge.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The ToggleButton has already flipped its state when this runs, so
						// isChecked gives the new state.
						if (badge.isChecked()) {
							if (selectCnt < badgeOn.length()) { 
								selectCnt++;
								item.get(position).setBadgeCheck(true);
								txtSelectCnt.setText(mContext
										.getString(
												R.string.join_lifestyle_select_cnt,
												selectCnt));
								
								
								if(mode == MODE_UNIQUE){
									setBadgeJsonArray();
									
									mIntent = new Intent();
									mIntent.putExtra("badgeCd", item.get(position).getBadgeCd());
									mIntent.putExtra("badgeArray", badgeArray.toString()); 
									setResult(Activity.RESULT_OK, mIntent);
									finish();
								} else if(mode == MODE_RE_UNIQUE){
									
									// Other cells are cleared before the JSON is rebuilt, so the
									// returned array holds exactly one code.
									SetArrayListBadgeClear(position);
									setBadgeJsonArray();
									
									mIntent = new Intent();
									mIntent.putExtra("badgeCd", item.get(position).getBadgeCd());
									mIntent.putExtra("badgeArray", badgeArray.toString()); 
									setResult(Activity.RESULT_OK, mIntent);
									finish();
								}
							}
						} else {
							// Keeps the count from going below zero.
							if (selectCnt != 0) {
								selectCnt--;
								item.get(position).setBadgeCheck(false);
								txtSelectCnt.setText(mContext
										.getString(
												R.string.join_lifestyle_select_cnt,
												selectCnt));
							}
						}
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * Builds a two-state drawable: the press resource when checked, the normal resource otherwise.
	 */
	public static StateListDrawable imageChange(Context context, int normal,
			int press) {
		StateListDrawable imageDraw = new StateListDrawable();
		imageDraw.addState(new int[] { android.R.attr.state_checked },
				 context.getResources().getDrawable(press));
		 imageDraw.addState(new int[] { -android.R.attr.state_checked },
				 context.getResources().getDrawable(normal));
		 return imageDraw;
	}
	
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab;
		// If this Builder constructor throws NoSuchMethodError, the plain constructor is used
		// instead.
		try{
			ab = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
		}catch(NoSuchMethodError e){
			ab = new AlertDialog.Builder(mContext); 
			
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context)).setCancelable(false).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming closes the shared MainActivity instance, clears it, and then
						// finishes this screen.
						if(MainActivity.getInstance() != null){
							MainActivity.getInstance().finish();
							MainActivity.getInstance().setInstance(null);
						}
						
						finish();
					}
				});
		return ab.create();
	}
	
	private AlertDialog mDialog = null;
	
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
	
		// optString returns an empty string for a missing key, so the equals call below gets a
		// non-null value.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
 
		// 444: 강제 종료 팝업 표시
		if ("444".equals(strResult)) {
			// Any dialog already shown is dismissed first, so only one forced-exit dialog is open
			// at a time.
			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		} else if (protocolType.equals("TAR_0080")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");	
				// Only the badge_cd field of each server entry is copied into a fresh array, which
				// setWhoAreYouArrayListBadge then turns into grid cells.
				badgeArray = new JSONArray();
				JSONArray badgelist = data.optJSONArray("badgelist");

				for (int i = 0; i < badgelist.length(); i++) {
					String badge_cd = badgelist.optJSONObject(i).optString("badge_cd");
					JSONObject badge = new JSONObject();
					badge.put("badge_cd", badge_cd);
					badgeArray.put(badge);
				}
				setWhoAreYouArrayListBadge();

			} else {
				// On any result other than "200", the server's message is shown and the grid stays
				// empty.
				Utils.showErrorMessage(mContext, strMessage);
			}

		}
	}
}
