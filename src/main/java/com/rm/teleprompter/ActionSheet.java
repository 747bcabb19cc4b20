/*
 * Shows a bottom sheet of buttons as a platform Fragment. Builder gathers the titles and the
 * outside-touch flag into an argument Bundle, and show() instantiates the sheet with them, gives
 * it the listener and adds it over the activity's content. onCreateView builds a dimmed
 * full-screen frame with a white button panel at its foot, and tags each button with an index. A
 * click goes to onClick, which may call the listener, and then to dismiss, which removes the sheet
 * once and reports whether it ended as a cancel.
 */
package com.rm.teleprompter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Written here in place of the action sheet library of this name, which Maven Central does not
 * serve, with only what MainActivity calls: a sheet of buttons at the bottom of the screen, shown as
 * a platform Fragment over the activity's content; the extra buttons, numbered from 1, then the
 * cancel button.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    /**
     * Keys of the argument Bundle that Builder fills and onCreateView reads back.
     */
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";

    /**
     * Set by Builder.show on the instance, not through the arguments; onClick and dismiss call it,
     * so show() needs a listener.
     */
    private ActionSheetListener mListener;
    /**
     * Stays true unless an extra button is tapped, so onDismiss can tell a choice from a cancel or
     * an outside touch.
     */
    private boolean isCancel = true;
    /**
     * Keeps the removal and the onDismiss callback to one run, however many clicks arrive.
     */
    private boolean isDismissed;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        FrameLayout root = new FrameLayout(getActivity());
        // Black at alpha 0x88 (136 of 255), which dims the content below.
        root.setBackgroundColor(0x88000000);
        // Takes every touch, so the screen below gets none while the sheet shows.
        root.setClickable(true);
        // Bundle.getBoolean gives false for a missing key, so outside taps close the sheet only if
        // the builder set true.
        if (args.getBoolean(ARG_CANCELABLE_OUTSIDE)) {
            root.setOnClickListener(this);
        }

        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // A clickable panel takes taps that land between its buttons, so they don't reach the
        // root's outside listener.
        panel.setClickable(true);
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        // For example, two titles get tags 1 and 2, in title order.
        for (int n = 0; n < titles.length; n++) {
            addButton(panel, titles[n], n + 1);
        }
        // Added last so it sits at the bottom; tag 0 makes onClick treat it as no choice.
        addButton(panel, args.getString(ARG_CANCEL_TITLE), 0);
        // WRAP_CONTENT height with Gravity.BOTTOM pins the panel to the foot, and the rest of the
        // root stays the dimmed area.
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private void addButton(LinearLayout panel, String title, int index) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setTag(index);
        button.setOnClickListener(this);
        panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // The cancel button has index 0 and the outside area no index; both only close the sheet.
        if (v.getTag() != null && (int) v.getTag() > 0) {
            // Cleared before dismiss runs, so onDismiss reports false after a choice.
            isCancel = false;
            mListener.onOtherButtonClick(this, (int) v.getTag());
        }
        dismiss();
    }

    public void dismiss() {
        if (isDismissed) {
            return;
        }
        isDismissed = true;
        // The transaction runs later on the main looper; commitAllowingStateLoss lets it go ahead
        // even after the activity has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        mListener.onDismiss(this, isCancel);
    }

    public static class Builder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();
        private ActionSheetListener mListener;

        private Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mArgs.putString(ARG_CANCEL_TITLE, title);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mArgs.putStringArray(ARG_OTHER_TITLES, titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mArgs.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), mArgs);
            sheet.mListener = mListener;
            // The commit is asynchronous, so the sheet's view exists only after the main looper
            // has run the transaction.
            mFragmentManager.beginTransaction().add(android.R.id.content, sheet).commit();
            return sheet;
        }
    }

    public interface ActionSheetListener {

        /**
         * isCancel is false only after an extra button was tapped.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
