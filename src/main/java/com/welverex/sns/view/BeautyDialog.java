/*
 * Bottom-anchored, full-width dialog with three seek bars, whose starting positions are read from
 * ConfigManager under "beautyLevel", "whiteLevel" and "ruddyLevel", defaulting to 5. Any change on
 * any bar writes all three current values back through ConfigManager and passes all three to the
 * listener. The change listeners are attached only after the initial setProgress calls, so opening
 * the dialog fires no change.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.welverex.sns.R;
import com.welverex.sns.utils.ConfigManager;

/**
 * 美颜设置: 美颜、美白、红润三档 (0-9), 调整即生效并保存
 */
public class BeautyDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar beautyBar;
    private final SeekBar whiteningBar;
    private final SeekBar ruddyBar;
    private OnBeautyChangeListener listener;

    public BeautyDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_beauty);
        getWindow().setGravity(Gravity.BOTTOM);
        // MATCH_PARENT width makes the dialog span the screen, while WRAP_CONTENT keeps its height
        // to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ConfigManager config = ConfigManager.getInstance();
        beautyBar = findViewById(R.id.beauty_sb);
        whiteningBar = findViewById(R.id.whitening_sb);
        ruddyBar = findViewById(R.id.ruddy_sb);
        beautyBar.setProgress(config.getInt("beautyLevel", 5));
        whiteningBar.setProgress(config.getInt("whiteLevel", 5));
        ruddyBar.setProgress(config.getInt("ruddyLevel", 5));
        beautyBar.setOnSeekBarChangeListener(this);
        whiteningBar.setOnSeekBarChangeListener(this);
        ruddyBar.setOnSeekBarChangeListener(this);
    }

    public void setOnBeautyChangeListener(OnBeautyChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ConfigManager config = ConfigManager.getInstance();
        config.putInt("beautyLevel", beautyBar.getProgress());
        config.putInt("whiteLevel", whiteningBar.getProgress());
        config.putInt("ruddyLevel", ruddyBar.getProgress());
        if (listener != null) {
            listener.onBeautyChange(beautyBar.getProgress(), whiteningBar.getProgress(), ruddyBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnBeautyChangeListener {
        void onBeautyChange(int beautyLevel, int whiteningLevel, int ruddyLevel);
    }
}
