/*
 * Shows a list of videos, each row with a thumbnail, name, introduction, play count, praise count
 * and end date. Tapping the thumbnail sends a play request for that video's id, and tapping the
 * detail area opens VideoDetailActivity with the video and the adapter's play flag. The same flag
 * decides whether each row's play icon shows.
 */
package cn.talvizo.jxb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.VideoDetailActivity;
import cn.talvizo.jxb.bean.Video;
import cn.talvizo.jxb.network.request.PlayVideoRequest;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> {
    /**
     * The initial empty list is replaced by the constructor argument, which is used as given.
     */
    List<Video> data=new ArrayList<>();
    public Context context;
    boolean play;
    public VideoListAdapter(Context context, List<Video> data,boolean play){
        this.context = context;
        this.data=data;
        this.play=play;
    }
    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup parent, int viewType){

        return new VideoListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));
    }
    @Override
    public void onBindViewHolder(VideoListHolder holder, int position){
        final Video video = data.get(position);
        // Picasso is fetched from the RoboGuice injector of the row's context and loads the image
        // URL into the thumbnail without blocking the bind.
        RoboGuice.getInjector(holder.itemView.getContext()).getInstance(Picasso.class).load(video.getImg_url()).into(holder.thumbImg);
        holder.name.setText(video.getName());
        holder.describe.setText(video.getIntroduction());
        // The play count label is built by placing the click count between two fixed strings.
        holder.playCount.setText("播放" + video.getClick_cnt() + "次");
        holder.deadLine.setText(video.getTime_end());

        // Listeners are replaced on each bind and close over the final video for this position.
        holder.thumbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //play this video;
                new PlayVideoRequest(video.getId()).request();
            }
        });
        holder.videoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show detail of this video
                Intent intent = new Intent(context, VideoDetailActivity.class);
                // The play flag is passed on next to the video object, so the detail screen gets
                // the list's mode.
                intent.putExtra("play",play);
                intent.putExtra("video",video);
                context.startActivity(intent);
            }
        });
        holder.praiseCount.setText(video.getPraise_cnt());
        // Replaces the deadline text set above with the first ten characters of the end time plus
        // a suffix, so the end time must be at least ten characters long.
        holder.deadLine.setText(video.getTime_end().substring(0,10)+" 截止");
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between modes.
        holder.play.setVisibility(play?View.VISIBLE:View.INVISIBLE);
    }
    @Override
    public int getItemCount(){
        return data.size();
    }
    public class VideoListHolder extends RecyclerView.ViewHolder{
        ImageView thumbImg;
        TextView name;
        TextView duration;
        TextView describe;
        TextView playCount;
        TextView deadLine;
        TextView praiseCount;
        ImageView play;
        LinearLayout videoDetail;
        public VideoListHolder(View itemView){
            super(itemView);
            thumbImg=(ImageView)itemView.findViewById(R.id.thumb_img);
            name=(TextView)itemView.findViewById(R.id.name);
            duration=(TextView)itemView.findViewById(R.id.duration);
            describe=(TextView)itemView.findViewById(R.id.describe);
            playCount=(TextView)itemView.findViewById(R.id.play_count);
            deadLine=(TextView)itemView.findViewById(R.id.deadline);
            praiseCount=(TextView)itemView.findViewById(R.id.praise_count);
            play=(ImageView)itemView.findViewById(R.id.play);
            videoDetail=(LinearLayout)itemView.findViewById(R.id.video_detail);
        }
    }
}
