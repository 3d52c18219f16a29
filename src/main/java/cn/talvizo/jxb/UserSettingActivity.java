package cn.talvizo.jxb;

import cn.talvizo.jxb.base.BaseActivity;

public class UserSettingActivity extends BaseActivity {
}
