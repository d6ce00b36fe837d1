/*
 * Runs a one-screen egg toy: shaking cracks the egg in five image stages, lifting a finger off a
 * cracked egg opens it, and a swipe on an intact egg spins it. The int field ステータス is the shared
 * state: onShakeEvent moves it from STATUS_EGG_START through WARE1 to WARE5, onTouchEvent reads it
 * to choose between 回転 and 開く, and the animation listeners set it back. Each redraw swaps the
 * children of mFlameLayout for new image views sized to displayHeight() minus adsHeight. Sensors
 * and the SoundPool are created in onResume and released in onPause, so roll readings and sounds
 * are live only between those two calls.
 */
package jp.privono.android.egg;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class EggActivity extends BaseActivity {

    // イベントリスナー
	public ShakeListener mShakeListener = null;
	/**
	 * Supplies the roll angle whose sign onShakeEvent and 開く use to pick mirrored images and
	 * mirrored opening animations.
	 */
	public LeanListener mLeanListener = null;

	// 有効化フラグ
	public boolean シェイク利用;
	/**
	 * Feature switches, assigned in onCreate; the sensor switches decide whether listeners are
	 * built there and whether onResume and onPause start and stop them.
	 */
	public boolean カメラ利用;
	public boolean 傾きセンサー利用;
	public boolean ランダム利用;
	
	// 状態
	public final float mSpeed = 777;
	/**
	 * Passed unchanged to the ShakeListener constructor together with mSpeed.
	 */
	public final int mCount = 1;

	// 時間
	public final long durationMillis = 1000;

	/**
	 * Subtracted from displayHeight() every time an egg, shell or content image is built.
	 */
	public int adsHeight;

	public LinearLayout mLinearLayoutOuter;

	// ============
	// 卵関係の変数
	// ============
	public FrameLayout mFlameLayout;
	/**
	 * mLinearLayoutEgg holds the whole or cracked egg, Egg1 and Egg2 hold the two shell halves,
	 * and Kimi holds whatever comes out; all are centred vertical layouts placed into
	 * mFlameLayout.
	 */
	public LinearLayout mLinearLayoutEgg;
	public LinearLayout mLinearLayoutEgg1;
	public LinearLayout mLinearLayoutEgg2;
	public LinearLayout mLinearLayoutKimi;

	public ImageView mImageViewEgg;
	public ImageView mImageViewEgg1;
	public ImageView mImageViewEgg2;
	public ImageView mImageViewKimi;

	/**
	 * Kept as fields but rebuilt from scratch on every call to 開く.
	 */
	public TranslateAnimation translate1;
	public RotateAnimation rotate1;
	public AnimationSet animationSet1;

	public TranslateAnimation translate2;
	public RotateAnimation rotate2;
	public AnimationSet animationSet2;

	public TranslateAnimation translateKimi;
	public RotateAnimation rotateKimi;
	public AnimationSet animationSetKimi;
	
	/**
	 * The drawable chosen by onShakeEvent, which 割る then draws, so it must be set before 割る is
	 * called.
	 */
	public int resid;
	private SoundPool sp = null;
	private int sound_id_eggware;
	private int sound_id_piyo;
	private int sound_id_wagan;
	
	private ImageView imgSettings;
	private ImageView imgShare;
	private ImageView imgHelp;
	
	// 状態管理
	public int ステータス;
	/**
	 * Neither handler has a case for OPENING or ROTATE, so touches and shakes do nothing until an
	 * animation listener puts the state back to START.
	 */
	public final int STATUS_EGG_START = 0;
	public final int STATUS_EGG_WARE1 = 1;
	public final int STATUS_EGG_WARE2 = 2;
	public final int STATUS_EGG_WARE3 = 3;
	public final int STATUS_EGG_WARE4 = 4;
	public final int STATUS_EGG_WARE5 = 5;
	public final int STATUS_EGG_OPENING = 6;
	public final int STATUS_EGG_OPENED  = 7;
	public final int STATUS_EGG_ROTATE  = 99; // 回転中
	
	/**
	 * fromX and fromY are stored on ACTION_DOWN and toX and toY on ACTION_UP; moveX and moveY are
	 * their differences.
	 */
	public float fromX ;
	public float fromY ;
	public float toX ;
	public float toY ;
	public float moveX ;
	public float moveY ;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		シェイク利用 = true;
		カメラ利用 = false;
		傾きセンサー利用 = true;
		ランダム利用 = true;
		super.onCreate(savedInstanceState);

		if (シェイク利用) {
			// シェイクセンサー初期化
			mShakeListener = new ShakeListener(this, mSpeed, mCount);
			mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				@Override
				public void onShake() {
					onShakeEvent();
				}
			});
		}
		if (傾きセンサー利用) {
			// 傾きセンサー初期化
			mLeanListener = new LeanListener(this);
		}

		// mFlameLayout is the single container whose children 卵リセット, 割る and 開く replace; it is put
		// inside egg_main_position after the layout is inflated.
		mFlameLayout = new FrameLayout(this);
		mFlameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		mLinearLayoutEgg = new LinearLayout(this);
		mLinearLayoutEgg.setOrientation(LinearLayout.VERTICAL);
		mLinearLayoutEgg.setGravity(Gravity.CENTER);

		mLinearLayoutEgg1 = new LinearLayout(this);
		mLinearLayoutEgg1.setOrientation(LinearLayout.VERTICAL);
		mLinearLayoutEgg1.setGravity(Gravity.CENTER);

		mLinearLayoutEgg2 = new LinearLayout(this);
		mLinearLayoutEgg2.setOrientation(LinearLayout.VERTICAL);
		mLinearLayoutEgg2.setGravity(Gravity.CENTER);

		mLinearLayoutKimi = new LinearLayout(this);
		mLinearLayoutKimi.setOrientation(LinearLayout.VERTICAL);
		mLinearLayoutKimi.setGravity(Gravity.CENTER);

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.egg);

		mLinearLayoutOuter = (LinearLayout) findViewById(R.id.egg_main_position);
		mLinearLayoutOuter.addView(mFlameLayout);
		
		// 各クリックリスナー
		imgSettings = (ImageView) findViewById(R.id.imgSettings);
		imgSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EggActivity.this.設定メニュー起動();
			}
			
		});
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EggActivity.this.このアプリを共有(EggActivity.this);
			}
			
		});
		
		imgHelp = (ImageView) findViewById(R.id.imgHelp);
		imgHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
 				AlertDialog.Builder alertDialog = EggActivity.this.ヘルプダイアログ();
				alertDialog.create();
				alertDialog.show();
			}
			
		});

		// Draws the intact egg and sets the state to START, so the first swipe or shake has
		// something to act on.
		卵リセット();
		
		// 初回起動判断
		初回起動判断();
	}//onCreate

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
		if (シェイク利用) {
			mShakeListener.create();
			Log.v("PrivonoLog", "シェイクセンサー生成");
		}
		if (傾きセンサー利用) {
			mLeanListener.create();
			Log.v("PrivonoLog", "傾きセンサー生成");
		}
    	
		// サウンド用SoundPool生成＆初期化
		// 同時に出来る音の数を8として作成
		sp = new SoundPool( 8, AudioManager.STREAM_MUSIC, 0 );
		// The ids are valid only for this pool, which onPause releases, so they are loaded again
		// on each resume.
		sound_id_eggware = sp.load( getApplicationContext(), R.raw.eggware, 1 );
		sound_id_piyo = sp.load( getApplicationContext(), R.raw.piyo, 1 );
		sound_id_wagan = sp.load( getApplicationContext(), R.raw.wagan, 1 );
		
		// 広告初期化
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();

        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        sp.release();
        sp = null;
        
		if (傾きセンサー利用) {
			mLeanListener.release();
			Log.v("PrivonoLog", "傾きセンサー解放");
		}        
		if (シェイク利用) {
			mShakeListener.release();
			Log.v("PrivonoLog", "シェイクセンサー解放");
		}
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// タッチイベント受付
		// タッチのみ判定して、ムーブは判定しない
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			 
			fromX = event.getX();
			fromY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			 
			break;

		case MotionEvent.ACTION_UP:
			 
			toX = event.getX();
			toY = event.getY();
			moveX = toX - fromX;
			moveY = toY - fromY;
			
			// 上辺ではx＋、下辺はx-
			
			switch(ステータス) {
			case STATUS_EGG_START:
				// With a height of 1000, a press at y=300 that moves right by 50 spins 右, and a
				// press at y=700 with the same move spins 左; a move of exactly 0 gives 左 on the
				// upper half and 右 on the lower half.
				if (fromY < (displayHeight() / 2) && moveX > 0.0 || fromY >= (displayHeight() / 2) && moveX <=0.0) {
					回転(mImageViewEgg, "右");
				}
				else {
					回転(mImageViewEgg, "左");
				}
				break;
			// Any cracked stage opens on finger release, whatever the swipe direction.
			case STATUS_EGG_WARE1:
				開く();
				break;
			case STATUS_EGG_WARE2:
				開く();
				break;
			case STATUS_EGG_WARE3:
				開く();
				break;
			case STATUS_EGG_WARE4:
				開く();
				break;
			case STATUS_EGG_WARE5:
				開く();
				break;
			}

			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * True when the roll is above 0 degrees; it selects the rev drawables and the left-edge
	 * pivots.
	 */
	public boolean 反転;

	/**
	 * シェイクを検出すると呼ばれる
	 */
	public void onShakeEvent() {
		// Each shake moves one stage forward. 反転 is read from the roll only at the first shake, so
		// with a roll of +10 then, all five stages use the rev images even if the device is later
		// tilted the other way.
		switch(ステータス) {
		case STATUS_EGG_START:
			if (mLeanListener.getDegRoll() > 0) {
				反転 = true;
			}
			else {
				反転 = false;
			}
			if (反転) {
				resid = R.drawable.reveggware1;
			} 
			else {
				resid = R.drawable.eggware1;
			}
			ステータス = STATUS_EGG_WARE1;
			割る();
			break;
		case STATUS_EGG_WARE1:
			if (反転) {
				resid = R.drawable.reveggware2;
			} 
			else {
				resid = R.drawable.eggware2;
			}
			ステータス = STATUS_EGG_WARE2;
			割る();
			break;
		case STATUS_EGG_WARE2:
			if (反転) {
				resid = R.drawable.reveggware3;
			} 
			else {
				resid = R.drawable.eggware3;
			}
			ステータス = STATUS_EGG_WARE3;
			割る();
			break;
		case STATUS_EGG_WARE3:
			if (反転) {
				resid = R.drawable.reveggware4;
			} 
			else {
				resid = R.drawable.eggware4;
			}
			ステータス = STATUS_EGG_WARE4;
			割る();
			break;
		case STATUS_EGG_WARE4:
			if (反転) {
				resid = R.drawable.reveggware5;
			}
			else {
				resid = R.drawable.eggware5;
			}
			ステータス = STATUS_EGG_WARE5;
			割る();
			break;
		// The state and resid stay the same, so the fifth crack image is drawn again and the crack
		// sound plays again.
		case STATUS_EGG_WARE5:
			割る();
			break;
		}
	}

	/*
	 *====================
	 * 卵リセットメソッド
	 *====================
	 */
	 
	public void 卵リセット() {
		 
		// mFlameLayout is emptied before mLinearLayoutEgg is added back, because adding a view
		// that already has a parent throws.
		mImageViewEgg = getImageView(R.drawable.egg, displayHeight() - adsHeight);
		mLinearLayoutEgg.removeAllViews();
		mLinearLayoutEgg.addView(mImageViewEgg);

		mFlameLayout.removeAllViews();
		mFlameLayout.addView(mLinearLayoutEgg);
		mFlameLayout.invalidate();

		// Returning to START lets swipes spin the egg and shakes crack it again.
		ステータス = STATUS_EGG_START;
	}

	/*
	 *====================
	 * 卵を割るメソッド
	 *====================
	 */

	public void 割る() {
		
		// Draws whatever drawable the caller stored in resid and then plays the crack sound from
		// the pool created in onResume.
		mImageViewEgg = getImageView(resid, displayHeight() - adsHeight);
		mLinearLayoutEgg.removeAllViews();
		mLinearLayoutEgg.addView(mImageViewEgg);

		mFlameLayout.removeAllViews();
		mFlameLayout.addView(mLinearLayoutEgg);
		mFlameLayout.invalidate();		 
		
		割る音();
	}

	/*
	 *====================
	 * 卵を開くメソッド
	 *====================
	 */

	public void 開く() {
		 
		String 中身 = "黄身";
		// Set first so that input arriving during the opening animation is ignored.
		ステータス = STATUS_EGG_OPENING;
		// The tilt is read again here, so the direction of opening can differ from the mirroring
		// of the crack images.
		if (mLeanListener.getDegRoll() > 0) {
			反転 = true;
		}
		else {
			反転 = false;
		}

		if (ランダム利用 == true) {
			Random rand = new Random();
			// nextInt(10) returns 0 to 9: a value of 1 gives the chick and 2 gives the
			// triceratops, one chance in ten each, and the other eight values give the yolk.
			int rand_num = rand.nextInt(10);
			if (rand_num == 1) { // ヒヨコ
				中身 = "ヒヨコ";
				mImageViewKimi = getImageView(R.drawable.hiyoko, displayHeight() - adsHeight);
				Log.v("PrivonoLog", "ヒヨコ当たり！");
			}
			else if (rand_num == 2) { // トリケラトプス
				中身 = "トリケラトプス";
				mImageViewKimi = getImageView(R.drawable.triceratops, displayHeight() - adsHeight);
				Log.v("PrivonoLog", "トリケラトプス当たり！");
			}
			else {
				中身 = "黄身";
				mImageViewKimi = getImageView(R.drawable.kimi, displayHeight() - adsHeight);
			}
		}
		else {
			mImageViewKimi = getImageView(R.drawable.kimi, displayHeight() - adsHeight);
		} 
		 
		mLinearLayoutKimi.removeAllViews();
		mLinearLayoutKimi.addView(mImageViewKimi);
		 
		mImageViewEgg1 = getImageView(R.drawable.eggopen1, displayHeight() - adsHeight);
		mLinearLayoutEgg1.removeAllViews();
		mLinearLayoutEgg1.addView(mImageViewEgg1);

		mImageViewEgg2 = getImageView(R.drawable.eggopen2, displayHeight() - adsHeight);
		mLinearLayoutEgg2.removeAllViews();
		mLinearLayoutEgg2.addView(mImageViewEgg2);
		 
		// The content is added first so it is drawn beneath the two shell halves, since later
		// FrameLayout children draw on top.
		mFlameLayout.removeAllViews();
		mFlameLayout.addView(mLinearLayoutKimi);
		mFlameLayout.addView(mLinearLayoutEgg1);
		mFlameLayout.addView(mLinearLayoutEgg2);
		mFlameLayout.invalidate();

		// 卵１のアニメ
		animationSet1 = new AnimationSet(false);
		// 指定時間の間に指定位置にグラフィックをスクロールさせるアニメーションを作成
		translate1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -200.0f);
		// Both halves rise 200 pixels over durationMillis while turning about a pivot on one
		// screen edge.
		translate1.setDuration(durationMillis);
		animationSet1.addAnimation(translate1);
		 
		rotate1 = null;
		if (反転) {
			// 左端を軸に反時計回りにfromDegrees～toDegreesのアニメーションを作成
			rotate1 = new RotateAnimation(0.0f, -45.0f, 0.0f, displayHeight() / 2);
		}
		else {
			// 右端を軸に時計回りにfromDegrees～toDegreesのアニメーションを作成
			rotate1 = new RotateAnimation(0.0f, 45.0f, displayWidth(), displayHeight() / 2);
		}

		// Without 反転, on a 1080 by 1920 screen, both halves pivot at (1080, 960): the first turns
		// +45 degrees and the second −90 degrees, so they swing apart; with 反転 the pivot is (0,
		// 960) and the signs are reversed.
		rotate1.setDuration(durationMillis);
		animationSet1.addAnimation(rotate1);

		// 卵２のアニメ
		animationSet2 = new AnimationSet(false);

		// 指定時間の間に指定位置にグラフィックをスクロールさせるアニメーションを作成
		translate2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -200.0f);
		translate2.setDuration(durationMillis);
		animationSet2.addAnimation(translate2);
		 
		rotate2 = null;
		if (反転) {
			// 左端を軸に時計回りにfromDegrees～toDegreesのアニメーションを作成
			rotate2 = new RotateAnimation(0.0f, 90.0f, 0.0f, displayHeight() / 2);
		}
		else { // 右辺を開く場合
			// 右端を軸に反時計回りにfromDegrees～toDegreesのアニメーションを作成
			rotate2 = new RotateAnimation(0.0f, -90.0f, displayWidth(), displayHeight() / 2);
		}
		rotate2.setDuration(durationMillis);
		animationSet2.addAnimation(rotate2);

		// 黄身のアニメ
		animationSetKimi = new AnimationSet(false);

		// 指定時間の間に指定位置にグラフィックをスクロールさせるアニメーションを作成
		translateKimi = null;
		// The content slides one full screen width, to the right with 反転 and to the left without,
		// so it leaves the screen.
		if (反転) {
			// 画面右よりの位置へ移動
			translateKimi= new TranslateAnimation(0.0f, displayWidth(), 0.0f, 0.0f);
		}
		else { // 右辺を開く場合
			// 画面左よりの位置へ移動
			translateKimi= new TranslateAnimation(0.0f, -displayWidth(), 0.0f, 0.0f);
		}
		translateKimi.setDuration(durationMillis);
		animationSetKimi.addAnimation(translateKimi);

		// アニメーション終了時に卵をリセット
		animationSet2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// All three animations last durationMillis, so resetting when the second half ends
				// also ends the other two.
				卵リセット();
			}
		}); 
		// アニメーションの登録
		mImageViewEgg1.startAnimation(animationSet1);
		mImageViewEgg2.startAnimation(animationSet2);
		mImageViewKimi.startAnimation(animationSetKimi);

		開く音();
		// Only the chick and triceratops outcomes play a second sound after the crack sound.
		if (中身 == "ヒヨコ") {
			ピヨ音();
		}
		else if (中身 == "トリケラトプス") {
			怪獣音();
		}
	}

	/*
	 *====================
	 * 共通アニメーションメソッド
	 *====================
	 */	
	
	public void 回転(ImageView imageView, String 方向) {
		
		AnimationSet animationSet;
		RotateAnimation rotate;

		// 3600 degrees is ten full turns about the screen centre, run over durationMillis × 2,
		// which is 2000 ms.
		float degree = 3600;
		if (方向.equals("左")) degree = -3600;

		animationSet = new AnimationSet(false);
		// 中心に対して指定角度のアニメーションを作成
		rotate = new RotateAnimation(0.0f, degree, displayWidth() / 2, displayHeight() / 2);
		rotate.setDuration(durationMillis * 2);
		animationSet.addAnimation(rotate);

		// 回転中はステータスを回転中にする
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Holding ROTATE during the spin blocks new swipes and shakes until the spin ends
				// and the state returns to START.
				ステータス = STATUS_EGG_ROTATE; 
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				ステータス = STATUS_EGG_START;
			}
		}); 
		// アニメーションの登録
		imageView.startAnimation(animationSet);
	}
	
	
	/*
	 * ================================
	 * サウンドメソッド
	 * ================================
	 */
	
	private void 割る音(){
		// The arguments are both channel volumes at full, priority 0, loop 0 so the sound plays
		// once, and normal playback rate.
		sp.play( sound_id_eggware, 1.0f, 1.0f, 0, 0, 1.0f );
	}

	/**
	 * Opening uses the same sound as cracking.
	 */
	private void 開く音(){
		sp.play( sound_id_eggware, 1.0f, 1.0f, 0, 0, 1.0f );
	}

	private void ピヨ音(){
		sp.play( sound_id_piyo, 1.0f, 1.0f, 0, 0, 1.0f );
	}

	private void 怪獣音(){
		sp.play( sound_id_wagan, 1.0f, 1.0f, 0, 0, 1.0f );
	}
}
