/*
 * Shows and edits the logged-in user's profile. onCreate sets up the toolbar and the form views
 * found inside userInfo, then sends GetUserInfoRequest and shows a loading dialog. Otto then calls
 * handleGetUserInfoResponse, which fills the form. The save button copies the form into an
 * EditUserRequest, and handleEditUserResponse closes the screen on success. Each handler dismisses
 * the loading dialog that its request opened, whatever the outcome.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.network.request.EditUserRequest;
import cn.talvizo.jxb.network.request.EditUserResponse;
import cn.talvizo.jxb.network.request.GetUserInfoRequest;
import cn.talvizo.jxb.network.request.GetUserInfoResponse;
import cn.talvizo.jxb.utils.DatePickDialogUtil;
import cn.talvizo.jxb.utils.ToastUtils;

import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

/**
 * The user's profile as the server keeps it. The form shows once GetUserInfoRequest has answered;
 * save sends it with EditUserRequest.
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.user_info)
    LinearLayout userInfo;

    /**
     * These are looked up inside userInfo in onCreate, not injected, so they are null until then.
     */
    EditText nameTxt;
    RadioGroup chooseGender;
    TextView chooseBirthday;
    EditText telNumTxt;
    EditText emailTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        toolbar.setTitle(R.string.user_setting);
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
        // The form views sit inside the injected userInfo layout. They can only be found after
        // setContentView has run and injection has filled userInfo.
        nameTxt = (EditText) userInfo.findViewById(R.id.name_txt);
        chooseGender = (RadioGroup) userInfo.findViewById(R.id.choose_gender);
        chooseBirthday = (TextView) userInfo.findViewById(R.id.choose_birthday);
        telNumTxt = (EditText) userInfo.findViewById(R.id.tel_num_txt);
        emailTxt = (EditText) userInfo.findViewById(R.id.email_txt);
        chooseBirthday.setOnClickListener(this);
        userInfo.findViewById(R.id.save).setOnClickListener(this);
        new GetUserInfoRequest().request();
        showLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_birthday:
                // The picker opens at the date already in chooseBirthday, or at 1997-01-01 while
                // it is empty. It writes back only yyyy-MM-dd, because false means no time picker
                // follows.
                new DatePickDialogUtil(this, "1997-01-01").dateTimePicKDialog(chooseBirthday, false);
                break;
            case R.id.save:
                EditUserRequest request = new EditUserRequest();
                request.name = nameTxt.getText().toString();
                // -1 means no radio button is checked, and the request's gender is then left as
                // the request was built. Otherwise the checked button's label text, not its id, is
                // sent.
                if (chooseGender.getCheckedRadioButtonId() != -1) {
                    request.gender = ((RadioButton) findViewById(chooseGender.getCheckedRadioButtonId())).getText().toString();
                }
                request.birthday = chooseBirthday.getText().toString();
                request.telNum = telNumTxt.getText().toString();
                request.email = emailTxt.getText().toString();
                request.request();
                showLoadingDialog();
                break;
        }
    }

    @Subscribe
    public void handleGetUserInfoResponse(GetUserInfoResponse response) {
        dismissLoadingDialog();
        // 200 is the only success code. Any other code shows the server's message and leaves the
        // form as it was, since only this branch makes userInfo visible.
        if (response.errorCode == 200) {
            nameTxt.setText(response.name);
            // This checks the button whose label equals the server's gender and unchecks the rest,
            // so a gender matching no label leaves none checked. Every child of chooseGender must
            // be a RadioButton for the cast to hold.
            for (int i = 0; i < chooseGender.getChildCount(); i++) {
                RadioButton button = (RadioButton) chooseGender.getChildAt(i);
                button.setChecked(button.getText().toString().equals(response.gender));
            }
            chooseBirthday.setText(response.birthday);
            telNumTxt.setText(response.telenum);
            emailTxt.setText(response.email);
            userInfo.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showShort(this, response.errorMessage);
        }
    }

    @Subscribe
    public void handleEditUserResponse(EditUserResponse response) {
        dismissLoadingDialog();
        if (response.errorCode == 200) {
            ToastUtils.showShort(this, R.string.save_success);
            // The screen closes only after the server has confirmed the save. On failure the user
            // stays on the form with the edits kept.
            finish();
        } else {
            ToastUtils.showShort(this, response.errorMessage);
        }
    }
}
