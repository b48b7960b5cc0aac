package com.evtania.traveltoolbox.gps_stamp.whiteballance;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the modes inside the given parent, the current one marked. A tap on a mode empties the
 * parent and hands that mode to the dismiss listener.
 */
public class EffectsDialog {

    public interface OnDismissListener {
        void onDismiss(EffectItem item);
    }

    private OnDismissListener onDismissListener;

    public void setParentView(final ViewGroup parent, EffectsContainer container) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFF24292D);
        List<EffectItem> items = container.getItems();
        for (int i = 0; i < items.size(); i++) {
            final EffectItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(0xFFFFFFFF);
            row.setPadding((int) (12 * density), (int) (10 * density), (int) (12 * density), (int) (10 * density));
            row.setSelected(i == container.getSelected());
            // The current mode on teal, the others on the list's dark grey.
            if (row.isSelected()) row.setBackgroundColor(0xFF00897B);
            row.setOnClickListener(v -> {
                parent.removeAllViews();
                if (onDismissListener != null) onDismissListener.onDismiss(item);
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        parent.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
