/*
 * Login screen that jumps straight to NewMainActivity when TalvizoContext already reports a login.
 * Otherwise it wires the fields, clear buttons and links, and shows a one-time hint over the
 * register link. checkUserInput validates both fields and sends a LoginRequest. The answer arrives
 * later as a LoginResponse in the @Subscribe method handleLoginResponse. On success it copies the
 * user data into the TalvizoContext singleton and SPUtil storage, then opens the main screen.
 */
package cn.talvizo.jxb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.network.request.LoginRequest;
import cn.talvizo.jxb.network.request.LoginResponse;
import cn.talvizo.jxb.utils.SPUtil;
import cn.talvizo.jxb.utils.ToastUtils;
import cn.talvizo.jxb.utils.UiUtils;

import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.user_name)
    EditText userName;

    @InjectView(R.id.clear_user_name)
    Button clearUserName;

    @InjectView(R.id.password)
    EditText password;

    @InjectView(R.id.clear_password)
    Button clearPassword;

    @InjectView(R.id.login_btn)
    Button loginBtn;

    @InjectView(R.id.forget_code)
    TextView forgetCode;

    @InjectView(R.id.register)
    TextView register;

    @InjectView(R.id.root_layout)
    FrameLayout rootLayout;

    @InjectView(R.id.layout)
    LinearLayout linearLayout;

    @InjectView(R.id.logo)
    ImageView logo;

    /**
     * Not injected; initView looks it up by id.
     */
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The return keeps initView from running on an activity that is already finishing.
        if (TalvizoContext.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, NewMainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        initView();
        delButtonShow();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);
        // One listener serves all these views; onClick dispatches on the view id.
        userName.setOnClickListener(this);
        password.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetCode.setOnClickListener(this);
        register.setOnClickListener(this);
        clearUserName.setOnClickListener(this);
        clearPassword.setOnClickListener(this);
        linearLayout.setOnClickListener(this);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the password keyboard hides it and submits, just like the login
                // button. Returning true consumes the action, and any other action falls through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
                    }
                    checkUserInput();
                    return true;
                }
                return false;
            }
        });
        setCoverLayout();
    }

    /**
     * Points an overlay at the register link, dismissed by any touch. singleUse keys it on the
     * class's simple name, so it is shown only once under that key.
     */
    private void setCoverLayout() {
        new MaterialShowcaseView.Builder(this)
                .setTarget(register)
                .setContentText(R.string.new_user_register)
                .setMaskColour(Color.parseColor("#e0000000"))
                .setDismissOnTouch(true)
                .singleUse(LoginActivity.class.getSimpleName())
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_name:
                userName.requestFocus();
                break;
            case R.id.clear_user_name:
                userName.setText("");
                break;
            case R.id.password:
                password.requestFocus();
                break;
            case R.id.clear_password:
                password.setText("");
                break;
            case R.id.login_btn:
                checkUserInput();
                break;
            case R.id.forget_code:
                startActivity(new Intent(this, ForgetCodeActivity.class));
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            // Tapping the background hides the keyboard and moves focus to the logo, so neither
            // field keeps it.
            case R.id.layout:
                UiUtils.hideKeyBoard(this);
                logo.requestFocus();
                break;
        }
    }

    /**
     * Each clear button is shown by alpha only while its field has text. Because only alpha
     * changes, the buttons keep their layout space. The watchers act only on text changes, so the
     * starting alpha comes from the layout.
     */
    private void delButtonShow() {
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearUserName.setAlpha(0.0F);
                } else {
                    clearUserName.setAlpha(1.0F);
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearPassword.setAlpha(0.0F);
                } else {
                    clearPassword.setAlpha(1.0F);
                }
            }
        });
    }

    /**
     * Checks the user name first, so with both fields empty only the user-name toast appears.
     * TextUtils.isEmpty tests length alone, so a name of "  " passes. With both filled, the
     * request is sent and the result arrives asynchronously in handleLoginResponse.
     */
    private void checkUserInput(){
        if(TextUtils.isEmpty(userName.getText().toString())){
            Toast.makeText(getApplicationContext(), R.string.forbid_userId_empty,
                    Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(password.getText().toString())){
            Toast.makeText(getApplicationContext(), R.string.forbid_userPsd_empty,
                    Toast.LENGTH_SHORT).show();
        }else{
            LoginRequest request = new LoginRequest();
            request.userName = userName.getText().toString();
            request.password = password.getText().toString();
            request.request();
        }
    }

    @Subscribe
    public void handleLoginResponse(LoginResponse response) {
        // 200 is the only success code; any other code shows the server's errorMessage.
        if(response.errorCode== 200) {
            // Age, gender and the login flag are set on TalvizoContext but are not passed to
            // SPUtil here.
            TalvizoContext.getInstance().setName(response.name);
            TalvizoContext.getInstance().setUserName(response.userName);
            TalvizoContext.getInstance().setSessionId(response.sessionId);
            TalvizoContext.getInstance().setUserId(response.userId);
            TalvizoContext.getInstance().setPhoto(response.photo);
            TalvizoContext.getInstance().setIsLogin(true);
            TalvizoContext.getInstance().setDeviceId(response.bindingDeviceId);
            TalvizoContext.getInstance().setVip(response.isVip);
            TalvizoContext.getInstance().setPassword(response.password);
            TalvizoContext.getInstance().setAge(response.age);
            TalvizoContext.getInstance().setGender(response.gender);
            SPUtil.setName(this,response.name);
            SPUtil.setUserName(this,response.userName);
            SPUtil.setSessionId(this, response.sessionId);
            SPUtil.setUserId(this,response.userId);
            SPUtil.setPhoto(this,response.photo);
            SPUtil.setPassword(this,response.password);
            SPUtil.setDeviceId(this, response.bindingDeviceId);
            SPUtil.setVip(this,response.isVip);
            // Finishing keeps Back from returning to the login screen.
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        }else {
            ToastUtils.showShort(this,response.errorMessage);
        }
    }

    @Override
    protected void onDestroy() {
        // Logs the user id and name held by TalvizoContext when the screen is destroyed.
        Log.d("login","user_id="+TalvizoContext.getInstance().getUserId()
                +"\nname="+TalvizoContext.getInstance().getName());
        super.onDestroy();
    }
}
