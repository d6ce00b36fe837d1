/*
 * Drives EggActivity under Robolectric with fake touches, accelerometer and magnetometer readings,
 * animation frames and icon clicks. Each test then checks the activity's images, rotation angles,
 * status, sounds, sensor registration, and the screens and dialogs it opens. Each test gets a
 * fresh activity from start(), which adds both sensors to the shadow sensor manager before setup
 * so that the activity's registration finds them. The helpers keep one sensor clock across calls,
 * so readings stay far enough apart for the listeners' interval checks. Animation and sound state
 * are read through Robolectric shadows and reflection.
 */
package jp.privono.android.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs, run from EggActivity as a user's phone drives it: touches, sensor readings and
 * clicks on its icons.
 */
@RunWith(RobolectricTestRunner.class)
public class EggActivityTest {

	private ActivityController<EggActivity> controller;
	private EggActivity activity;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private Sensor magnetometer;
	/**
	 * Sensor timestamp in nanoseconds, shared by every send(). Only shake() advances it, so
	 * readings stay in order across calls.
	 */
	private long sensorTime;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(EggActivity.class);
		// Taken from the controller before setup() so the sensors can be added first; a sensor
		// list that is empty at setup leaves nothing to register.
		sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		// setup() runs create, start and resume, so the first-start help dialog and the sensor
		// listeners are already in place when each test begins.
		activity = controller.setup().get();
	}

	@Test
	public void startShowsEggIconsAndAdAndListensWhileResumed() {
		assertSame(activity.findViewById(R.id.egg_main_position), activity.mFlameLayout.getParent());
		assertSame(activity.mImageViewEgg, ((ViewGroup) activity.mFlameLayout.getChildAt(0)).getChildAt(0));
		assertEquals(R.drawable.egg, drawable(activity.mImageViewEgg));
		assertEquals(activity.displayHeight(), activity.mImageViewEgg.getLayoutParams().height);
		for (int icon : new int[] {R.id.imgSettings, R.id.imgShare, R.id.imgHelp}) {
			assertNotNull(((ImageView) activity.findViewById(icon)).getDrawable());
		}
		AdView adView = activity.findViewById(R.id.adView);
		assertEquals("android_studio:ad_template", adView.getAdRequest().getRequestAgent());
		// Two entries are expected, matching the two sensors added in start(); pausing must drop
		// them all.
		assertEquals(2, sensors.getListeners().size());

		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void helpShowsOnFirstStartOnly() {
		// Preferences are fresh in each test, so the setup() in start() was a first start and
		// showed help.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		assertEquals(activity.getString(R.string.help_text), shadowOf(first).getMessage());

		// A second launch in the same test sees the first-start flag stored by the first, so no
		// new dialog appears and the latest is still the same one.
		Robolectric.buildActivity(EggActivity.class).setup();
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void swipeSpinsEggTenTurnsOverTwoSeconds() {
		// The sign of the spin depends on which half of the screen the swipe runs in. A rightward
		// swipe above the middle gives +3600 degrees, which is ten turns, and one below the middle
		// gives -3600.
		int half = activity.displayHeight() / 2;
		// 上半分で右へ
		touch(50, half - 50, 150, half - 50);
		assertEquals(3600f, toDegrees(activity.mImageViewEgg), 0);
		// 下半分で右へ
		touch(50, half + 50, 150, half + 50);
		assertEquals(-3600f, toDegrees(activity.mImageViewEgg), 0);

		// A frame at time 0 starts the spin and puts the status at rotate; a frame 2000 ms later
		// ends it, and the status returns to start.
		frame(activity.mImageViewEgg, 0);
		assertEquals(activity.STATUS_EGG_ROTATE, activity.ステータス);
		frame(activity.mImageViewEgg, 2000);
		assertEquals(activity.STATUS_EGG_START, activity.ステータス);
	}

	@Test
	public void eachShakeCracksEggFurther() {
		// Five shakes are expected to step the egg through five crack images in order, one per
		// shake.
		int[] stages = {R.drawable.eggware1, R.drawable.eggware2, R.drawable.eggware3, R.drawable.eggware4, R.drawable.eggware5};
		for (int stage : stages) {
			shake(0, 20);
			assertEquals(stage, drawable(activity.mImageViewEgg));
		}
		assertTrue(soundPool().wasResourcePlayed(R.raw.eggware));
	}

	@Test
	public void gentleMovementIsNoShake() {
		// Under ShakeListener's formula, a jolt of 2 gives 2/100 ms*10000 = 200, against 2000 for
		// the jolt of 20 used elsewhere; the egg must stay whole.
		shake(0, 2);
		assertEquals(activity.STATUS_EGG_START, activity.ステータス);
		assertEquals(R.drawable.egg, drawable(activity.mImageViewEgg));
	}

	@Test
	public void leaningPhoneCracksAndOpensReversed() throws Exception {
		// Sent before the tilted shake. With x at -3, the test expects a positive roll and the
		// reversed first crack image instead of eggware1.
		send(magnetometer, 0, 20, -40);
		// LeanListener skips readings within 10 ms of the last one it took.
		Thread.sleep(20);
		shake(-3, 20);
		assertTrue(activity.mLeanListener.getDegRoll() > 0);
		assertEquals(R.drawable.reveggware1, drawable(activity.mImageViewEgg));

		// A tap with no movement on the reversed egg turns the top half to -45 degrees, the mirror
		// of the 45 in the upright case.
		touch(100, 200, 100, 200);
		assertEquals(-45f, toDegrees(activity.rotate1), 0);
	}

	@Test
	public void tapOpensCrackedEggAndResetsIt() {
		ShadowSoundPool sounds = soundPool();
		Set<Integer> contents = new HashSet<>();
		// A chick and a triceratops each come 1 time in 10: open until all three have come.
		for (int i = 0; i < 300 && contents.size() < 3; i++) {
			shake(0, 20);
			// Cleared after the shake, so the sound checks below see only what the tap played.
			sounds.clearPlayed();
			touch(100, 200, 100, 200);
			assertEquals(activity.STATUS_EGG_OPENING, activity.ステータス);
			assertEquals(R.drawable.eggopen1, drawable(activity.mImageViewEgg1));
			assertEquals(R.drawable.eggopen2, drawable(activity.mImageViewEgg2));
			assertEquals(45f, toDegrees(activity.rotate1), 0);
			int content = drawable(activity.mImageViewKimi);
			contents.add(content);
			assertTrue(sounds.wasResourcePlayed(R.raw.eggware));
			// Each content has its own sound: piyo only with the chick, wagan only with the
			// triceratops, and neither with kimi.
			assertEquals(content == R.drawable.hiyoko, sounds.wasResourcePlayed(R.raw.piyo));
			assertEquals(content == R.drawable.triceratops, sounds.wasResourcePlayed(R.raw.wagan));

			// Starting the open animation and then running it 1000 ms on puts the status back to
			// start with a whole egg, ready for the next shake.
			frame(activity.mImageViewEgg2, 0);
			frame(activity.mImageViewEgg2, 1000);
			assertEquals(activity.STATUS_EGG_START, activity.ステータス);
			assertEquals(R.drawable.egg, drawable(activity.mImageViewEgg));
		}
		assertEquals(Set.of(R.drawable.kimi, R.drawable.hiyoko, R.drawable.triceratops), contents);
	}

	@Test
	public void settingsIconOpensVolumeScreen() {
		activity.findViewById(R.id.imgSettings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
		LinearLayout screen = settings.findViewById(R.id.settings_volume_position);
		// The volume row is the screen's second child, with its seek bar at index 0 and its number
		// label at index 1.
		LinearLayout row = (LinearLayout) screen.getChildAt(1);
		SeekBar bar = (SeekBar) row.getChildAt(0);
		// The bar's range must match the music stream's maximum, and moving the bar sets both that
		// stream's volume and the label.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("3", ((TextView) row.getChildAt(1)).getText().toString());

		((ViewGroup) screen.getChildAt(2)).getChildAt(0).performClick();
		// Clicking the first view of the screen's third child must finish the settings activity.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void shareIconOffersTextToOtherApps() {
		activity.findViewById(R.id.imgShare).performClick();
		// The share icon starts a chooser that wraps an ACTION_SEND intent, as このアプリを共有 builds it.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void helpIconShowsHelpThatCloses() {
		activity.findViewById(R.id.imgHelp).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(activity.getString(R.string.help_text), shadowOf(help).getMessage());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismissal runs through the main looper, so the looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(help.isShowing());
	}

	/** Holds the phone still, tilted by x, then 0.1 s later jolts it by the given amount. */
	private void shake(float x, float jolt) {
		// Ten seconds in nanoseconds since the last reading, well past the 100 ms interval. The
		// return to rest is spread so thin that, after a jolt of 20, it counts as 20/10000
		// ms*10000 = 20.
		sensorTime += 10_000_000_000L;
		send(accelerometer, x, 9.3f, 0);
		// 100 ms in nanoseconds, exactly INTERVAL_MILLIS, so the jolt reading is kept; only a gap
		// under 100 is dropped.
		sensorTime += 100_000_000L;
		send(accelerometer, x, 9.3f + jolt, 0);
	}

	private void send(Sensor sensor, float... values) {
		// Every reading carries the shared clock and high accuracy, and goes to the registered
		// listeners.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
				.setTimestamp(sensorTime).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
	}

	private void touch(float fromX, float fromY, float toX, float toY) {
		long time = SystemClock.uptimeMillis();
		// Down and up share a start time and come 100 ms apart. Equal from and to points make a
		// tap, and differing ones make a swipe.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Moves the view's animation as a frame drawn the given time from now would. */
	private static void frame(View view, long millis) {
		// getTransformation at a given time starts the animation on its first call and ends it
		// once the time passes its duration. This reaches the status changes without drawing.
		view.getAnimation().getTransformation(SystemClock.uptimeMillis() + millis, new Transformation());
	}

	private static float toDegrees(View view) {
		// The first animation in the view's set is read as the rotation, and its private
		// mToDegrees gives the target angle.
		return toDegrees(((AnimationSet) view.getAnimation()).getAnimations().get(0));
	}

	private static float toDegrees(Object rotation) {
		return ReflectionHelpers.getField(rotation, "mToDegrees");
	}

	private static int drawable(ImageView imageView) {
		// Compares by the resource id the drawable was loaded from, not by the image itself.
		return shadowOf(imageView.getDrawable()).getCreatedFromResId();
	}

	private ShadowSoundPool soundPool() {
		// The activity's SoundPool is read from its field named sp.
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(activity, "sp"));
	}
}
