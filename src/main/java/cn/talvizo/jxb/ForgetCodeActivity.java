/*
 * Resets a password by phone in two server round trips. The code button checks for an 11-character
 * phone number and requests an SMS code. Submit then sends the phone, the code and a new password
 * of at least eight characters. Each request shows a loading dialog, and the matching @Subscribe
 * handler dismisses it before acting on result and errorCode. A successful code request disables
 * the code button for a 60-second countdown, and a successful reset returns to the previous
 * screen.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.network.request.GetSmsCodeRequest;
import cn.talvizo.jxb.network.request.GetSmsCodeResponse;
import cn.talvizo.jxb.network.request.ResetPasswordRequest;
import cn.talvizo.jxb.network.request.ResetPasswordResponse;
import cn.talvizo.jxb.utils.ToastUtils;
import cn.talvizo.jxb.utils.UiUtils;

import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class ForgetCodeActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.tel_num)
    EditText telNum;
    @InjectView(R.id.identify_code)
    EditText identifyCode;
    @InjectView(R.id.get_identify_code)
    Button getIdentifyCode;
    @InjectView(R.id.new_code)
    EditText newCode;
    @InjectView(R.id.submit)
    Button submit;
    @InjectView(R.id.layout)
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_code);
        initView();
    }

    private void initView() {
        // The title uses only the first four characters of the forget_code string.
        toolbar.setTitle(getString(R.string.forget_code).substring(0, 4));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Every input, both buttons and the root layout share this listener. Tapping the layout
        // hides the keyboard, and tapping a field requests focus for it.
        telNum.setOnClickListener(this);
        identifyCode.setOnClickListener(this);
        getIdentifyCode.setOnClickListener(this);
        newCode.setOnClickListener(this);
        submit.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    /**
     * 1.获取手机验证码
     * 2.输入手机验证码
     * 3.输入8位以上新密码
     * 4.点击确定重设密码
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                UiUtils.hideKeyBoard(this);
                break;
            case R.id.tel_num: // 输入手机号
                telNum.requestFocus();
                break;
            case R.id.get_identify_code://获取验证码
                // Only the length is checked: exactly 11 characters, with no digit or prefix check
                // here.
                if (telNum.getText().length() != 11) {
                    ToastUtils.showShort(this, "手机号输入不正确，请重新输入");
                    break;
                }
                GetSmsCodeRequest request = new GetSmsCodeRequest();
                request.telephone = telNum.getText().toString();
                request.request();
                showLoadingDialog();
                break;
            case R.id.identify_code: //输入验证码
                identifyCode.requestFocus();
                break;
            case R.id.new_code://输入新密码
                newCode.requestFocus();
                break;
            case R.id.submit://确定
                // Only the new password's length is checked. The phone number and code are sent
                // exactly as typed, even if they are empty.
                if (newCode.getText().length() < 8) {
                    ToastUtils.showShort(this, "输入8位及以上密码");
                    break;
                }
                ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
                resetPasswordRequest.telephone = telNum.getText().toString();
                resetPasswordRequest.identifyCode = identifyCode.getText().toString();
                resetPasswordRequest.newCode = newCode.getText().toString();
                resetPasswordRequest.request();
                showLoadingDialog();
                break;

        }
    }

    /**
     * 重置密码成功后,返回上一界面
     */
    @Subscribe
    public void handleResetPasswordResponse(ResetPasswordResponse response) {
        dismissLoadingDialog();
        // A reset counts as done only when result is SUCCESS and errorCode is 200. SUCCESS with
        // another code, or ERROR, shows the server's errorMessage instead.
        switch (response.result) {
            case SUCCESS:
                if (response.errorCode == 200) {
                    onBackPressed();
                    ToastUtils.showShort(this, "重置成功");
                } else {
                    ToastUtils.showShort(this, response.errorMessage);
                }
                break;
            case ERROR:
                ToastUtils.showShort(this, response.errorMessage);
                break;
        }
    }

    @Subscribe
    public void handleGetIdentifyCodeResponse(GetSmsCodeResponse response) {
        dismissLoadingDialog();
        switch (response.result) {
            case SUCCESS:
                if (response.errorCode == 200) {
                    // The button stays disabled until the countdown finishes, so another code
                    // cannot be requested for 60 s.
                    getIdentifyCode.setEnabled(false);
                    countDownTime();
                } else {
                    ToastUtils.showShort(this, response.errorMessage);
                }
                break;
            case ERROR:
                ToastUtils.showShort(this, response.errorMessage);
                break;
        }
    }

    /**
     * 验证码获取后,倒计时60s,60s后可重新获取
     */
    private void countDownTime() {
        // Counts 60000 ms down in one-second ticks. For example, 45300 ms left shows (45s后)重新获取
        // because integer division drops the fraction.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int count = (int) (millisUntilFinished / 1000);
                getIdentifyCode.setText("(" + count + "s" + "后)重新获取");
            }

            @Override
            public void onFinish() {
                // Restores the original button text and enables it again so a new code can be
                // requested.
                getIdentifyCode.setText(R.string.identify_code);
                getIdentifyCode.setEnabled(true);
                this.cancel();
            }
        }.start();
    }
}
