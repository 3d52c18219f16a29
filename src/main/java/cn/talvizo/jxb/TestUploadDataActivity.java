/*
 * Handles UploadTestingDataResponse events received through an Otto @Subscribe method. Each event
 * closes the loading dialog and, for any error code other than 200, shows its error message as a
 * short toast.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.network.request.UploadTestingDataResponse;
import cn.talvizo.jxb.utils.ToastUtils;

import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class TestUploadDataActivity extends BaseActivity {

  @InjectView(R.id.upload)
  Button upload;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_upload_data);
    upload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  @Subscribe
  public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
    dismissLoadingDialog();
    // Only 200 counts as success, and success shows nothing beyond closing the dialog.
    if (response.errorCode != 200) {
      ToastUtils.showShort(TestUploadDataActivity.this, response.errorMessage);
    }
  }
}
