/*
 * Builds a screen in code that adjusts the device's music stream volume and shows it beneath a
 * layout inflated from XML. The current and maximum music volume are read from the AudioManager to
 * set up a slider and a number label. Three rows hold the title, the slider with its label, and a
 * back button, and they are appended to a container from that layout. Slider changes are written
 * to the music stream, then read back so the slider and label show the stored value.
 */
package jp.privono.android.egg;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivity extends BaseActivity {

    /**
     * Window features must be requested before content is set, so the title is removed before
     * setContentView. The controls are built after it because they are attached to a view from the
     * inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // タイトルをなくす
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ステータスバーをなくす
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        画面部品初期化();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inner1 to Inner3 are the three rows appended in turn to the outer container from the XML
     * layout.
     */
    private LinearLayout mLinearLayoutInner1, mLinearLayoutInner2, mLinearLayoutInner3, mLinearLayoutOuter;

    private TextView mTextViewTitle, mTextViewMusicVolume;

    private SeekBar mSeekBarMusicVolume;

    private Button mButtonBack;

    /**
     * Cached music stream values; iMusicVolume is refreshed each time the slider moves.
     */
    private int iMaxVolume, iMusicVolume;

    private AudioManager mAudioManager;

    /**
     * 画面部品を初期化する．
     */
    public void 画面部品初期化() {
        // 音量調整ユーティリティ
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The slider runs from 0 to this maximum, which varies by device, so with a maximum of 15
        // each slider step is one volume step.
        iMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        iMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // テキストビュー：タイトル
        mTextViewTitle = new TextView(this);
        mTextViewTitle.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mTextViewTitle.setText(getResources().getString(R.string.activitySettings_lbvMusicvolume));
        mTextViewTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
        mTextViewTitle.setTextColor(Color.WHITE);
        mTextViewTitle.setTextSize(20);
        // シークバー
        mSeekBarMusicVolume = new SeekBar(this);
        mSeekBarMusicVolume.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1));
        // The maximum is set before the progress because progress is clamped to the current
        // maximum.
        mSeekBarMusicVolume.setMax(iMaxVolume);
        mSeekBarMusicVolume.setProgress(iMusicVolume);
        // テキストビュー：音量
        mTextViewMusicVolume = new TextView(this);
        // This row's slider and label are weighted 1 and 4.
        mTextViewMusicVolume.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT,
                4));
        mTextViewMusicVolume.setGravity(Gravity.CENTER);
        mTextViewMusicVolume.setText(String.valueOf(iMusicVolume));
        mTextViewMusicVolume.setTextColor(Color.WHITE);
        mTextViewMusicVolume.setTextSize(20);

        // シークバーリスナー
        mSeekBarMusicVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 changes the volume without showing the system volume panel; the panel is
                // shown only when the drag ends. This runs for code-driven changes too, because
                // fromUser is not checked.
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        seekBar.getProgress(), 0);
                // The stream is read back instead of trusting the progress. If it differs,
                // setProgress moves the bar and this callback runs again with that value. For
                // example, dragging to 7 stores 7, and the label shows "7".
                iMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekBar.setProgress(iMusicVolume);
                mTextViewMusicVolume.setText(String.valueOf(iMusicVolume));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the final position again with FLAG_SHOW_UI, so the system volume panel
                // appears once when the drag ends.
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        seekBar.getProgress(), AudioManager.FLAG_SHOW_UI);
            }
        });
        // ボタン：戻る
        mButtonBack = new Button(this);
        mButtonBack.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mButtonBack.setGravity(Gravity.CENTER);
        mButtonBack.setText(this.getResources().getString(R.string.activitySettings_lbvBack));
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing closes only this screen; the volume is already applied while dragging,
                // so there is nothing left to save.
                finish();
            }
        });
        mButtonBack.setTextSize(18);
        // レイアウト：内
        mLinearLayoutInner1 = new LinearLayout(this);
        mLinearLayoutInner1.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayoutInner1.addView(mTextViewTitle);
        // レイアウト：内
        mLinearLayoutInner2 = new LinearLayout(this);
        mLinearLayoutInner2.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayoutInner2.addView(mSeekBarMusicVolume);
        mLinearLayoutInner2.addView(mTextViewMusicVolume);
        // レイアウト：内
        mLinearLayoutInner3 = new LinearLayout(this);
        mLinearLayoutInner3.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The button sits at the bottom-right of its full-width row.
        mLinearLayoutInner3.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        mLinearLayoutInner3.addView(mButtonBack);
        // レイアウト：外
        mLinearLayoutOuter = (LinearLayout) findViewById(R.id.settings_volume_position);
        // The rows appear in the order they are added: title, slider row, back button.
        mLinearLayoutOuter.addView(mLinearLayoutInner1);
        mLinearLayoutOuter.addView(mLinearLayoutInner2);
        mLinearLayoutOuter.addView(mLinearLayoutInner3);
    }
}
