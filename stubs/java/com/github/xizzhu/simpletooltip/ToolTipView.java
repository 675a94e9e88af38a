// Stand-in for the simple-tool-tip library's ToolTipView: shows a tooltip's text in a rounded box
// above its anchor (below it for Gravity.BOTTOM), in the given parent or else the screen's content
// frame. A click on it removes it and tells the listener.
package com.github.xizzhu.simpletooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * show adds the text view invisibly, then posts placing so it runs after layout has sized the
 * view; remove cancels a pending showDelayed and detaches the view.
 */
public class ToolTipView {
    private final View anchor;
    private ViewGroup parent;
    private final int gravity;
    private final TextView view;
    private OnToolTipClickedListener listener;

    public interface OnToolTipClickedListener {
        void onToolTipClicked(ToolTipView toolTipView);
    }

    private final Runnable showing = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /**
     * Centres the tooltip on the anchor in parent coordinates and clamps it inside the parent: an
     * anchor at window x 100 and width 80 with a tooltip 120 wide and the parent at 0 gives x 80.
     */
    private final Runnable placing = new Runnable() {
        @Override
        public void run() {
            int[] a = new int[2], p = new int[2];
            anchor.getLocationInWindow(a);
            parent.getLocationInWindow(p);
            float x = a[0] - p[0] + (anchor.getWidth() - view.getWidth()) / 2f;
            float y = gravity == Gravity.BOTTOM ? a[1] - p[1] + anchor.getHeight() : a[1] - p[1] - view.getHeight();
            view.setX(Math.max(0, Math.min(x, parent.getWidth() - view.getWidth())));
            view.setY(Math.max(0, y));
            view.setVisibility(View.VISIBLE);
        }
    };

    private ToolTipView(Context context, View anchor, ViewGroup parent, ToolTip toolTip, int gravity) {
        this.anchor = anchor;
        this.parent = parent;
        this.gravity = gravity;
        view = new TextView(context);
        view.setText(toolTip.text);
        view.setTextColor(toolTip.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.textSize);
        view.setTypeface(toolTip.typeface);
        view.setGravity(toolTip.textGravity);
        view.setPadding(toolTip.left, toolTip.top, toolTip.right, toolTip.bottom);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.backgroundColor);
        background.setCornerRadius(toolTip.cornerRadius);
        view.setBackground(background);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (listener != null) listener.onToolTipClicked(ToolTipView.this);
            }
        });
    }

    public void show() {
        if (view.getParent() != null) return;
        if (parent == null) parent = (ViewGroup) anchor.getRootView().findViewById(android.R.id.content);
        view.setVisibility(View.INVISIBLE);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.post(placing);
    }

    public void showDelayed(long milliseconds) {
        anchor.postDelayed(showing, milliseconds);
    }

    public void remove() {
        anchor.removeCallbacks(showing);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void setOnToolTipClickedListener(OnToolTipClickedListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private ViewGroup parent;
        private ToolTip toolTip;
        private int gravity = Gravity.TOP;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder withParent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder withToolTip(ToolTip toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToolTipView build() {
            return new ToolTipView(context, anchor, parent, toolTip, gravity);
        }
    }
}
