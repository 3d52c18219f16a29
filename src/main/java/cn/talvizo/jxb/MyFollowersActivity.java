/*
 * Shows the user's followers and lets them approve or decline pending follow requests or remove
 * existing followers. A FollowerRequest sent on creation is answered through Otto in
 * handleFollowerResponse, which refills the shared followerList and creates or refreshes the
 * adapter. Row buttons send reply or remove requests, and each successful answer sends a new
 * FollowerRequest, so the list is always rebuilt from the server rather than edited locally.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.bean.FollowerInfo;
import cn.talvizo.jxb.network.request.FollowerRequest;
import cn.talvizo.jxb.network.request.FollowerResponse;
import cn.talvizo.jxb.network.request.RemoveFollowerRequest;
import cn.talvizo.jxb.network.request.RemoveFollowerResponse;
import cn.talvizo.jxb.network.request.ReplyFollowerRequest;
import cn.talvizo.jxb.network.request.ReplyFollowerResponse;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class MyFollowersActivity extends BaseActivity {

    @InjectView(R.id.my_followers)
    RecyclerView followers;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    FollowerAdapter adapter;
    /**
     * Owned by the activity and handed by reference to the adapter, so clearing and refilling it
     * here changes what the adapter shows once it is notified.
     */
    ArrayList<FollowerInfo> followerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_followers);
        initTitle();
        // Asks for the follower list at once; the rows appear only when the matching response
        // reaches handleFollowerResponse.
        new FollowerRequest().request();
    }

    private void initTitle() {
        toolbar.setTitle(R.string.my_followers);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setNavigationIcon(R.drawable.left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void handleFollowerResponse(FollowerResponse followerResponse) {
        // Any code other than 200 is ignored, so the list on screen stays as it was.
        if(followerResponse.errorCode == 200) {
            // Cleared before the null check, so a successful response with no data empties the
            // list and the notify below shows an empty screen.
            followerList.clear();
            if(followerResponse.data != null) {
                followerList.addAll(followerResponse.data);
                // The adapter and layout manager are set up lazily on the first response with
                // data; setting the adapter already binds the current list, so the method returns
                // early with no notify needed.
                if(adapter == null) {
                    adapter =new FollowerAdapter(followerList);
                    followers.setLayoutManager(new LinearLayoutManager(this));
                    followers.setAdapter(adapter);
                    return;
                }
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void handleReplyFollowerResponse(ReplyFollowerResponse replyFollowerResponse) {
        if(replyFollowerResponse.errorCode==200) {
            // Reloads the full list so an approved or declined request changes its row (or drops
            // out) as the server now reports it.
            new FollowerRequest().request();
        }
    }

    @Subscribe
    public void handleRemoveFollowerResponse(RemoveFollowerResponse removeFollowerResponse) {
        if(removeFollowerResponse.errorCode==200) {
            // Same reload as after a reply, so the removed follower disappears only once the
            // server confirms it.
            new FollowerRequest().request();
        }
    }

    /**
     * Binds FollowerInfo rows and turns button clicks into reply or remove requests; it holds the
     * activity's list rather than a copy.
     */
    public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.FollowerViewHolder> {

        List<FollowerInfo> data;

        public FollowerAdapter(List<FollowerInfo> data) {
            this.data = data;
        }

        @Override
        public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FollowerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FollowerViewHolder holder, int position) {
            // Stores the bound position so the holder's click handler knows which follower its
            // buttons belong to.
            holder.pos = position;
            // Type 0 marks a pending request: the name gets the request suffix and approve/decline
            // buttons, while any other type is shown as an existing follower with a remove button;
            // both branches set both visibilities because holders are recycled.
            if(data.get(position).type == 0) {
                holder.name.setText(data.get(position).name+getResources().getString(R.string.follower_request));
                holder.requestLinearLayout.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.name.setText(data.get(position).name);
                holder.requestLinearLayout.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            }
            // Picasso comes from the activity's RoboGuice injector; if the icon fails to load, the
            // fallback drawable is shown.
            RoboGuice.getInjector(MyFollowersActivity.this).getInstance(Picasso.class).
                    load(data.get(position).iconUrl).error(R.drawable.woman).into(holder.icon);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Finds the row's views once and handles all three buttons in one listener, told apart by
         * view id.
         */
        public class FollowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView name;
            public ImageView icon;
            public LinearLayout requestLinearLayout;
            public Button approveButton, declineButton, removeButton;
            public int pos;

            public FollowerViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.follower_name);
                icon = (ImageView) itemView.findViewById(R.id.follower_icon);
                requestLinearLayout = (LinearLayout) itemView.findViewById(R.id.follower_request_layout);
                approveButton = (Button) itemView.findViewById(R.id.follower_approve);
                declineButton = (Button) itemView.findViewById(R.id.follower_decline);
                removeButton = (Button) itemView.findViewById(R.id.follower_remove);
                approveButton.setOnClickListener(this);
                removeButton.setOnClickListener(this);
                declineButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Reads the follower at the position saved by the last bind, so it follows
                // whatever row this recycled holder now shows.
                FollowerInfo followerInfo = data.get(pos);
                switch (v.getId()) {
                    case R.id.follower_approve:
                        // The boolean tells the server to accept (true) or decline (false) the
                        // request from this user id.
                        new ReplyFollowerRequest(followerInfo.getUserId(), true).request();
                        break;
                    case R.id.follower_decline:
                        new ReplyFollowerRequest(followerInfo.getUserId(), false).request();
                        break;
                    case R.id.follower_remove:
                        new RemoveFollowerRequest(followerInfo.getUserId()).request();
                        break;
                }
            }
        }
    }
}
