package com.weldalio.djpongpongremixfullbass;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A check box preference whose title is not limited to a single line, so that long
 * titles can wrap.
 */
public class CustomCheckboxPreference extends CheckBoxPreference {
	/**
	 * Constructor
	 * @param context context
	 * @param attrs attrs
	 * @param defStyleAttr defStyleAttr
	 * @param defStyleRes defStyleRes
	 */
	public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int
			defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attrs
	 * @param defStyleAttr defStyleAttr
	 */
	public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attrs
     */
	public CustomCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * @param context context
     */
	public CustomCheckboxPreference(Context context) {
		super(context);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder v) {
		super.onBindViewHolder(v);
		// The standard preference title id; layouts without it are left unchanged.
		TextView widget = (TextView) v.findViewById(android.R.id.title);
		if (widget != null) {
			// Set on every bind because view holders are reused and the layout may set the title
			// to a single line.
			widget.setSingleLine(false);
		}
	}
}
