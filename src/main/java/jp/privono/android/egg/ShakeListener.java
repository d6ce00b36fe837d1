package jp.privono.android.egg;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Works out how fast the phone moves from the accelerometer readings, and calls onShake() once the
 * speed has passed the threshold the given number of times.
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Readings closer together than this are skipped, so each speed covers at least this long.
	 */
	private static final int INTERVAL_MILLIS = 100;

	/** シェイクを検知するリスナー */
	private OnShakeListener mOnShakeListener;

	/** センサーマネージャ */
	private SensorManager mSensorManager;

	/** センサー取得間隔 */
	private int rate = SensorManager.SENSOR_DELAY_UI;

	/** シェイクとみなす速さ */
	private float mSpeed;
	/** onShake()までに必要なシェイクの回数 */
	private int mCount;
	/** 閾値を超えた回数 */
	private int mShakeCount;

	/** 前回処理した読み取りの時刻（ミリ秒）。0は未取得 */
	private long mPreTime;
	/** 前回の加速度 */
	private float mLastX, mLastY, mLastZ;

	/**
	 * The speed is the change in the summed x+y+z per 10,000 ms. With a count of 1 or less, the
	 * first reading over the speed fires.
	 */
	public ShakeListener(Context context, float speed, int count) {
		// センサーマネージャを生成
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		mSpeed = speed;
		mCount = count;
	}

	/**
	 * シェイクした時の処理を呼び出すインターフェース
	 */
	public interface OnShakeListener {
		/** シェイクを感知した */
		public void onShake();
	}

	/**
	 * シェイクを感知した場合のリスナーを登録
	 * 
	 * @param listener
	 *            シェイク感知通知の受信の登録
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		// onSensorChanged calls this listener without a check, so set it before create().
		this.mOnShakeListener = listener;
	}

	/**
	 * センサーの取得を開始します.
	 */
	public void create() {
		// センサー一覧から加速度センサーを登録
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		for (Sensor sensor : sensors) {
			// Every accelerometer found feeds the same state, so readings from several sensors are
			// compared with each other.
			mSensorManager.registerListener(this, sensor, rate);
		}
	}

	/**
	 * センサーの取得を開放します.
	 */
	public void release() {
		// センサーマネージャリスナ登録解除
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 未実装
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// センサーの時刻（ナノ秒）をミリ秒にする
		long curTime = event.timestamp / 1000000;
		long diffTime = curTime - mPreTime;
		// A skipped reading is not stored, so the next one is measured against the last kept
		// reading. The first reading always passes: mPreTime is 0 and its diff is the whole
		// timestamp.
		if (diffTime < INTERVAL_MILLIS) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 最初の値は比べる相手がないので保存だけする
		if (mPreTime != 0) {
			// 前回からの加速度の変化を1万ミリ秒あたりの速さにする
			float speed = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / diffTime * 10000;
			// Example: a sum change of 20 over 100 ms gives 20 / 100 * 10000 = 2000. Readings
			// under the speed do not reset mShakeCount, so passes need not be in a row.
			if (speed > mSpeed && ++mShakeCount >= mCount) {
				mShakeCount = 0;
				mOnShakeListener.onShake();
			}
		}
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mPreTime = curTime;
	}
}
