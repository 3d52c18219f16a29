/*
 * First step of registration: it checks the user name, password and its confirmation, then swaps
 * in the second step fragment. The host must be a RegisterActivity, whose toolbar and
 * registerSecondStepFragment it uses directly.
 */
package cn.talvizo.jxb;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.talvizo.jxb.utils.ToastUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RegisterFirstStepFragment extends RoboFragment implements View.OnClickListener{
    @InjectView(R.id.user_name_txt)
    public EditText userNameTxt;
    @InjectView(R.id.password_txt)
    public EditText passwordTxt;
    @InjectView(R.id.confirm_password)
    public EditText confirmPasswordTxt;

    @InjectView(R.id.next_step)
    Button nextStep;

    RegisterActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_first_step, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails if the fragment is attached to any activity other than RegisterActivity.
        activity = (RegisterActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextStep.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RegisterActivity)getActivity()).toolbar.setTitle(R.string.register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step:
                nextStep();
                break;
        }
    }

    private void nextStep() {
        // Checks run in order and stop at the first failure, which shows a toast and focuses the
        // field at fault: empty name, empty password, password under 8 characters, empty
        // confirmation, confirmation under 8 characters, then a mismatch.
        if(TextUtils.isEmpty(userNameTxt.getText())) {
            ToastUtils.showShort(getActivity(), R.string.user_name_empty);
            userNameTxt.requestFocus();
        } else if(TextUtils.isEmpty(passwordTxt.getText())) {
            ToastUtils.showShort(getActivity(), R.string.password_empty);
            passwordTxt.requestFocus();
        }else if(passwordTxt.length()<8) {
            ToastUtils.showShort(getActivity(), "输入8位及以上密码");
            passwordTxt.requestFocus();

        } else if(TextUtils.isEmpty(confirmPasswordTxt.getText())) {
            ToastUtils.showShort(getActivity(), R.string.confirm_password_empty);
            confirmPasswordTxt.requestFocus();
        } else  if(confirmPasswordTxt.length()<8) {
            ToastUtils.showShort(getActivity(), "输入8位及以上密码");
            confirmPasswordTxt.requestFocus();
        } else if(!TextUtils.equals(passwordTxt.getText().toString(), confirmPasswordTxt.getText().toString())) {
            ToastUtils.showShort(getActivity(), "密码输入不一致，请重新输入");
            passwordTxt.requestFocus();
        } else {
            // Adding to the back stack lets Back return to this step with its fields as entered.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, activity.registerSecondStepFragment,"second_step")
                    .addToBackStack(null)
                    .commit();
            activity.toolbar.setTitle(R.string.previous_step);
        }
    }
}
