package cn.talvizo.jxb;

import android.support.v7.widget.Toolbar;

import cn.talvizo.jxb.base.BaseActivity;

public class RegisterActivity extends BaseActivity {

    Toolbar toolbar;

    RegisterFirstStepFragment registerFirstStepFragment;

    RegisterSecondStepFragment registerSecondStepFragment;

    String photo;
}
