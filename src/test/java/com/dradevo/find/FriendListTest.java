package com.dradevo.find;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.fragment.FriendListFragment;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        MySharedPrefrencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "permission_is_tip", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private JsonObject call(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestProperty("Token", token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void explore() throws Exception {
        String a = "13800000001", b = "13800000002";
        String tb = server.login(b).get("token").getAsString();
        Host.login(a);
        String ta = MySharedPrefrencesUtil.getStringByKey(RuntimeEnvironment.getApplication(), "login_token");
        System.out.println(call("/friend/apply", ta, "username=" + b));
        JsonObject msgs = call("/message/list", tb, "pageSize=10&pageNo=1");
        System.out.println(msgs);
        long id = msgs.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong();
        System.out.println(call("/message/handle", tb, "messageId=" + id + "&result=3"));

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friendList(activity) != null && friendList(activity).getView() != null;
            }
        }, 5000);
        Host.settle(1000);
        System.out.println(Host.dump(friendList(activity).getView()));
        System.out.println(call("/track/trial", ta, ""));
        Host.login(a);
        com.scwang.smart.refresh.layout.SmartRefreshLayout r = friendList(activity).getView().findViewById(R.id.refresh_layout);
        r.autoRefresh();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20);}
        System.out.println(server.count("/friend/list"));
        System.out.println(Host.dump(friendList(activity).getView()));
    }

    private FriendListFragment friendList(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendListFragment) {
                return (FriendListFragment) f;
            }
        }
        return null;
    }
}
