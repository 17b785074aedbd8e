package com.syvevex.yuediao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that, when clicked, runs the caller's listener and then counts down: disabled and
 * showing "N" + textAfter each second, then enabled again showing textBefore.
 */
public class TimeButton extends Button implements View.OnClickListener {

	private OnClickListener mOnClickListener;
	private String textAfter = "秒后重新获取";
	private String textBefore = "点击获取验证码";
	private long lenght = 60 * 1000;
	private long remaining;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			remaining -= 1000;
			if (remaining > 0) {
				setText(remaining / 1000 + textAfter);
				handler.postDelayed(this, 1000);
			} else {
				stopCounting();
			}
		}
	};

	public TimeButton(Context context) {
		this(context, null);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public TimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		super.setOnClickListener(this);
	}

	/** Makes the button ready: ends a countdown still running and enables it. */
	public void onCreate() {
		handler.removeCallbacks(tick);
		remaining = 0;
		setEnabled(true);
	}

	/** The text after the seconds while counting down. */
	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	/** The text shown once the countdown is over. */
	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		return this;
	}

	/** The countdown's length in milliseconds. */
	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	/** Keeps the caller's listener; the button stays its own listener and calls it on a click. */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
		handler.removeCallbacks(tick);
		remaining = lenght;
		setEnabled(false);
		setText(remaining / 1000 + textAfter);
		handler.postDelayed(tick, 1000);
	}

	private void stopCounting() {
		handler.removeCallbacks(tick);
		remaining = 0;
		setEnabled(true);
		setText(textBefore);
	}

	@Override
	protected void onDetachedFromWindow() {
		// the dialog holding it is gone: no more ticks
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
