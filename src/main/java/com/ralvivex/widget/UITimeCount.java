/*
 * Runs a countdown on a TextView. Each tick disables the view, marks it selected and shows the
 * remaining whole seconds. On finish it restores the prompt text, re-enables clicks and notifies
 * the listener. The voice-code flag chooses which pair of texts is shown.
 */
package com.ralvivex.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.ralvivex.interfaces.OnTimeCountListener;

/**
 * @描述：定时器 */

public class UITimeCount extends CountDownTimer {
	private TextView checking;
	private OnTimeCountListener onTimeCountListener;
	private boolean isVoiceCode = false;

	public UITimeCount(long millisInFuture, long countDownInterval,
			TextView btnChecking, boolean isVoiceCode) {
		super(millisInFuture, countDownInterval);
		this.checking = btnChecking;
		this.isVoiceCode = isVoiceCode;
	}

	public void setOnTimeCountListener(OnTimeCountListener onTimeCountListener) {
		this.onTimeCountListener = onTimeCountListener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onFinish() {
		if (isVoiceCode) {
			checking.setText("试试");
		} else {
			checking.setText("获取验证码");	
		}
		checking.setClickable(true);
		checking.setSelected(false);
		// The listener is called without a null check, so it must be set before the countdown
		// ends.
		onTimeCountListener.isFinish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTick(long millisUntilFinished) {
		checking.setClickable(false);
		checking.setSelected(true);
		if (isVoiceCode) {
			// Integer division truncates, so 59999 ms shows as 59.
			checking.setText(millisUntilFinished / 1000 + "s后可再获取语言验证码");
		} else {
			checking.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
