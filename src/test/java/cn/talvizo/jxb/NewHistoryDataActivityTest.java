/*
 * Robolectric tests of the history screen, which shows each program's results as rows and a chart
 * on its own ViewPager page. Each test starts a fresh application with a newly registered,
 * logged-in account. result() builds a result as the engine reports it, converts it with
 * GetTestResultRequestUtils into an upload request, and can also store it locally. Tests choose
 * between stored data only (syncedToday) or a sync from the server, which result uploads feed.
 * open() holds the server's lock while the screen is built, so server answers come after the first
 * frame; waitForRows polls until synced rows appear.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.network.request.UploadTestingDataRequest;
import cn.talvizo.jxb.utils.GetTestResultRequestUtils;
import cn.talvizo.jxb.utils.SPUtil;
import cn.talvizo.stub.server.ApiServer;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewHistoryDataActivityTest {

    /**
     * Shared server; tests upload to it and read back each user's uploads.
     */
    private static ApiServer server;
    private String userName;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    /** A new account, logged in as LoginActivity's handler does (on this test's application), with its own database. */
    @Before
    public void logIn() throws Exception {
        TestApp.fresh();
        // Kept so tests can count this user's uploads on the server.
        userName = TestApp.logIn("history");
    }

    /**
     * A result of program `page` as the engine hands it (seconds, figures x100), put through the app's
     * GetTestResultRequestUtils; stored locally as TestingActivity / YogaActivity store it when `store`.
     */
    private UploadTestingDataRequest result(int page, String start, int stress, int score, int flag, boolean store)
            throws Exception {
        TrainingResult raw = new TrainingResult();
        raw.setProgramName(TestingResult.PSY_PROGRAM_NAME_NAMES[page]);
        raw.setProgramType(TestingResult.PSY_PROGRAM_TYPES_NAMES[page]);
        // The start is parsed in local time down to the minute and kept in epoch seconds, as the
        // engine reports it.
        long seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime() / 1000;
        raw.setStartTime(seconds);
        // Each result lasts 185 s, which the rows show as 03:05.
        raw.setEndTime(seconds + 185);
        raw.setFinishFlag(flag);
        // Figures are scaled by 100, so stress 40 is passed as 4000; heart rate 7000 stands for
        // 70.
        raw.setStress(stress * 100);
        raw.setScore(score * 100);
        raw.setHeartRate(7000);
        raw.setRelax(8500);
        raw.setSensorData("1 2 3 4 5 6 7 8 9".split(" "));
        // The second argument is false only for page 0 and true for every other page.
        UploadTestingDataRequest upload = GetTestResultRequestUtils.getTestRequest(raw, page != 0, "");
        if (store) {
            TestingResult row = new TestingResult();
            row.setIsUpload(false);
            row.setTestingTime(new java.util.Date(seconds * 1000L));
            // The stored data is the converted result that getTestRequest leaves in
            // lastTrainingResult, not the raw one.
            row.setData(new Gson().toJson(GetTestResultRequestUtils.lastTrainingResult));
            row.setTestType(TestingResult.PSY_PROGRAM_TYPES_IDS[page]);
            DatabaseManager.getInstance(TalvizoContext.getInstance().getContext()).insertTestingResult(row);
        }
        return upload;
    }

    /** Marks every program synchronised today: the screen then shows only what is stored. */
    private static void syncedToday() {
        for (String program : TestingResult.PSY_PROGRAM_NAME_NAMES) {
            // A timestamp of now for each program makes the screen skip the server for the rest of
            // the day.
            SPUtil.setDataSyncTimeStamp(TalvizoContext.getInstance().getContext(), program);
        }
    }

    /** Opens the screen; the server (whose calls lock it) answers after the first frame, as over a network. */
    private static NewHistoryDataActivity open() {
        NewHistoryDataActivity activity;
        // While this block holds the lock, server calls wait, so the screen is built and idled for
        // 100 ms before any answer arrives.
        synchronized (server) {
            activity = Robolectric.buildActivity(NewHistoryDataActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    private static View page(NewHistoryDataActivity activity, int position) {
        // Each page's root view is tagged with its position.
        return ((ViewPager) activity.findViewById(R.id.view_pager)).findViewWithTag(position);
    }

    private static RecyclerView rows(View page) {
        return page.findViewById(R.id.history_data_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The chart's points as "label=value". */
    private static List<String> points(View page) {
        // The chart's data is read from its field by reflection.
        LineData data = ReflectionHelpers.getField(page.findViewById(R.id.chart), "data");
        List<String> points = new ArrayList<>();
        for (Entry entry : data.getDataSets().get(0).getEntries()) {
            // Each point is labelled with the x value its entry index points at.
            points.add(data.getXVals().get(entry.getXIndex()) + "=" + entry.getVal());
        }
        return points;
    }

    @Test
    public void eachPageShowsItsProgramsFinishedLocalResultsWhoseRowsOpenTheirScreen() throws Exception {
        syncedToday();
        result(0, "2026-03-04 08:00", 40, 20, 1, true);
        result(0, "2026-03-04 21:00", 60, 20, 1, true);
        result(0, "2026-03-06 09:00", 30, 20, 1, true);
        // This result has finish flag 0, so page 0 shows three rows and leaves it out of the
        // chart.
        result(0, "2026-03-07 09:00", 90, 20, 0, true);
        result(1, "2026-03-05 10:00", 30, 70, 1, true);
        assertEquals("3", GetTestResultRequestUtils.lastTrainingResult.getScoreResult());  // graded as a training score
        NewHistoryDataActivity activity = open();

        RecyclerView titles = activity.findViewById(R.id.titles);
        assertEquals("状态检测", text(titles.getChildAt(0), R.id.name_txt));
        View tests = page(activity, 0);
        // Only page 0's three finished results are counted; the page 1 result is not.
        assertEquals(3, rows(tests).getAdapter().getItemCount());
        View newest = rows(tests).getChildAt(0);
        // Rows are newest first, with the time shown as month-day and seconds.
        assertEquals("03-06 09:00:00", text(newest, R.id.time));
        assertEquals("03:05", text(newest, R.id.duration));
        assertEquals("低", text(newest, R.id.result));
        // The two results of one day, stress 40 and 60, become a single point of 50.0.
        assertEquals("[03-04=50.0, 03-06=30.0]", points(tests).toString());
        newest.performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), test.getComponent().getClassName());
        // A test row opens TestResultActivity with the row's stress and the heart rate scaled back
        // down, 7000 / 100 = 70.
        assertTrue(test.getBooleanExtra("from", false));
        assertEquals(30, test.getIntExtra("stress", 0));
        assertEquals(70, test.getIntExtra("heart_rate", 0));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View yoga = page(activity, 1);
        // The training page shows the score, 70, in the result column and charts it.
        assertEquals(1, rows(yoga).getAdapter().getItemCount());
        assertEquals("70", text(rows(yoga).getChildAt(0), R.id.result));
        assertEquals("[03-05=70.0]", points(yoga).toString());
        rows(yoga).getChildAt(0).performClick();
        Intent training = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainReportActivity.class.getName(), training.getComponent().getClassName());
        // A training row opens TrainReportActivity with its score, its stress and its program page
        // as "from".
        assertEquals(70, training.getIntExtra("result", 0));
        assertEquals(30, training.getIntExtra("stress", 0));
        assertTrue(training.getBooleanExtra("show_stress", false));
        assertEquals(1, training.getIntExtra("from", 0));
    }

    @Test
    public void aPageListsItsThirtyNewestStoredResults() throws Exception {
        syncedToday();
        // Thirty-one finished results on consecutive days; the page keeps the 30 newest, so the
        // first row is the last day.
        for (int day = 1; day <= 31; day++) {
            result(0, String.format("2026-01-%02d 08:00", day), 40, 20, 1, true);
        }
        View tests = page(open(), 0);
        assertEquals(30, rows(tests).getAdapter().getItemCount());
        assertEquals("01-31 08:00:00", text(rows(tests).getChildAt(0), R.id.time));
    }

    private void uploadAndWait(UploadTestingDataRequest... uploads) throws Exception {
        // The server's count is expected to grow by one for each request sent.
        int expected = server.uploads(userName).size() + uploads.length;
        for (UploadTestingDataRequest upload : uploads) {
            upload.request();
        }
        // Polls for at most 500 × 10 ms = 5 s; a timeout does not fail here but leaves later
        // assertions to catch it.
        for (int i = 0; i < 500 && server.uploads(userName).size() < expected; i++) {
            Thread.sleep(10);
        }
    }

    private static int waitForRows(View page, int count) throws InterruptedException {
        // Polls for up to 10 s, idling the main looper each turn so results posted by the sync
        // reach the adapter.
        for (int i = 0; i < 1000 && rows(page).getAdapter().getItemCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows(page).getAdapter().getItemCount();
    }

    @Test
    public void syncBringsResultsUploadedElsewhereOnceADay() throws Exception {
        // One result stored and uploaded here, one test and one yoga session uploaded from elsewhere.
        uploadAndWait(result(0, "2026-03-01 08:00", 40, 20, 1, true),
                result(0, "2026-03-02 08:00", 80, 20, 1, false),
                result(1, "2026-03-02 09:00", 30, 70, 1, false));
        NewHistoryDataActivity activity = open();
        // With no sync done today, the screen shows a loading dialog while it fetches.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
        View tests = page(activity, 0);
        // Page 0 ends with the local result and the fetched one, and the row at the top carries
        // stress 80.
        assertEquals(2, waitForRows(tests, 2));
        assertEquals("很高", text(rows(tests).getChildAt(0), R.id.result));
        assertEquals("[03-01=40.0, 03-02=80.0]", points(tests).toString());
        // The loading dialog is gone once the sync has finished.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals(1, waitForRows(page(activity, 1), 1));

        // Stored as uploaded, once (the copy of the result made here is refused), with its levels.
        List<TestingResult> stored = DatabaseManager.getInstance(activity).getTestingData(0, System.currentTimeMillis(), 30);
        // Two page 0 results are stored, the local one and the fetched one, the fetched one stored
        // as uploaded.
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).getIsUpload());
        TrainingResult fetched = new Gson().fromJson(stored.get(0).getData(), TrainingResult.class);
        // The fetched result is stored with its stress and relax levels filled in.
        assertEquals("4", fetched.getStressResult());
        assertEquals("4", fetched.getRelaxResult());

        // The same day the page shows what is stored and asks the server nothing.
        uploadAndWait(result(0, "2026-03-03 08:00", 50, 20, 1, false));
        activity = open();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
        assertEquals(2, rows(page(activity, 0)).getAdapter().getItemCount());
    }

    @Test
    public void aPageSelectedAgainAddsItsSyncedResultsToItsOwnRows() throws Exception {
        syncedToday();
        result(0, "2026-03-01 08:00", 40, 20, 1, true);
        result(1, "2026-03-02 09:00", 30, 70, 1, true);
        result(1, "2026-03-03 09:00", 30, 60, 1, true);
        uploadAndWait(result(0, "2026-03-02 08:00", 80, 20, 1, false));
        NewHistoryDataActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // A day later, back on the first page: it syncs.
        activity.getSharedPreferences("setting", 0).edit().remove("data_sync_type_" + TestingResult.PSY_PROGRAM_NAME_NAMES[0]).commit();
        pager.setCurrentItem(0);
        // Page 0 gains the uploaded result when it is selected again, while page 1 keeps its own
        // two rows.
        assertEquals(2, waitForRows(page(activity, 0), 2));
        assertEquals("[03-01=40.0, 03-02=80.0]", points(page(activity, 0)).toString());
    }
}
