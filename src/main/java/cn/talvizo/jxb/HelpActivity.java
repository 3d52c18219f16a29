package cn.talvizo.jxb;

import cn.talvizo.jxb.base.BaseActivity;

public class HelpActivity extends BaseActivity {
}
