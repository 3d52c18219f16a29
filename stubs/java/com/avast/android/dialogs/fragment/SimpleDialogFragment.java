// Stand-in for the unserved library android-styled-dialogs (com.avast.android.dialogs): only the members this app calls.
package com.avast.android.dialogs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;

/** A message dialog with optional positive / negative buttons; positive tells the host activity. */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Every click here reports request code 0. The library passes the request code set on its
     * builder, which has its own default.
     */
    private static final int REQUEST_CODE = 0;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getCharSequence("message"));
        if (args.containsKey("positive")) {
            builder.setPositiveButton(args.getCharSequence("positive"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() instanceof IPositiveButtonDialogListener) {
                        ((IPositiveButtonDialogListener) getActivity()).onPositiveButtonClicked(REQUEST_CODE);
                    }
                }
            });
        }
        if (args.containsKey("negative")) {
            // Here the negative button only closes the dialog. The library also tells listeners of
            // its negative-button interface.
            builder.setNegativeButton(args.getCharSequence("negative"), null);
        }
        return builder.create();
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private String tag;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setMessage(int resId) {
            args.putCharSequence("message", context.getText(resId));
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            args.putCharSequence("positive", context.getText(resId));
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            args.putCharSequence("negative", context.getText(resId));
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
