// Stand-in for the unserved library android-styled-dialogs (com.avast.android.dialogs): only the members this app calls.
package com.avast.android.dialogs.iface;

/** Implemented by a dialog's host activity to hear its positive button. */
public interface IPositiveButtonDialogListener {
    void onPositiveButtonClicked(int requestCode);
}
