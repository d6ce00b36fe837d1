package jp.privono.android.egg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Common parts of both screens: screen size, egg images, the settings screen, share, help and the
 * first-start check.
 */
public class BaseActivity extends Activity {

	// 初回起動済みを覚えるキー
	private static final String KEY_初回起動済み = "初回起動済み";

	/**
	 * 画面の幅（ピクセル）
	 */
	public int displayWidth() {
		// Pixels of the current display metrics; on a resized or multi-window screen this can
		// differ from the physical panel.
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 画面の高さ（ピクセル）
	 */
	public int displayHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Returns a new ImageView showing the drawable, as wide as its parent and the given height tall.
	 */
	public ImageView getImageView(int resid, int height) {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(resid);
		// The height is in pixels, so pass a pixel value and not dp.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return imageView;
	}

	/**
	 * 設定画面を起動する
	 */
	public void 設定メニュー起動() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * 他のアプリでこのアプリを紹介する
	 */
	public void このアプリを共有(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
		// The chooser asks for an app every time, even where the user has a default for plain-text
		// sends.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
	}

	/**
	 * 遊び方のダイアログ。閉じるボタンだけを持つ
	 */
	public AlertDialog.Builder ヘルプダイアログ() {
		// A null listener means the button only closes the dialog.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.help_title)
				.setMessage(R.string.help_text)
				.setPositiveButton(R.string.help_close, null);
	}

	/**
	 * 初回起動の時だけ遊び方を表示し、起動済みを覚える
	 */
	public void 初回起動判断() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is written only after the dialog is shown. The in-memory preferences change at
		// once even though apply() writes to disk later, so a second start in the same process
		// already sees it.
		if (!prefs.getBoolean(KEY_初回起動済み, false)) {
			ヘルプダイアログ().show();
			prefs.edit().putBoolean(KEY_初回起動済み, true).apply();
		}
	}
}
