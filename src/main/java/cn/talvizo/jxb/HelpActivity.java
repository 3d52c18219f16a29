/*
 * Displays one help text chosen by the caller, under a toolbar whose back arrow acts like the Back
 * key.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;

import roboguice.inject.InjectView;

/**
 * Help for the screen that opens it: the extra "from" picks its text in R.array.help_txt
 * (0 the evaluation).
 */
public class HelpActivity extends BaseActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.help_view)
    TextView helpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        toolbar.setTitle(R.string.help);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The int extra "from" indexes R.array.help_txt and defaults to 0 when the caller sets
        // none; for example, from=2 shows the third entry.
        helpView.setText(getResources().getStringArray(R.array.help_txt)[getIntent().getIntExtra("from", 0)]);
    }
}
