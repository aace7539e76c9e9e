/*
 * Lets the user pick one of four notification sounds, preview it, and hand the choice back to the
 * caller. The incoming "pickSound" extra preselects a row by showing its arrow and resolving a
 * display label. Tapping a row updates the arrow, the file name and the label, then plays a
 * preview through a freshly built SoundPool. The check button writes "pickSound" and
 * "pickSoundName" onto the launching intent and finishes with RESULT_OK, while back leaves without
 * setting a result. Any pool still held is released in onDestroy.
 */
package com.cydetra.flus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydetra.flus.R;

public class SoundActivity extends Activity {

	private Context mContext;
	
	private RelativeLayout btnSound01;
	private RelativeLayout btnSound02;
	private RelativeLayout btnSound03;
	private RelativeLayout btnSound04;
	
	private ImageView imgArrow01;
	private ImageView imgArrow02;
	private ImageView imgArrow03;
	private ImageView imgArrow04;
	
	private Button btnBack;
	private Button btnCheck;
	
	private SoundPool sound_pool;
	private int sound_beep;
	
	/**
	 * Holds one of "1.wav", "2.wav", "m.wav" or "f.wav", with its localized label in
	 * pickSoundName; both stay null if the extra matches none of them and no row is tapped, and
	 * are then returned as null.
	 */
	private String pickSound;
	private String pickSoundName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound);
		init();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool exists only after a row has been tapped, hence the null check.
		if (sound_pool != null) {
			sound_pool.release();
			sound_pool = null;
		}
	}
	private void init(){
		mContext = this;
		// A missing extra gives null; the comparisons below call equals on the literal, so null
		// falls through with every arrow hidden.
		pickSound = getIntent().getStringExtra("pickSound");
		btnSound01 = (RelativeLayout)findViewById(R.id.lay_setting_souund_sound01);
		btnSound01.setOnClickListener(mOnClickListener);
		btnSound02 = (RelativeLayout)findViewById(R.id.lay_setting_souund_sound02);
		btnSound02.setOnClickListener(mOnClickListener);
		btnSound03 = (RelativeLayout)findViewById(R.id.lay_setting_souund_sound03);
		btnSound03.setOnClickListener(mOnClickListener);
		btnSound04 = (RelativeLayout)findViewById(R.id.lay_setting_souund_sound04);
		btnSound04.setOnClickListener(mOnClickListener);
		
		imgArrow01 = (ImageView)findViewById(R.id.img_sound_arrow01);
		imgArrow02 = (ImageView)findViewById(R.id.img_sound_arrow02);
		imgArrow03 = (ImageView)findViewById(R.id.img_sound_arrow03);
		imgArrow04 = (ImageView)findViewById(R.id.img_sound_arrow04);
		
		btnBack = (Button)findViewById(R.id.btn_setting_sound_back);
		btnBack.setOnClickListener(mOnClickListener);
		
		btnCheck = (Button)findViewById(R.id.btn_setting_sound_check);
		btnCheck.setOnClickListener(mOnClickListener);
		
		// Row order is 1.wav, 2.wav, m.wav, f.wav, so "m.wav" marks the third row (index 2) and
		// uses ring_tone_04, while "f.wav" marks the fourth with ring_tone_03, matching the
		// onClick cases.
		if("m.wav".equals(pickSound)){
			setArrow(2);
			pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_04);
		}else if("f.wav".equals(pickSound)){
			setArrow(3);
			pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_03);
		}else if("1.wav".equals(pickSound)){
			setArrow(0);
			pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_01);
		}else if("2.wav".equals(pickSound)){
			setArrow(1);
			pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_02);
		}
	}
	/**
	 * Hides all four arrows first so at most one shows; an index outside 0–3, e.g. 5, leaves all
	 * hidden.
	 */
	private void setArrow(int i){
		imgArrow01.setVisibility(View.INVISIBLE);
		imgArrow02.setVisibility(View.INVISIBLE);
		imgArrow03.setVisibility(View.INVISIBLE);
		imgArrow04.setVisibility(View.INVISIBLE);
		
		if(i == 0){
			imgArrow01.setVisibility(View.VISIBLE);
		}else if(i == 1){
			imgArrow02.setVisibility(View.VISIBLE);
		}else if(i == 2){
			imgArrow03.setVisibility(View.VISIBLE);
		}else if(i == 3){
			imgArrow04.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Plays a preview once its sample has loaded.
	 */
	private SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Status 0 is success; the play arguments are full left and right volume, priority 0,
			// no loop (plays once) and normal rate 1.
			if (status == 0) {
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each row case repeats the row-to-file and label mapping used in init, so the
			// preselected state and a tapped state look the same.
			switch (v.getId()) {
			// 소리 1(기본 1번)
			case R.id.lay_setting_souund_sound01:
				setArrow(0);
				pickSound = "1.wav";
				pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_01);
				// A new pool is built on every tap and the previous one is released, so only the
				// last preview holds a pool.
				if (sound_pool != null) {
					sound_pool.release();
				}
				// Up to 5 simultaneous streams on the music stream; the last argument is the
				// sample-rate-converter quality.
				sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
				// The sample plays once SoundPool reports it loaded; a play before that is silent.
				sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
				// load returns a sample id, but playback uses the id passed to the listener, so
				// the stored value is not needed to play.
				sound_beep = sound_pool.load(getApplicationContext(), R.raw.ringtone1, 1);
				break;
			// 소리  2(기본 2번)
			case R.id.lay_setting_souund_sound02:
				setArrow(1);
				pickSound = "2.wav";
				pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_02);
				if (sound_pool != null) {
					sound_pool.release();
				}
				sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
				sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
				sound_beep = sound_pool.load(getApplicationContext(), R.raw.ringtone2, 1);
				break;

			case R.id.lay_setting_souund_sound03:
				setArrow(2);
				pickSound = "m.wav";
				pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_04);
				if (sound_pool != null) {
					sound_pool.release();
				}
				sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
				sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
				sound_beep = sound_pool.load(getApplicationContext(), R.raw.hi, 1);
				break;
			case R.id.lay_setting_souund_sound04:
				setArrow(3);
				pickSound = "f.wav";
				pickSoundName = mContext.getString(R.string.setting_pick_sound_ring_tone_03);
				if (sound_pool != null) {
					sound_pool.release();
				}
				sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
				sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
				sound_beep = sound_pool.load(getApplicationContext(), R.raw.hey, 1);
				break;
			case R.id.btn_setting_sound_back:
				onBackPressed();
				break;
			case R.id.btn_setting_sound_check:
				// The launching intent is reused, so its original extras travel back along with
				// the updated pickSound and pickSoundName.
				Intent mIntent = getIntent();
				mIntent.putExtra("pickSound", pickSound);
				mIntent.putExtra("pickSoundName", pickSoundName);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				break;
			}
		}
	};
}
