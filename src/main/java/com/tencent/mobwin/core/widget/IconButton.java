/*
 * An ImageView whose image or background is a StateListDrawable built from up to three bitmaps,
 * one each for the pressed, disabled and normal states; a null bitmap leaves its state out of the
 * list.
 */
package com.tencent.mobwin.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * 图片按钮, 普通/按下/不可用各一张图
 */
public class IconButton extends ImageView {
	public IconButton(Context context) {
		super(context);
	}

	public void setImages(Bitmap normal, Bitmap pressed, Bitmap disabled) {
		setImageDrawable(toStateList(normal, pressed, disabled));
	}

	public void setBackgroundImages(Bitmap normal, Bitmap pressed, Bitmap disabled) {
		setBackgroundDrawable(toStateList(normal, pressed, disabled));
	}

	/**
	 * StateListDrawable picks the first entry whose state set matches, so order matters: pressed
	 * wins over disabled, and the empty normal set matches anything, so it must come last or it
	 * would shadow the others.
	 */
	private StateListDrawable toStateList(Bitmap normal, Bitmap pressed, Bitmap disabled) {
		StateListDrawable states = new StateListDrawable();
		if (pressed != null) {
			states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getResources(), pressed));
		}
		if (disabled != null) {
			// A negated attribute means that state must be absent, so this entry matches whenever
			// the view is not enabled; the browser test reads the forward button's current
			// drawable to see this bitmap.
			states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(getResources(), disabled));
		}
		if (normal != null) {
			states.addState(new int[0], new BitmapDrawable(getResources(), normal));
		}
		return states;
	}
}
