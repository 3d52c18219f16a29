/*
 * Fills an about screen with a toolbar whose navigation icon leaves the screen, a fixed app
 * version label, and three device rows read through the Engine's device utilities. Each device row
 * is filled in its own try block, and any exception hides only that row's layout, so a missing or
 * unreadable device leaves the other rows intact.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.mind.engine.DeviceUtils;
import cn.talvizo.jxb.mind.engine.Engine;

import roboguice.inject.InjectView;

/**
 * 关于界面
 */
public class AboutUsActivity extends BaseActivity {
    private final static String TAG = AboutUsActivity.class.getSimpleName();
    @InjectView(R.id.toolbar)
    Toolbar toolbar;//TOOLBAR
    @InjectView(R.id.version_code)
    TextView versionCode;
    @InjectView(R.id.hardware_serial_id)
    TextView serialId;
    @InjectView(R.id.hardware_version)
    TextView hardwareVersion;
    @InjectView(R.id.hardware_serial_layout)
    RelativeLayout serialLayout;
    @InjectView(R.id.hardware_version_layout)
    RelativeLayout versionLayout;
    @InjectView(R.id.hardware_soft_version_layout)
    RelativeLayout softVersionLayout;
    @InjectView(R.id.hardware_soft_version_id)
    TextView hardwareSoftVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        toolbar.setTitle(getResources().getString(R.string.about_us));
        toolbar.setBackgroundResource(R.color.main_color);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
        versionCode.setText("1.6.0版");
        try {
            // If the Engine or its device utilities throw while giving a serial number, the catch
            // hides the whole serial row instead of showing an empty value.
            serialId.setText(Engine.getInstance().getDeviceUtils().getSerialNumber());
        }catch (Exception e){
            serialLayout.setVisibility(View.GONE);
        }

        try {
            Engine.getInstance().getDeviceUtils();
            int version = DeviceUtils.getVersion();
            Log.d(TAG,"Version " + version + " HEX: " + Integer.toHexString(version));
            int v_0 = (version & 0xff000000) >> 24;
            int v_1 = (version & 0x00ff0000) >> 16;
            int v_2 = (version & 0x0000ff00) >> 8;
            int v_3 = (version & 0x000000ff);
            hardwareSoftVersion.setText("V " + v_0 + "." + v_1 + "." + v_2 + "." + v_3);
        }catch (Exception e){
            softVersionLayout.setVisibility(View.GONE);
        }

        try {
            // Bytes 31 and 30 of the device id give the major and minor numbers, each masked with
            // 0xff to read as 0 to 255; bytes 2 and 5 show as "2.5", and an id shorter than 32
            // bytes throws and hides the row.
            int majorVersion = Engine.getInstance().getDeviceUtils().getDeviceId()[31]&0xff;
            int minorVersion = Engine.getInstance().getDeviceUtils().getDeviceId()[30]&0xff;
            hardwareVersion.setText(Integer.toString(majorVersion)+"."+minorVersion);
        }catch (Exception e){
            versionLayout.setVisibility(View.GONE);
        }
    }
}
