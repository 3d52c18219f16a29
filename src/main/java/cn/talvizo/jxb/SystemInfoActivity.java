/*
 * Lists the push messages stored by DatabaseManager in a RecyclerView, one row per message with
 * its body and date. The list is read once in onCreate. After that it changes only through the
 * clean menu item, which deletes every stored message and then reloads the list from the database.
 * The inner adapter owns the current list, and buildData swaps in a new one and redraws all rows.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.db.DatabaseManager;

import java.sql.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class SystemInfoActivity extends BaseActivity {

  @InjectView(R.id.toolbar)
  Toolbar toolbar;
  @InjectView(R.id.system_info)
  RecyclerView systemInfo;

  SystemInfoAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_system_info);
    initTitle();
    initData();
  }

  private void initTitle() {
    toolbar.setTitle(R.string.system_info);
    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
    toolbar.setNavigationIcon(R.drawable.left);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
        finish();
      }
    });
  }

  private void initData() {
    // The database is queried only here and after a clean, so messages stored while the screen is
    // open don't appear until it is recreated.
    adapter = new SystemInfoAdapter(DatabaseManager.getInstance(this).getAllPushMsg());
    systemInfo.setLayoutManager(new LinearLayoutManager(this));
    systemInfo.setAdapter(adapter);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.clean_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.clean_data) {
      DatabaseManager.getInstance(this).deleteAllPushMsg();
      // Re-queries instead of clearing the in-memory list, so the rows shown always match what the
      // database holds after the delete.
      adapter.buildData(DatabaseManager.getInstance(this).getAllPushMsg());
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returning true shows the menu every time without changing its items.
    return true;
  }

  public class SystemInfoAdapter extends RecyclerView.Adapter<SystemInfoAdapter.SystemInfoViewHolder> {

    List<PushMsg> datas;

    /**
     * Replaces the list reference and redraws every row; no per-item change is reported.
     */
    public void buildData(List<PushMsg> datas) {
      this.datas = datas;
      notifyDataSetChanged();
    }

    public SystemInfoAdapter(List<PushMsg> datas) {
      this.datas = datas;
    }

    @Override
    public SystemInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new SystemInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.system_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SystemInfoViewHolder holder, int position) {
      holder.info.setText(datas.get(position).getBody());
      // getTime is treated as epoch milliseconds, and java.sql.Date.toString prints only
      // yyyy-mm-dd. For example, 0 shows as 1970-01-01 in a timezone at or ahead of UTC, and the
      // time of day is lost.
      holder.time.setText(new Date(datas.get(position).getTime()).toString());
    }

    @Override
    public int getItemCount() {
      return datas.size();
    }

    public class SystemInfoViewHolder extends RecyclerView.ViewHolder {

      public TextView info;
      public TextView time;

      public SystemInfoViewHolder(View itemView) {
        super(itemView);
        info = (TextView) itemView.findViewById(R.id.info);
        time = (TextView) itemView.findViewById(R.id.time);

      }
    }
  }
}
