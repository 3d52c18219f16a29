/*
 * Draws a single filled line on an MPAndroidChart LineChart from a map of x labels to values. The
 * constructor stores the chart and the map. setChar then styles the chart, both axes and a dashed
 * limit line, calls setData to build the points, and redraws. setData orders the keys with
 * DownloadTestingDataUtils.timeSort and reads the values in that order, so each label and its
 * point stay paired by index. testingResultToMap builds a map of this kind from testing results by
 * parsing each result's JSON data.
 */
package cn.talvizo.jxb.view;

import android.graphics.Color;

import cn.talvizo.jxb.TestingResult;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.utils.DownloadTestingDataUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChartSet {

    LineChart mChart;
    int count;
    float range;
    Map<String, Float> datas;

    public LineChartSet(LineChart chart, int count, float range, Map<String, Float> datas) {
        this.mChart = chart;
        // The point count comes from the map size, not from the count argument, so setData never
        // reads past the end of yVals.
        this.count = datas.size();
        this.range = range;
        this.datas = datas;
    }

    public LineChartSet setChar(boolean touchEnable) {

        // no description text
        mChart.setDescription("");
        mChart.setTouchEnabled(touchEnable);

        // disable scaling and dragging
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);
        mChart.getLegend().setEnabled(false);


        // Dashed reference line at value 45 on the left axis, with 10-unit dashes and gaps, drawn
        // in a half-transparent color.
        LimitLine ll1 = new LimitLine(45f, "");
        ll1.setLineWidth(1.0f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setLineColor(Color.argb(128,247,93,137));

        XAxis x = mChart.getXAxis();
        x.setTextColor(Color.rgb(136,136,136));
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setAxisLineColor(Color.rgb(31, 181, 165));
        x.setAxisLineWidth(1.0f);
        x.setTextSize(8);
        x.setDrawGridLines(false);

        YAxis y = mChart.getAxisLeft();
        // Forces exactly six evenly spaced labels, and the top of the axis is pinned at 100
        // whatever the data holds.
        y.setLabelCount(6, true);
        y.setAxisMaxValue(100);
        y.setTextColor(Color.rgb(136,136,136));
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setDrawGridLines(false);
        y.addLimitLine(ll1);
        y.setAxisLineWidth(1.0f);
        y.setAxisLineColor(Color.rgb(31, 181, 165));

        mChart.getAxisRight().setEnabled(false);

        // add data

        setData(count, range);

        mChart.setNoDataText("");
        mChart.invalidate();
        return this;
    }

    private void setData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>(datas.keySet());

        DownloadTestingDataUtils.timeSort(xVals);

        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        ArrayList<Float> yVals = new ArrayList<Float>();
        for (String str : xVals) {
            yVals.add(datas.get(str));

        }
        // Entry(value, xIndex) ties each value to the label at the same index in xVals; for
        // example, keys sorted to [a, b] with values 3 and 5 give the entries (3, 0) and (5, 1).
        for (int i = 0; i < count; i++) {
            vals1.add(new Entry(yVals.get(i), i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");
        set1.setDrawCubic(false);
        set1.setColor(Color.rgb(31, 181, 165));
        set1.setCircleColor(Color.rgb(31, 181, 165));
        set1.setLineWidth(1.5f);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.argb(76, 31, 181, 165));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextSize(9f);
        data.setDrawValues(false);

        // set data
        mChart.setData(data);
    }

    /**
     * 设置值（点）选择监听
     */
    public void setOnValueSelectListener(OnChartValueSelectedListener listener) {
        mChart.setOnChartValueSelectedListener(listener);
    }

    private Map<String, Float> testingResultToMap(List<TestingResult> list) {
        Map<String, Float> datas = new HashMap<String, Float>();
        Gson gson = new Gson();
        Type type = new TypeToken<TrainingResult>() {}.getType();

        // The key is the first 10 characters of the testing time, so results that share that
        // prefix overwrite each other and only the last one in list order is kept.
        for (TestingResult testingResult : list) {
            TrainingResult trainingResult = gson.fromJson(testingResult.getData(), type);
            // Stress is weighted 0.4 and score 0.6, each first divided by 100 and subtracted from
            // 100; for example, stress 2000 and score 4000 give 80 * 0.4 + 60 * 0.6 = 68.
            datas.put(testingResult.getTestingTime().toString().substring(0, 10),
                    (float) ((100 - trainingResult.getStress() / 100) * (0.4) + (100 - trainingResult
                            .getScore() / 100) * 0.6));
        }

        return datas;
    }
}
