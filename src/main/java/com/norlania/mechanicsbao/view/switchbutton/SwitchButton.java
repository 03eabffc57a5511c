/*
 * CheckBox with no added behaviour: the on/off state is the checked state, and its constructors
 * pass straight through.
 */
package com.norlania.mechanicsbao.view.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** On/off toggle for settings rows. */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
