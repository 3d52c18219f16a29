// Stand-in for the unserved library android-styled-dialogs (com.avast.android.dialogs): only the members this app calls.
package com.avast.android.dialogs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dialog with a spinning progress bar beside a message. */
public class ProgressDialogFragment extends DialogFragment {

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(getActivity()));
        TextView message = new TextView(getActivity());
        message.setPadding(padding, 0, 0, 0);
        message.setText(getArguments().getCharSequence("message"));
        layout.addView(message);
        return new AlertDialog.Builder(getActivity()).setView(layout).create();
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        /**
         * An unset tag stays null and is passed as null to show(). The library's builder uses a
         * default tag instead.
         */
        private String tag;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setMessage(int resId) {
            args.putCharSequence("message", context.getText(resId));
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DialogFragment show() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
