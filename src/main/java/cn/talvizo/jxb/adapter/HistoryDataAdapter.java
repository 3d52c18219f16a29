/*
 * Lists history records in a RecyclerView for one pager page, and the page index decides both what
 * each row shows and which screen a tap opens. The pager creates it with an empty list and swaps
 * data in later through setData. Each bound row shows time, duration and a result, and a tap
 * starts an activity with the record's values as intent extras.
 */
package cn.talvizo.jxb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.TestResultActivity;
import cn.talvizo.jxb.TrainReportActivity;
import cn.talvizo.jxb.bean.HistoryDataDetail;
import cn.talvizo.jxb.utils.GetLevelUtils;

import java.util.List;

public class HistoryDataAdapter extends RecyclerView.Adapter<HistoryDataAdapter.HistoryDataViewHolder> {
    List<HistoryDataDetail> datas;
    Context context;

    /**
     * Index of the pager page this list sits on; 0 selects the stress view and the test result
     * screen, and any other value selects the tired view and the training report.
     */
    int positionInPager;

    public HistoryDataAdapter(List<HistoryDataDetail> datas, Context context, int position) {
        this.datas = datas;
        this.context = context;
        positionInPager = position;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row, since no finer
     * change is reported.
     */
    public void setData(List<HistoryDataDetail> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public HistoryDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryDataViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.history_data_list_item,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryDataViewHolder holder, int position) {
        final HistoryDataDetail data = datas.get(position);
        // Drops the first five characters of the time string, so it must be at least five
        // characters long.
        holder.time.setText(data.time.substring(5));
        holder.duration.setText(data.duration);
        if (positionInPager == 0) {
            // Page 0 turns the stress value into a level label; other pages show the raw tired
            // value as text.
            holder.result.setText(GetLevelUtils.stressLevel(data.stress));
        } else {
            holder.result.setText(String.valueOf(data.tired));
        }
        // Each bind installs a new listener over the old one, and it reads the final record
        // captured for this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionInPager == 0) {
                    Intent intent = new Intent(context, TestResultActivity.class);
                    intent.putExtra("from", true);
                    intent.putExtra("tired", data.tired);
                    intent.putExtra("resistance", data.resistance);
                    intent.putExtra("relax", data.relax);
                    intent.putExtra("stress", data.stress);
                    intent.putExtra("heart_rate", data.heartRate);
                    intent.putExtra("score", data.result);
                    intent.putExtra("hrvValidation",data.hrvValidation);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TrainReportActivity.class);
                    intent.putExtra("result", data.tired);
                    intent.putExtra("stress", data.stress);
                    intent.putExtra("heart_rate", data.heartRate);
                    // show_stress is true only on page 1, and from carries the page index as an
                    // int, while on page 0 the same key holds a boolean.
                    intent.putExtra("show_stress",positionInPager == 1);
                    intent.putExtra("from",positionInPager);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class HistoryDataViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView duration;
        TextView result;

        public HistoryDataViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            duration = (TextView) itemView.findViewById(R.id.duration);
            result = (TextView) itemView.findViewById(R.id.result);
        }
    }
}
