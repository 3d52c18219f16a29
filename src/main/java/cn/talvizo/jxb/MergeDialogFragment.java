package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog showing the layout it is given. The layout is inflated with the host activity's
 * inflater, so its buttons' android:onClick handlers are looked up on the host activity.
 */
public class MergeDialogFragment extends DialogFragment {
    private static final String LAYOUT_ID = "layout_id";

    public static MergeDialogFragment newInstance(int layoutId) {
        MergeDialogFragment fragment = new MergeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into a frame, so a layout whose root is <merge> works as well.
        FrameLayout root = new FrameLayout(getActivity());
        getActivity().getLayoutInflater().inflate(getArguments().getInt(LAYOUT_ID), root, true);
        return root;
    }
}
