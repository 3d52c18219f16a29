/*
 * Follows a video from the server to the screen. It registers and logs in a viewer at the shared
 * ApiServer, adds one video, and fetches the list with GetVideoListRequest, collecting the list
 * and play responses off the UiBus. It binds the list's data to a VideoListAdapter in a
 * RecyclerView on a plain BaseActivity and checks the row text. It then checks that a thumbnail
 * click triggers a play response with the video's URL and lib id, and that a detail click opens
 * VideoDetailActivity ready to play. TestApp.until runs the main looper while the network and bus
 * threads answer.
 */
package cn.talvizo.jxb;

import static cn.talvizo.jxb.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.jxb.adapter.VideoListAdapter;
import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.network.BaseResponse;
import cn.talvizo.jxb.network.request.GetVideoListRequest;
import cn.talvizo.jxb.network.request.GetVideoListResponse;
import cn.talvizo.jxb.network.request.PlayVideoResponse;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.stub.server.ApiServer;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    @Test
    public void rowsShowTheServersVideosTheThumbnailAsksToPlayAndTheDetailOpens() throws Exception {
        // Clears the app state and the RequestManager left by earlier tests, so no old request
        // answers here.
        TalvizoApplication app = TestApp.fresh();
        post(Constants.HTTP_URL_REGISTER, "{username:'viewer',password:'password1',password_again:'password1'}");
        // The session id is set straight on TalvizoContext and not saved through SPUtil.
        TalvizoContext.getInstance().setSessionId(new JSONObject(post(Constants.HTTP_URL_LOGIN,
                "{username:'viewer',password:'password1'}")).getJSONObject("data").getString("session_id"));
        String playUrl = server.url() + "/sea.mp4";
        // The thumbnail is a one-byte file placed on the server. The final 7 is the lib id later
        // expected in the play response.
        server.addVideo(false, "Sea", "Waves at dusk", server.placeFile("sea.png", new byte[]{1}),
                "2026-12-31 00:00:00", playUrl, 7);
        // Both response types go into one list in arrival order, so index 0 is the video list and
        // index 1 is the play answer.
        final List<BaseResponse> responses = new ArrayList<>();
        // The subscriber registers on the same UiBus instance the app gets from its RoboGuice
        // injector, so it receives the app's responses.
        RoboGuice.getInjector(app).getInstance(UiBus.class).register(new Object() {
            @Subscribe
            public void list(GetVideoListResponse response) {
                responses.add(response);
            }

            @Subscribe
            public void play(PlayVideoResponse response) {
                responses.add(response);
            }
        });
        new GetVideoListRequest().request();
        until(() -> responses.size() == 1);

        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new VideoListAdapter(host, ((GetVideoListResponse) responses.get(0)).data, true));
        host.setContentView(list);
        // The rows appear only after layout passes run on the main looper.
        until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Sea", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The deadline shows only the date part of the timestamp given to addVideo, with the time
        // dropped, followed by the suffix.
        assertEquals("2026-12-31 截止", ((TextView) row.findViewById(R.id.deadline)).getText().toString());

        // Clicking the thumbnail sends a play request instead of opening a screen, so the test
        // waits for a second bus response.
        row.findViewById(R.id.thumb_img).performClick();
        until(() -> responses.size() == 2);
        assertEquals(playUrl, ((PlayVideoResponse) responses.get(1)).videoUrl);
        assertEquals(7, ((PlayVideoResponse) responses.get(1)).libId);

        row.findViewById(R.id.video_detail).performClick();
        // The adapter was built with true as its last argument. The detail intent it sends here
        // carries play=true.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("play", false));
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        assertEquals("Waves at dusk", ((TextView) activity.findViewById(R.id.describe)).getText().toString());
        // The detail screen built from that intent shows the description and a visible play image.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_img).getVisibility());
    }

    /**
     * Re-encodes the body through JSONObject, so the unquoted keys used above go out as standard
     * JSON. The \A delimiter makes the Scanner return the whole response as one string.
     */
    private static String post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
