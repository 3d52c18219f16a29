/*
 * Shows a full-screen dialog listing the host MusicPlayActivity's environmentNames plus one extra
 * row for no environment. Tapping a row calls the host's setBackgroundMusic with that entry's
 * name, or with an empty string for the extra row, and dismisses; tapping the outer layout only
 * dismisses. The host activity must be a MusicPlayActivity, since onAttach casts it and reads its
 * list.
 */
package cn.talvizo.jxb;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.jxb.bean.EnvironmentData;
import cn.talvizo.jxb.utils.UiUtils;
import cn.talvizo.jxb.view.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentSettingDialogFragment extends DialogFragment implements View.OnClickListener {
    List<EnvironmentData> data;
    MusicPlayActivity activity;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog window is stretched to the display's full pixel width and height.
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MusicPlayActivity) activity;
        // The host's list is kept by reference; the adapter copies it when the dialog is built.
        data = ((MusicPlayActivity)activity).environmentNames;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_environment_setting, null);
        v.findViewById(R.id.layout).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.mode);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // The list height is 50dp for each entry of the host list; three entries give 150dp after
        // conversion to pixels.
        linearLayoutParams.height = UiUtils.dp2px(getActivity(),50.0F)*data.size();
        recyclerView.setLayoutParams(linearLayoutParams);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ModeAdapter modeAdapter = new ModeAdapter(data);
        recyclerView.setAdapter(modeAdapter);
        dialog.setContentView(v);
        return dialog;
    }

    public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ModeViewHolder>{
        /**
         * Adapter's own list, hiding the outer data field; it holds the host entries followed by
         * the extra row.
         */
        List<EnvironmentData> data = new ArrayList<>();

        public ModeAdapter(List<EnvironmentData> data) {
            this.data.addAll(data);
            // The extra row is appended last, so its index equals the size of the outer list.
            EnvironmentData environmentData = new EnvironmentData();
            environmentData.isSelected = false;
            environmentData.name = getString(R.string.no_enviroment);
            this.data.add(environmentData);
        }

        @Override
        public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mode_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ModeViewHolder holder, int position) {
            EnvironmentData environmentData = data.get(position);
            // The row position is stored as the tag so ModeClickListener can map a tap back to an
            // entry.
            holder.itemView.setTag(position);
            holder.modeName.setText(environmentData.name);
            // A selected entry shows the horn icon and light red text; others hide the icon.
            holder.imageView.setVisibility(environmentData.isSelected ? View.VISIBLE : View.GONE);
            holder.modeName.setTextColor(activity.getResources().getColor(environmentData.isSelected ? R.color.light_red : R.color.environment_name_txt_color));
            holder.itemView.setOnClickListener(new ModeClickListener());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
        public class ModeViewHolder extends RecyclerView.ViewHolder{
            TextView modeName;
            ImageView imageView;
            public ModeViewHolder(View itemView) {
                super(itemView);
                modeName = (TextView) itemView.findViewById(R.id.mode_name);
                imageView = (ImageView) itemView.findViewById(R.id.horn);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout:
                // Only the outer layout id is handled; taps there close the dialog without
                // changing music.
                dismiss();
                break;
        }
    }

    private class ModeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is compared with the outer list, which lacks the extra row: with three
            // environments, index 3 is the extra row and sends "", while index 1 sends the name at
            // index 1.
            if ((Integer) v.getTag() == data.size()){
                activity.setBackgroundMusic("");
            }
            else {
                activity.setBackgroundMusic(data.get((Integer) v.getTag()).name);
            }
            dismiss();
        }
    }
}
