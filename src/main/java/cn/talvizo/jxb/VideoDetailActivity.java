/*
 * Shows the details of the Video passed in the intent, with the cover loaded by Picasso and the
 * text fields formatted for display. The play icon sends a PlayVideoRequest for the video's id.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.bean.Video;
import cn.talvizo.jxb.network.request.PlayVideoRequest;

import com.squareup.picasso.Picasso;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * 视频详情: the video of the "video" extra. As in the list row, the play icon shows only when "play"
 * is true, and tapping it sends a PlayVideoRequest for this video's id.
 */
public class VideoDetailActivity extends BaseActivity {
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.video_img)
    ImageView videoImg;
    @InjectView(R.id.play_img)
    ImageView playImg;
    @InjectView(R.id.video_name)
    TextView videoName;
    @InjectView(R.id.type)
    TextView type;
    @InjectView(R.id.director)
    TextView director;
    @InjectView(R.id.star)
    TextView star;
    @InjectView(R.id.describe)
    TextView describe;
    @InjectView(R.id.play_count)
    TextView playCount;
    @InjectView(R.id.praise_count)
    TextView praiseCount;
    @InjectView(R.id.deadline)
    TextView deadline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        // The intent must carry a Video under "video", or the next line fails on null.
        final Video video = (Video) getIntent().getSerializableExtra("video");
        toolbar.setTitle(video.getName());
        toolbar.setBackgroundResource(R.color.main_color);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Picasso is taken from the RoboGuice injector and loads the cover into videoImg
        // asynchronously.
        RoboGuice.getInjector(this).getInstance(Picasso.class).load(video.getImg_url()).into(videoImg);
        videoName.setText(video.getName());
        // Genres are joined with " / ", so two genres A and B show as "A / B".
        type.setText(TextUtils.join(" / ", video.getType()));
        director.setText(video.getDirector());
        star.setText(video.getStarring());
        describe.setText(video.getIntroduction());
        // For example, a click count of 12 shows as 播放12次.
        playCount.setText("播放" + video.getClick_cnt() + "次");
        praiseCount.setText(video.getPraise_cnt());
        // Keeps the first ten characters, which are the yyyy-MM-dd part when time_end is laid out
        // as yyyy-MM-dd HH:mm:ss, and appends 截止. A time_end shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        deadline.setText(video.getTime_end().substring(0, 10) + " 截止");
        // INVISIBLE rather than GONE keeps the icon's space in the layout. An invisible view
        // receives no touches, so the listener below only acts when "play" was true.
        playImg.setVisibility(getIntent().getBooleanExtra("play", false) ? View.VISIBLE : View.INVISIBLE);
        playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the request is sent here. No loading dialog is shown, and this class has no
                // handler for the reply.
                new PlayVideoRequest(video.getId()).request();
            }
        });
    }
}
