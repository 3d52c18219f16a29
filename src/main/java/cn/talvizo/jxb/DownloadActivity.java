/*
 * Downloads a list of resource names one at a time from a fixed base URL into "mind/" under the
 * resource root, each first as a ".tmp" file, and shows size and percent progress. When a file's
 * downloaded size equals its total, it is renamed without the suffix, removed from the head of the
 * list and the next one starts. When the list is empty the screen opens MusicPlayActivity with the
 * caller's "from" value and a reload flag, then finishes. The round button toggles between
 * stopping and restarting the current file, and onDestroy stops the current task.
 */
package cn.talvizo.jxb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.jxb.utils.FileUtils;
import cn.talvizo.jxb.utils.MathUtils;
import cn.talvizo.jxb.utils.download.DownloadTask;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.inject.InjectView;

/**
 * 下载界面
 */
public class DownloadActivity extends BaseActivity {

    public static final String TAG = DownloadActivity.class.getSimpleName();

    @InjectView(R.id.toolbar)
    Toolbar toolbar;//toolbar
    @InjectView(R.id.start_or_pause)
    ImageView startOrPause;//下载或暂停
    @InjectView(R.id.progress_bar)
    ProgressBar progressBar;//下载进度条控件
    @InjectView(R.id.progress_percent)
    TextView progressPercent;//进度百分比控件
    @InjectView(R.id.progress_data)
    TextView progressData;//已下载/总大小
    /**
     * The first element is always the file in progress; finished names are removed from the front.
     */
    List<String> downloadList;//下载列表 依次下载
    int from;//进入下载界面的来源
    /**
     * Refers to the task created last; pause and onDestroy stop only this one.
     */
    private DownloadTask downloadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        initView();
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null){
            downloadTask.stopDownload();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        toolbar.setTitle(R.string.back);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        startOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = (ImageView) view;
                imageView.setActivated(!imageView.isActivated());//点击开始下载或暂停
                //激活则暂停下载，否则继续下载
                if (imageView.isActivated()){
                    downloadTask.stopDownload();
                }else {
                    // Resuming creates a fresh task for the head of the list with the same
                    // temporary path, not a restart of the stopped task object.
                    download(Constants.HTTP_RES_DOWNLOAD_URL + downloadList.get(0),
                                TalvizoContext.getInstance().getResourceRootPath() + "mind/" + downloadList.get(0) + ".tmp");
                }

            }
        });
    }

    /**
     * 获取intent识别那个模块过来，开始下载
     */
    private void handleIntent(){
        downloadList = (List<String>) getIntent().getSerializableExtra("download_list");
        // Defaults to -1 when the caller set no source; the value is only passed on to
        // MusicPlayActivity at the end.
        from = getIntent().getIntExtra("from", -1);
        // The caller must supply a non-empty "download_list"; its first entry is downloaded right
        // away.
        download(Constants.HTTP_RES_DOWNLOAD_URL + downloadList.get(0),
                TalvizoContext.getInstance().getResourceRootPath() + "mind/" + downloadList.get(0) + ".tmp");
    }

    private ConcurrentHashMap<String, DownloadTask> mDownloadMap =
            new ConcurrentHashMap<>();
    /**
     * 下载方法
     * @param fileUrl 下载地址
     * @param downloadFile 临时文件路径
     */
    protected void download(String fileUrl, final String downloadFile) {
        //先判断任务是否存在。如果任务不存在，则重新创建下载任务
        if (!mDownloadMap.containsKey(fileUrl)) {
            downloadTask = new DownloadTask(fileUrl,
                    downloadFile);
            downloadTask.setListener(new DownloadTask.DownloadListener() {
                @Override
                public void onDownloadProgress(final int downloadedSize, final int fileSize) {
                    Log.d("usertrack", "onDownloadProgress -> " + downloadedSize + "/" + fileSize);
                    // View updates are posted to the UI thread, while the completion handling
                    // below runs on the thread that called the listener.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //转换成M
                            float download = MathUtils.round((float) downloadedSize / (1024 * 1024), 1);
                            float total = MathUtils.round((float)fileSize / (1024 * 1024), 1);
                            progressData.setText(download+"M/"+total+"M");
                            // The ratio is taken in double and truncated: 5,242,880 of 10,485,760
                            // bytes gives 0.5, shown as 50%.
                            int progress = (int) ((double) downloadedSize / fileSize * 100);
                            progressBar.setProgress(progress);
                            progressPercent.setText(progress + "%");
                        }
                    });
                    //下载完成
                    if (downloadedSize == fileSize){
                        if (downloadList.get(0) != null){
                            // The finished file keeps its path with every ".tmp" removed, so
                            // "x.tmp" becomes "x".
                            FileUtils.renameFile(downloadFile, downloadFile.replace(".tmp", ""));
                            // Removing by value drops the first equal entry, which is the head
                            // just finished.
                            downloadList.remove(downloadList.get(0));
                        }
                        //判断下载列表是否为空
                        if (downloadList.size() == 0){
                            // With nothing left to fetch, the music screen is opened with the
                            // original source and "reload" set to true, and this screen finishes
                            // so Back does not return to it.
                            Intent intent = new Intent(DownloadActivity.this, MusicPlayActivity.class);
                            intent.putExtra("from", from);
                            intent.putExtra("reload", true);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            // The next download is started from inside this callback, replacing
                            // downloadTask with the new task.
                            download(Constants.HTTP_RES_DOWNLOAD_URL + downloadList.get(0),
                                    TalvizoContext.getInstance().getResourceRootPath() + "mind/" + downloadList.get(0) + ".tmp");
                        }
                    }
                }

                @Override
                public void onDownloadFileSize(int fileSize) {
                    Log.d("usertrack", "onDownloadFileSize -> " + fileSize);
                }
            });
            downloadTask.start();
        }
    }
}
