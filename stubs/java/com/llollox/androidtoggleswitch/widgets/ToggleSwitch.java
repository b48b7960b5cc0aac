package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the ToggleSwitch widget of com.llollox:androidtoggleswitch (not served). A
 * row of options taken from the layout's android:entries; a tap checks one and calls the
 * listener, and checkedPosition reads or sets the checked one (-1 for none).
 */
public class ToggleSwitch extends LinearLayout {

    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }

    private OnChangeListener onChangeListener;
    private int checkedPosition = -1;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries == null) return;
        for (int i = 0; i < entries.length; i++) {
            final int position = i;
            TextView option = new TextView(context);
            option.setText(entries[i]);
            option.setGravity(Gravity.CENTER);
            option.setTextColor(0xFFFFFFFF);
            option.setPadding(8, 24, 8, 24);
            option.setOnClickListener(v -> {
                setCheckedPosition(position);
                if (onChangeListener != null) onChangeListener.onToggleSwitchChanged(position);
            });
            addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCheckedPosition(-1);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // Checked: blue; unchecked: slate grey.
            getChildAt(i).setBackgroundColor(i == position ? 0xFF1E88E5 : 0xFF546E7A);
        }
    }
}
