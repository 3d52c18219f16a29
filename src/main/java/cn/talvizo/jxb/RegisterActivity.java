/*
 * Runs registration in two fragments and uploads the head photo before the form is sent. The
 * chooser dialog, found under the tag select_image, calls the three button handlers here. A
 * gallery pick or camera capture comes back through onActivityResult, and uploadImage posts its
 * bytes. A 200 reply stores the server's image name in photo and shows the same bytes in the
 * second step's uploadPicture view. The registration result arrives later as an Otto event in
 * handleRegisterResponse.
 */
package cn.talvizo.jxb;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.network.request.RegisterResponse;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.jxb.utils.ToastUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration in two steps: the first step's account fields, then the second step's profile and
 * head photo. The photo is uploaded as soon as it is chosen; its answered name is kept in photo.
 */
public class RegisterActivity extends BaseActivity {

    Toolbar toolbar;

    RegisterFirstStepFragment registerFirstStepFragment;

    RegisterSecondStepFragment registerSecondStepFragment;

    String photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.register);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setNavigationIcon(R.drawable.left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both steps are built up front, but only the first is added. The second is kept because
        // the upload callback writes into its uploadPicture view.
        registerFirstStepFragment = new RegisterFirstStepFragment();
        registerSecondStepFragment = new RegisterSecondStepFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, registerFirstStepFragment).commit();
    }

    /**
     * Button handlers for the fragment_choose_image layout: 0 is a gallery pick, 1 a camera capture.
     */
    public void selectImageBtnClick(View v) {
        // The chooser dialog is closed first, so it is not left showing over the picker.
        cancelBtnClick(v);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 0 tells onActivityResult to read the picked image from the result intent's
        // data.
        startActivityForResult(intent, 0);
    }

    public void takePhotoBtnClick(View v) {
        cancelBtnClick(v);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image into the file, so code 1 reads that file back rather
        // than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
        startActivityForResult(intent, 1);
    }

    public void cancelBtnClick(View v) {
        ((MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("select_image")).dismiss();
    }

    /**
     * Every capture uses this one file, so a new photo overwrites the previous one.
     */
    private Uri getImageUri() {
        return Uri.fromFile(new File(getExternalFilesDir(null), "header.jpg"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any other result, such as a cancel, uploads nothing and keeps the current photo.
            uploadImage(requestCode == 0 ? data.getData() : getImageUri());
        }
    }

    private void uploadImage(Uri uri) {
        final byte[] image;
        try {
            // The whole image is read into memory once. The same bytes are sent and later decoded
            // for the preview, so the preview matches the upload. A read failure stops here
            // without any message.
            image = Okio.buffer(Okio.source(getContentResolver().openInputStream(uri))).readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A single form part named mFile is sent, always with the filename header.jpg, whatever
        // the image's source.
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"mFile\"; filename=\"header.jpg\""),
                        RequestBody.create(MediaType.parse("image/jpg"), image))
                .build();
        Request request = new Request.Builder().url(Constants.HTTP_URL_UPLOAD_PHOTO).post(requestBody).build();
        // Callbacks from enqueue run off the main thread, so the toasts and view updates are
        // posted with runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(RegisterActivity.this, R.string.network_noconnectionerror);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the callback thread because reading it is blocking I/O.
                final String jsonString = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // A reply without errorCode reads as 0, so it takes the error branch.
                            if (jsonObject.optInt("errorCode") == 200) {
                                // The name changes only on success. A failed later upload leaves
                                // the earlier name and preview in place.
                                photo = jsonObject.getJSONObject("data").getString("imagename");
                                registerSecondStepFragment.uploadPicture.setImageBitmap(
                                        BitmapFactory.decodeByteArray(image, 0, image.length));
                            } else {
                                ToastUtils.showShort(RegisterActivity.this, jsonObject.optString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * On success the user is told and goes back to the login screen to log in with the new account.
     */
    @Subscribe
    public void handleRegisterResponse(RegisterResponse response) {
        // The loading dialog is closed whatever the outcome.
        dismissLoadingDialog();
        if (response.errorCode == 200) {
            ToastUtils.showLong(this, R.string.register_success);
            finish();
        } else {
            ToastUtils.showShort(this, response.errorMessage);
        }
    }
}
