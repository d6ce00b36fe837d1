/*
 * Tracks device tilt: create registers this object with every magnetic-field and accelerometer
 * sensor, and onSensorChanged keeps the latest reading of each and turns the pair into orientation
 * angles. Before getOrientation, the rotation matrix is remapped with AXIS_X and AXIS_Z to suit a
 * device held upright. The getters return the last roll, which stays at 0 until a reading is
 * processed and stops changing after release.
 */
package jp.privono.android.egg;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class LeanListener implements SensorEventListener {

	/**
	 * マトリックスの配列サイズ。4×4マトリックスは1次元配列16のサイズと同値
	 */
	private static final int MATRIX_SIZE = 16;
	/**
	 * Time of the last processed event; it starts at 0, so the first event always passes the 10 ms
	 * check.
	 */
	long mPreTime;
	
	/** 傾きを検知するリスナー */
	private OnLeanStartListener mOnLeanStartListener;

	/** 傾きの停止を検知するリスナー */
	private OnLeanStopListener mOnLeanStopListener;

	/** センサーマネージャ */
	private SensorManager mSensorManager;

	/** センサー取得間隔 */
	private int rate = SensorManager.SENSOR_DELAY_UI;

	/** 回転行列 */
	private float[] inR = new float[MATRIX_SIZE];
	/**
	 * Holds the remapped matrix that getOrientation reads.
	 */
	private float[] outR = new float[MATRIX_SIZE];
	/** 傾斜行列 */
	private float[] I = new float[MATRIX_SIZE];
	/** 加速度・磁場センサーから得る方向データの格納配列 */
	private float[] orientationValues = new float[3];

	/** 地磁気センサーから得る地磁気値の格納配列 */
	private float[] magneticValues = new float[3];

	/** 加速度センサーから得る加速度値の格納配列 */
	private float[] accelerometerValues = new float[3];

	// 保持するコンテキスト
	private Context mContext;
    /**
     * getOrientation fills index 0 with azimuth, 1 with pitch and 2 with roll, in radians; the deg
     * fields hold the same values in degrees.
     */
    private float radPitch;
    private float radRoll;
    private float radAzmuth;
    private double degPitch;
    private double degRoll;
    private double degAzmuth;

	/**
	 * Positive and negative values tell the two tilt directions apart.
	 */
	public double getDegRoll() {
		return degRoll;
	}
	
	public float getRadRoll() {
		return radRoll;
	}

	public LeanListener(Context context) {
		// センサーマネージャを生成
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// コンテキストを保存
		mContext = context;
	}

	/**
	 * 動いた時の処理を呼び出すインターフェース
	 */
	public interface OnLeanStartListener {
		/** 傾きを感知した */
		public void onLeanStart();
	}

	/**
	 * 動きが停止した時の処理を呼び出すインターフェース
	 */
	public interface OnLeanStopListener {
		/** 傾きがなくなったら呼び出される */
		public void onLeanStop();
	}

	/**
	 * 傾きを感知した場合のリスナーを登録
	 * 
	 * @param listener
	 *            傾き感知通知の受信の登録
	 */
	public void setOnLeanStartListener(OnLeanStartListener listener) {
		this.mOnLeanStartListener = listener;
	}

	/**
	 * 傾きが停止したことを感知した場合のリスナーを登録
	 * 
	 * @param listener
	 */
	public void setOnLeanStopListener(OnLeanStopListener listener) {
		this.mOnLeanStopListener = listener;
	}

	/**
	 * センサーの取得を開始します.
	 */
	public void create() {
		// センサー一覧を取得
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		// The same object handles both sensor types, and onSensorChanged tells them apart by
		// event.sensor.
		if (sensors.size() >= 1) {
			for (Sensor sensor : sensors) {
				if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					mSensorManager.registerListener(this, sensor, rate);
				}
				if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					mSensorManager.registerListener(this, sensor, rate);
				}
			}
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
		// センサーの値が取得できない場合は処理を行わない。
		if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			return;
		}

		// 前回の処理から10ミリ秒以上空いた場合のみ処理する
		long curTime = System.currentTimeMillis();
		// Events are throttled: if the last processed event was at 1000 ms, an event at 1008 is
		// skipped and mPreTime is left unchanged, so an event at 1011 is processed.
		if ((curTime - mPreTime) > 10) {

			switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					// 加速度センサーの値が更新された場合
					accelerometerValues = event.values.clone();
					break;

				case Sensor.TYPE_MAGNETIC_FIELD:
					// 地磁気センサーの値が更新された場合
					magneticValues = event.values.clone();
					break;
			}

			// 値が取得できている場合
			if (magneticValues != null && accelerometerValues != null) {

				// Combines the newest reading of each sensor, even if one of them came from an
				// earlier event.
				SensorManager.getRotationMatrix(inR, I, accelerometerValues, magneticValues);

				// 画面を縦に立てた状態に合わせて座標系を変換
				SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				// 回転行列から方向を取得、配列格納
				SensorManager.getOrientation(outR, orientationValues);

				// ラジアンで保存
				radPitch = orientationValues[1];
				radRoll = orientationValues[2];
				radAzmuth = orientationValues[0];

				// 角度を度で保存
				degPitch = Math.toDegrees(orientationValues[1]);
				// For example, a roll of 0.5236 rad is stored as about 30.0 degrees.
				degRoll = Math.toDegrees(orientationValues[2]);
				degAzmuth = Math.toDegrees(orientationValues[0]);
			}
			// Updated only for events that pass the throttle.
			mPreTime = curTime;
		}
	}
}
