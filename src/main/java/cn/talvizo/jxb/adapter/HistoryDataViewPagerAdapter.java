/*
 * Builds the pages of a history ViewPager, one per key in TestingResult.programs, each with a
 * title, a line chart, a no-data image and a HistoryDataAdapter list. Every page reads the one
 * shared trainingResults list: instantiateItem fills a new page from it, and setHistoryData swaps
 * the list and refreshes, through startUpdate, only the page whose tag matches curPosition.
 * applyDataToView sorts the list newest first and feeds it to the row adapter and, as a score map,
 * to the chart, or shows the no-data image when it is empty. Because getItemPosition reports every
 * page as gone, a data set change makes the pager destroy and recreate its pages.
 */
package cn.talvizo.jxb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.TestingResult;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.utils.DownloadTestingDataUtils;
import cn.talvizo.jxb.view.DividerDecoration;
import cn.talvizo.jxb.view.LineChartSet;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDataViewPagerAdapter extends PagerAdapter {
    ArrayList<TrainingResult> trainingResults;
    Context context;

    public HistoryDataViewPagerAdapter(ArrayList<TrainingResult> trainingResults, Context context) {
        this.trainingResults = trainingResults;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count follows the number of program keys, not the size of the result list.
        return TestingResult.programs.keySet().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }


    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        // Remembers the container so setHistoryData can refresh later, and swaps a null list for
        // an empty one so applyDataToView can read its size.
        viewGroup = container;
        if (trainingResults == null) {
            trainingResults = new ArrayList<>();
        }
        View contentView = null;
        // Looks for the child whose Integer tag, set in instantiateItem, equals curPosition by
        // value. contentView is reset on each miss, so it stays null when no page matches, for
        // example when that page has not been created yet.
        for (int i = 0; i < container.getChildCount(); i++) {
            contentView = container.getChildAt(i);
            if (container.getChildAt(i).getTag().equals(new Integer(curPosition))) {
                break;
            } else {
                contentView = null;
            }
        }
        if (null != contentView) {
            applyDataToView(contentView);
        }
    }

    private void applyDataToView(View contentView) {
        ImageView noDataImage = (ImageView) contentView.findViewById(R.id.no_data);
        LineChart chart = (LineChart) contentView.findViewById(R.id.chart);
        RecyclerView historyDataList = (RecyclerView) contentView.findViewById(R.id.history_data_list);
        HistoryDataAdapter historyDataAdapter = (HistoryDataAdapter) historyDataList.getAdapter();
        // The comparator puts later start times first: for start times 3 and 5, the record with 5
        // comes first. The sort reorders the shared list in place.
        if (trainingResults.size() != 0) {
            Comparator<TrainingResult> comparator = new Comparator<TrainingResult>() {
                @Override
                public int compare(TrainingResult lhs, TrainingResult rhs) {
                    if (rhs.getStartTime() < lhs.getStartTime()) {
                        return -1;
                    }
                    if (rhs.getStartTime() == lhs.getStartTime()) {
                        return 0;
                    }
                    return 1;
                }
            };
            Collections.sort(trainingResults, comparator);
            Map<String, List<TrainingResult>> map = DownloadTestingDataUtils.listToMap(trainingResults);
            List<String> timesSet = new ArrayList<>(map.keySet());
            DownloadTestingDataUtils.timeSort(timesSet);
            historyDataAdapter.setData(DownloadTestingDataUtils.getHistoryDataList(trainingResults));
            Map<String, Float> dataMap = DownloadTestingDataUtils.listToScoreMap(trainingResults);
            LineChartSet lineChartSet = new LineChartSet(chart, 6, 100f, dataMap);
            lineChartSet.setChar(false);
            noDataImage.setVisibility(View.GONE);
        } else {
            Map<String, Float> dataMap = new HashMap<>();
            LineChartSet lineChartSet = new LineChartSet(chart, 6, 100f, dataMap);
            lineChartSet.setChar(false);
            // Even with no results the adapter is handed a freshly built list, so rows from
            // earlier data are replaced.
            historyDataAdapter.setData(DownloadTestingDataUtils.getHistoryDataList(trainingResults));
            noDataImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.history_data_pager_layout, null);
        view.setTag(new Integer(position));
        RecyclerView historyDataList = (RecyclerView) view.findViewById(R.id.history_data_list);
        TextView resultText = (TextView) view.findViewById(R.id.result);
        ImageView noDataImage = (ImageView) view.findViewById(R.id.no_data);
        LineChart chart = (LineChart) view.findViewById(R.id.chart);
        Map<String, Float> dataMap = new HashMap<>();
        // The page starts with an empty chart and an empty row list, and applyDataToView below
        // fills both from the current results.
        LineChartSet lineChartSet = new LineChartSet(chart, 0, 100f, dataMap);
        lineChartSet.setChar(false);
        // Page 0 is titled with the anxiety level, pages 1 and 2 with the training score, and any
        // later page with the total score.
        if (position == 0) {
            resultText.setText(R.string.anxiety_level);
        } else if (position == 2 || position == 1) {
            resultText.setText(R.string.training_score);
        } else {
            resultText.setText(R.string.total_score);
        }
        HistoryDataAdapter historyDataAdapter = new HistoryDataAdapter(new ArrayList<>(), context, position);
        noDataImage.setVisibility(View.GONE);
        historyDataList.setLayoutManager(new LinearLayoutManager(context));
        historyDataList.addItemDecoration(new DividerDecoration(context));
        historyDataList.setAdapter(historyDataAdapter);
        applyDataToView(view);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as removed makes the pager destroy and reinstantiate its pages on
        // notifyDataSetChanged, so they are rebuilt from current data.
        return PagerAdapter.POSITION_NONE;
    }

    ViewGroup viewGroup;
    int curPosition;

    /**
     * Must be called after the pager has run startUpdate at least once, since that call sets
     * viewGroup; curPosition chooses which existing page is refreshed.
     */
    public void setHistoryData(ArrayList<TrainingResult> trainingResults, int curPosition) {
        this.trainingResults = trainingResults;
        this.curPosition = curPosition;
        startUpdate(viewGroup);
    }
}
