/*
 * Shows the user's past training results, one ViewPager page per program, with a horizontal strip
 * of titles above that marks the selected page. For the selected page, getLocalData reads finished
 * results from the local database once and caches the list in pageResults, and getCloudData asks
 * the server for newer records at most once per page and only if a day or more has passed since
 * that program's last sync. handleHistoryDataResponse writes the server records into the database,
 * adds the finished ones to the current page's list and pushes it to the pager adapter. The shared
 * index currentItem decides which page every load and response acts on.
 */
package cn.talvizo.jxb;

import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.jxb.adapter.HistoryDataViewPagerAdapter;
import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.network.request.HistoryDataRequest;
import cn.talvizo.jxb.network.request.HistoryDataResponse;
import cn.talvizo.jxb.utils.SPUtil;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class NewHistoryDataActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "NewHistoryDataActivity";
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.titles)
    RecyclerView titles;
    @InjectView(R.id.view_pager)
    ViewPager viewPager;
    HistoryDataViewPagerAdapter viewPagerAdapter;
    int currentItem = 0;

    TitlesAdapter adapter;
    List<View> pagerViews;

    private ArrayList<TrainingResult> trainingResults = new ArrayList<>();

    /**
     * One flag per program for each source, indexed like the pages, so each page queries the
     * database and the server at most once while the activity lives.
     */
    private boolean[] cloudDataCached = new boolean[TestingResult.programs.keySet().size()];
    private boolean[] localDataCached = new boolean[TestingResult.programs.keySet().size()];
    // Each page's list, which becomes trainingResults again when its page is selected again.
    private ArrayList<TrainingResult>[] pageResults = new ArrayList[TestingResult.programs.keySet().size()];

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        return super.navigateUpTo(upIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_data);
        for (int i = 0; i < cloudDataCached.length; i++) {
            cloudDataCached[i] = false;
            localDataCached[i] = false;
        }
        initTitle();
        // Runs before initView, so viewPagerAdapter is still null and the first page's list is
        // handed to the adapter through its constructor instead of setHistoryData.
        getLocalData();
        initView();
        getCloudData();
    }

    public void getLocalData() {
        // On the first visit to a page a new list is built and stored in pageResults; on later
        // visits the stored list becomes trainingResults again, so server results still append to
        // the right page.
        if (!localDataCached[currentItem]) {
            trainingResults = new ArrayList<>();
            pageResults[currentItem] = trainingResults;
            List<TestingResult> testingResults;
            testingResults = DatabaseManager.getInstance(this).getTestingData(TestingResult.PSY_PROGRAM_TYPES_IDS[currentItem], new Date().getTime(), 30);
            boolean printHistoryData = false;
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < testingResults.size(); i++) {
                TestingResult testingResult = testingResults.get(i);
                try {
                    JSONObject jsonObject = new JSONObject(testingResult.getData());
                    TrainingResult trainingResult = HistoryDataRequest.parseJsonData(jsonObject, false);
                    // Only results whose finish flag equals MIND_FINISH_FLAG_OVER are listed;
                    // others are skipped, and a record whose JSON fails to parse is only logged.
                    if (trainingResult.getFinishFlag() == Engine.MIND_FINISH_FLAG_OVER) {
                        trainingResults.add(trainingResult);
                    }

                    if (printHistoryData) {
                        stringBuffer.append(testingResult.getTestingTime().toString() + "\r\n");
                        JSONObject jsonDataObject = new JSONObject(testingResult.getData());
                        if (jsonDataObject.has("sensorData")) {
                            JSONArray jsonArray = jsonDataObject.getJSONArray("sensorData");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String sd = jsonArray.getString(j);
                                jsonDataObject.put("sensorData" + j, sd);
                            }
                            jsonDataObject.remove("sensorData");
                        }
                        String str = jsonDataObject.toString().replace("\\n", "\r\n");
                        stringBuffer.append(str + "\r\n ------------------ \r\n");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (printHistoryData) {
                try {
                    File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/data.txt");
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(stringBuffer.toString().getBytes());
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            localDataCached[currentItem] = true;
            // Null on the first call from onCreate, which runs before initView creates the
            // adapter.
            if (viewPagerAdapter != null)
                viewPagerAdapter.setHistoryData(trainingResults, currentItem);
        } else {
            trainingResults = pageResults[currentItem];
        }
    }

    public void getCloudData() {
        if (!cloudDataCached[currentItem]) {
            long curTimestamp = new Date().getTime();
            long lastUpdateTime = SPUtil.getDataSyncTimeStamp(this, TestingResult.PSY_PROGRAM_NAME_NAMES[currentItem]);
            // Integer division drops partial days: a sync 50 hours ago gives 180,000,000 ms / 24 /
            // 3600 / 1000 = 2.
            long daysInterval = (curTimestamp - lastUpdateTime) / 24 / 3600 / 1000;//计算上次同步数据与本次同步数据的间隔天数
            if (daysInterval >= 1) {//至少间隔一天以上再同步服务器数据
                HistoryDataRequest historyDataRequest = new HistoryDataRequest();
                historyDataRequest.userId = TalvizoContext.getInstance().getUserId();
                historyDataRequest.programType = TestingResult.PSY_PROGRAM_NAME_NAMES[currentItem];
                historyDataRequest.timestamp = curTimestamp;
                // Asks for three records per elapsed day, capped at 120: 2 days gives min(6, 120)
                // = 6, and 40 days or more gives 120.
                historyDataRequest.size = (int) Math.min(3 * daysInterval, 120);//每天3条，最多120条

                // The dialog is closed in handleHistoryDataResponse, which dismisses it whatever
                // the error code.
                showLoadingDialog();
                historyDataRequest.request();
            }
        }
    }

    @Subscribe
    public void handleHistoryDataResponse(HistoryDataResponse historyDataResponse) {
        if (trainingResults == null)
            trainingResults = new ArrayList<>();
        if (historyDataResponse.errorCode == 200) {
            // Marks the current page as synced and stores a new sync time for its program, so the
            // next request waits at least another day.
            cloudDataCached[currentItem] = true;
            SPUtil.setDataSyncTimeStamp(this, TestingResult.PSY_PROGRAM_NAME_NAMES[currentItem]);
            ArrayList<TrainingResult> trs = historyDataResponse.data;
            for (int i = 0; i < trs.size(); i++) {
                TrainingResult trainingResult = trs.get(i);
                TestingResult result = new TestingResult();
                result.setIsUpload(true);
                Log.v(TAG, "Get data " + i + ": " + new Date(trainingResult.getStartTime()) + " ts: " + trainingResult.getStartTime());
                result.setTestingTime(new Date(trainingResult.getStartTime()));
                result.setData(new Gson().toJson(trainingResult));
                result.setTestType(TestingResult.programs.get(trainingResult.getProgramName()));
                try {
                    // Each server record is saved locally as already uploaded; if the insert
                    // throws, such as on a constraint violation, the exception is swallowed and
                    // that record is also left out of the shown list.
                    DatabaseManager.getInstance(this).insertTestingResult(result);
                    if (trainingResult.getFinishFlag() == Engine.MIND_FINISH_FLAG_OVER)
                        trainingResults.add(trainingResult);
                } catch (SQLiteConstraintException e) {
                } catch (Exception e) {
                }
            }
            // Pushes the grown list to the page at currentItem.
            viewPagerAdapter.setHistoryData(trainingResults, currentItem);
        }
        dismissLoadingDialog();
    }

    private void initTitle() {
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.history_data);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initView() {
        adapter = new TitlesAdapter(Arrays.asList(getResources().getStringArray(R.array.history_data_name)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titles.setLayoutManager(linearLayoutManager);
        titles.setAdapter(adapter);

        pagerViews = new ArrayList<>();
        // One layout is inflated per program, and the offscreen limit of the same count keeps
        // every page alive once created.
        for (int i = 0; i < TestingResult.programs.size(); i++) {
            View v = View.inflate(this, R.layout.history_data_pager_layout, null);
            pagerViews.add(v);
        }
        viewPagerAdapter = new HistoryDataViewPagerAdapter(trainingResults, this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(TestingResult.programs.size());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Sets the shared index first, because getLocalData, getCloudData and the title strip all
        // read currentItem.
        currentItem = position;
        getLocalData();
        getCloudData();
        titles.scrollToPosition(position);
        // Rebinds every title so the selection marker moves to the new page.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class TitlesAdapter extends RecyclerView.Adapter<TitlesAdapter.TitleViewHold> {

        List<String> titles;

        public TitlesAdapter(List<String> titles) {
            this.titles = titles;
        }

        @Override
        public TitleViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TitleViewHold(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_data_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TitleViewHold holder, final int position) {
            holder.name.setText(titles.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching the pager fires onPageSelected when the page changes, which loads
                    // that page's data; the title strip is then refreshed so the marker follows
                    // the tap.
                    viewPager.setCurrentItem(position);

                    currentItem = position;
                    notifyDataSetChanged();
                }
            });
            // INVISIBLE rather than GONE keeps every title the same size whether or not it is
            // selected.
            holder.imageView.setVisibility(currentItem == position ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        public class TitleViewHold extends RecyclerView.ViewHolder {

            TextView name;
            ImageView imageView;

            public TitleViewHold(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name_txt);
                imageView = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }
}
