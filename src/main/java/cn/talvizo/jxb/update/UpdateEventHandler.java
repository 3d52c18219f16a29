/*
 * Shows an update dialog when an UpdateEvent arrives on the bus, downloads the new package once
 * the user confirms, and hands the finished file to the system installer. handleUpdateEvent stores
 * the event before showing the dialog, because the click handler reads the stored event later.
 * Download callbacks drive a progress dialog: start creates it, progress updates it in KB, and
 * completion, timeout or failure dismiss it. If the download manager returns a negative id, the
 * url is opened in a browser instead.
 */
package cn.talvizo.jxb.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.utils.DownloadManagerCompat;
import cn.talvizo.jxb.utils.ImageUtils;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Arrays;

public class UpdateEventHandler implements DialogInterface.OnClickListener {

    private final Activity activity;
    /**
     * Set by handleUpdateEvent; onClick reads it, so it must be set before a dialog button is
     * pressed.
     */
    private UpdateEvent event;
    /**
     * Created in onStart and cleared when dismissed; showProgress needs onStart to have run first.
     */
    private ProgressDialog progressDialog;

    public UpdateEventHandler(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Pressing the positive button with an empty url does nothing beyond closing the dialog.
        // Pressing the negative button on a forced update also closes the activity.
        if (which == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(event.url)) {
            downloadApk(event);
        }
        if (which == DialogInterface.BUTTON_NEGATIVE && event.forceUpdate == 1) {
            activity.finish();
        }
    }


    private static void startInstallActivity(Context ctx, String path) {
        File file = null;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }
        // A null or empty path, or a file not on disk, leads to the not-found toast.
        if (file != null && file.exists()) {
            try {
                // Only an update of this app, signed as this app is, goes to the installer.
                PackageManager pm = ctx.getPackageManager();
                PackageInfo apk = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
                // Arrays.equals compares the whole signature arrays in order, so a different count
                // or order also fails. The SecurityException thrown here is caught below and shows
                // the install-failed toast.
                if (apk == null || !ctx.getPackageName().equals(apk.packageName) || !Arrays.equals(apk.signatures,
                        pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures)) {
                    throw new SecurityException("not signed as this app: " + path);
                }
                Intent intent = new Intent();
                // The new-task flag lets this static method start the installer from a context
                // that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, "对不起，安装失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ctx, "对不起，找不到安装文件，请到官网下载最新版本~",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void handleUpdateEvent(UpdateEvent event) {
        this.event = event;
        showDialog(event);
    }

    public Dialog showDialog(UpdateEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.dialog_button_update_download, this);
        builder.setTitle(R.string.dialog_title_update);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);
        // A forced update (1) cannot be dismissed with back; any other value can.
        builder.setCancelable(event.forceUpdate != 1);
        final AlertDialog dialog = builder.create();
        TextView textView = (TextView) LayoutInflater.from(dialog.getContext())
                .inflate(R.layout.update_dialog_textview, null);
        // Null or empty info leaves the text view with no text.
        Spanned span = TextUtils.isEmpty(event.info) ? null : Html.fromHtml(event.info);
        textView.setText(span);
        dialog.setView(textView);
        dialog.show();
        return dialog;
    }

    public void showProgressDialog(final long downloadId) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Touching outside the dialog does not close it, but back still cancels it, and cancelling
        // stops the download whose id was captured in onStart.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadManagerCompat.getInstance(activity).cancelDownload(downloadId);
            }
        });
        progressDialog.setTitle("升级");
        progressDialog.show();
    }

    public void showProgress(int downloadedSize, int totalSize) {
        // A total of 0 or less switches to an indeterminate bar. Example: 2048 of 4096 KB sets max
        // 4096 and progress 2048.
        if (totalSize <= 0) {
            progressDialog.setIndeterminate(true);
        } else {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(totalSize);
            progressDialog.setProgress(downloadedSize);
        }
    }

    private void dismissProgressDialog() {
        // The null check allows completion to arrive even if no dialog was created; a dialog that
        // exists but is not showing is left in place.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void downloadApk(UpdateEvent event) {
        final DownloadManagerCompat.Request request = new DownloadManagerCompat.Request(Uri.parse(event.url), new DownloadManagerCompat.DownloadListener() {
            @Override
            public void onStart(long downloadId) {
                showProgressDialog(downloadId);
            }

            @Override
            public void onProgress(long downloadId, int downloadedSize, int totalSize) {
                // Integer division turns bytes into whole KB; for example, 5,000,000 bytes becomes
                // 4882.
                showProgress(downloadedSize / 1024, totalSize / 1024);
            }

            @Override
            public void onComplete(long downloadId, String fileUri) {
                dismissProgressDialog();
                // A null fileUri passes a null path, which shows the not-found toast. Otherwise
                // the URI is converted to a path by ImageUtils.getPathFromUri.
                startInstallActivity(activity, fileUri == null ? null : ImageUtils.getPathFromUri(activity, Uri.parse(fileUri)));
            }


            @Override
            public void onTimeout(long downloadId) {
                dismissProgressDialog();
                Toast.makeText(activity, R.string.download_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(long downloadId, int reasonCode) {
                dismissProgressDialog();
                Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        }).showNotificationOnDownloading(true).showNotificationOnDownloaded(false).deleteAfterComplete(false);
        // A negative id from download is the fallback case: the url is opened as a browsable link
        // in a new task.
        if (DownloadManagerCompat.getInstance(activity).download(request) < 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(event.url));
            activity.startActivity(intent);
        }
    }
}
