/*
 * Builds a bottom sheet of plain buttons as a DialogFragment and reports choices to a listener.
 * The Builder fills the fields of a fresh instance and shows it under the tag "actionSheet".
 * onCreateDialog then lays out one button per other title, with the cancel button last. The
 * titles, the outside-touch flag and the tag survive recreation through the saved state, while the
 * listener is looked up again from the parent fragment or the activity. A press on any other
 * button clears isCancel before the sheet closes, so onDismiss can tell the listener whether the
 * sheet closed by choice or by cancel.
 */
package com.bridevel.android.libs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen: the other buttons in order, then cancel. The
 * listener hears which button was pressed and, once the sheet closes, whether it was cancelled.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {

        /**
         * Called after every close, with isCancel false only when one of the other buttons closed
         * the sheet.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /**
         * index is the position of the title in the array given to setOtherButtonTitles, counting
         * from 0.
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle;
    /**
     * Starts empty, so a sheet given no other titles still shows just the cancel button.
     */
    private String[] otherTitles = new String[0];
    private boolean cancelableOnTouchOutside;
    private Object actionTag;
    private ActionSheetListener listener;
    /**
     * Stays true unless an other button is pressed, so the cancel button, back, and a touch
     * outside (when allowed) all report as a cancel.
     */
    private boolean isCancel = true;

    private static final String KEY_CANCEL_TITLE = "actionSheet.cancelTitle";
    private static final String KEY_OTHER_TITLES = "actionSheet.otherTitles";
    private static final String KEY_CANCELABLE_OUTSIDE = "actionSheet.cancelableOnTouchOutside";
    private static final String KEY_ACTION_TAG = "actionSheet.actionTag";

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public Object getActionTag() {
        return actionTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the sheet was recreated and the builder's fields are gone, so they
        // are read back from the bundle.
        if (savedInstanceState != null) {
            cancelTitle = savedInstanceState.getString(KEY_CANCEL_TITLE);
            String[] titles = savedInstanceState.getStringArray(KEY_OTHER_TITLES);
            if (titles != null) {
                otherTitles = titles;
            }
            cancelableOnTouchOutside = savedInstanceState.getBoolean(KEY_CANCELABLE_OUTSIDE);
            if (savedInstanceState.containsKey(KEY_ACTION_TAG)) {
                // The tag is saved only as an int, which matches the int that Builder.setTag
                // stores.
                actionTag = savedInstanceState.getInt(KEY_ACTION_TAG);
            }
            // The listener cannot be stored in the bundle, so it is taken from the parent fragment
            // first, then from the activity, whichever implements ActionSheetListener.
            if (listener == null) {
                if (getParentFragment() instanceof ActionSheetListener) {
                    listener = (ActionSheetListener) getParentFragment();
                } else if (getActivity() instanceof ActionSheetListener) {
                    listener = (ActionSheetListener) getActivity();
                }
            }
            if (listener == null) {
                // Nothing could hear a choice after the recreation, so the sheet closes.
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CANCEL_TITLE, cancelTitle);
        outState.putStringArray(KEY_OTHER_TITLES, otherTitles);
        outState.putBoolean(KEY_CANCELABLE_OUTSIDE, cancelableOnTouchOutside);
        if (actionTag instanceof Integer) {
            outState.putInt(KEY_ACTION_TAG, (Integer) actionTag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Without a title bar, the button column is the whole dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        for (int i = 0; i < otherTitles.length; i++) {
            // The index is copied into a final local so each click listener reports its own
            // position.
            final int index = i;
            addButton(layout, otherTitles[i], Color.parseColor("#1E1E1E")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is cleared before dismiss, because dismiss leads to onDismiss, which
                    // reads it.
                    isCancel = false;
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismiss();
                }
            });
        }
        // The cancel button leaves isCancel true and only closes the sheet.
        addButton(layout, cancelTitle, Color.parseColor("#FD0130")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        // A transparent background, bottom gravity and full width make the dialog sit as a strip
        // along the bottom edge of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button addButton(LinearLayout layout, String title, int textColor) {
        Button button = new Button(getActivity());
        button.setText(title);
        // Titles show as written, not upper-cased by the button style.
        button.setAllCaps(false);
        button.setTextColor(textColor);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs for every way the dialog closes: another button, the cancel button, back, or a
        // touch outside.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        /**
         * Each setter writes straight into the private fields of this single instance before it is
         * shown.
         */
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        /** The value getActionTag hands back. */
        public Builder setTag(int tag) {
            sheet.actionTag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
