/*
 * Collects the second page of registration (name, phone, birthday, gender, optional email). Once
 * the required fields are filled, it builds a RegisterRequest that also takes the account name and
 * both password fields from the host activity's first-step fragment, plus the photo stored on the
 * activity. The fragment must be attached to a RegisterActivity, because onAttach casts the
 * context and every later action goes through that activity. Gender is not read from the
 * RadioGroup at submit time; it is cached by the checked-change callback.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talvizo.jxb.network.request.RegisterRequest;
import cn.talvizo.jxb.utils.DatePickDialogUtil;
import cn.talvizo.jxb.utils.ToastUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RegisterSecondStepFragment extends RoboFragment implements
    View.OnClickListener, RadioGroup.OnCheckedChangeListener {

  @InjectView(R.id.upload)
  ImageView uploadPicture;
  @InjectView(R.id.name_txt)
  EditText nameTxt;
  @InjectView(R.id.tel_num_txt)
  EditText telNumTxt;
  @InjectView(R.id.choose_birthday)
  TextView chooseBirthday;
  @InjectView(R.id.choose_gender)
  RadioGroup chooseGender;
  @InjectView(R.id.email_txt)
  EditText emailTxt;
  @InjectView(R.id.next_step)
  Button nextStep;

  /**
   * Label text of the last checked radio button; null until the user picks one, which register()
   * reports as a missing gender.
   */
  String gender;

  /**
   * Set only in onAttach, so it is null before attachment; a host that is not a RegisterActivity
   * fails the cast there.
   */
  RegisterActivity activity;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.register_second_step, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // RoboFragment injects the @InjectView fields during this super call, so the listener setup
    // below must come after it.
    super.onViewCreated(view, savedInstanceState);
    uploadPicture.setOnClickListener(this);
    chooseBirthday.setOnClickListener(this);
    nextStep.setOnClickListener(this);
    chooseGender.setOnCheckedChangeListener(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (RegisterActivity) context;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.upload:
        MergeDialogFragment fragment = MergeDialogFragment.newInstance(R.layout.fragment_choose_image);
        fragment.show(activity.getSupportFragmentManager(), "select_image");
        break;
      case R.id.next_step:
        register();
        break;
      case R.id.choose_birthday:
        // The picker is seeded with 1997-01-01 and given chooseBirthday as its target view, whose
        // text register() later requires.
        DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(activity, "1997-01-01");
        datePickDialogUtil.dateTimePicKDialog(chooseBirthday, false);
        break;
    }
  }

  /**
   * Checks fields in a fixed order and stops at the first empty one with its own toast. Only name
   * and phone get focus back, since birthday and gender are not text inputs. Email and photo are
   * optional and stay unset when empty.
   */
  private void register() {

    if (TextUtils.isEmpty(nameTxt.getText())) {
      ToastUtils.showShort(getActivity(), R.string.name_empty);
      nameTxt.requestFocus();
    } else if (TextUtils.isEmpty(telNumTxt.getText())) {
      ToastUtils.showShort(getActivity(), R.string.tel_num_empty);
      telNumTxt.requestFocus();
    } else if (TextUtils.isEmpty(chooseBirthday.getText())) {
      ToastUtils.showShort(getActivity(), R.string.birthday_empty);
    } else if (TextUtils.isEmpty(gender)) {
      ToastUtils.showShort(getActivity(), R.string.gender_empty);
    } else {
      RegisterRequest registerRequest = new RegisterRequest();
      // Credentials come straight from the first-step fragment's views held by the activity;
      // nothing here checks that they are filled or that the two passwords match.
      registerRequest.userName = activity.registerFirstStepFragment.userNameTxt.getText().toString();
      registerRequest.password = activity.registerFirstStepFragment.passwordTxt.getText().toString();
      registerRequest.passwordAgain = activity.registerFirstStepFragment.confirmPasswordTxt.getText().toString();
      registerRequest.name = nameTxt.getText().toString();
      registerRequest.phoneNum = telNumTxt.getText().toString();
      registerRequest.birthday = chooseBirthday.getText().toString();
      registerRequest.gender = gender;
      if (!TextUtils.isEmpty(emailTxt.getText())) {
        registerRequest.email = emailTxt.getText().toString();
      }
      if (!TextUtils.isEmpty(activity.photo)) {
        registerRequest.picture = activity.photo;
      }
      // Shown before the request is sent; nothing in this class dismisses it.
      activity.showLoadingDialog();
      registerRequest.request();
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
    // Stores the button's visible label, so the request carries the displayed text rather than an
    // id.
    gender = radioButton.getText().toString();
  }
}
