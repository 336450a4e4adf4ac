/*
 * Robolectric tests of the message tab in MainActivity, which lists friend requests in pages from
 * the StubServer. Applicants log in on the stub server and apply before the activity opens, so the
 * first load already contains them. openMessages sets the shared activity, list and refreshLayout
 * fields, so it must run before text, waitForRows or waitForText. Each list ends with one
 * add-friend row after the requests, and the newest request comes first.
 */
package com.dradevo.find;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.AddFriendActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.google.gson.JsonArray;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private StubServer server;
    private MainActivity activity;
    private RecyclerView list;
    private RefreshLayout refreshLayout;

    @Before
    public void setUp() {
        server = Host.server();
        // Stored before any MainActivity is built in either test, so it is already present on
        // first launch.
        MySharedPrefrencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "permission_is_tip", true);
    }

    @Test
    public void friendRequestsAreAgreedAndRejected() throws Exception {
        String token = Host.login("13800000051").get("token").getAsString();
        apply("13800000051", "13800000052", "13800000053");
        // Two requests plus the trailing add-friend row make three rows; the newest applicant is
        // row 0.
        openMessages(3);
        assertEquals("13800000053请求添加您为好友", text(0, R.id.message_content_view));

        Host.row(list, 0).findViewById(R.id.friend_agree_view).performClick();
        // Agreeing needs the confirmation dialog's OK, while rejecting below takes effect on a
        // single click.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        waitForText(0, "已同意");
        Host.row(list, 1).findViewById(R.id.friend_reject_view).performClick();
        waitForText(1, "已拒绝");
        // Once a request is answered its agree and reject buttons are hidden.
        assertEquals(View.GONE, Host.row(list, 1).findViewById(R.id.friend_operate_view).getVisibility());

        // Only the agreed applicant ends up in the friend list; the rejected one does not.
        JsonArray friends = Host.call("/friend/list", token, "").getAsJsonArray("data");
        assertEquals(1, friends.size());
        assertEquals("13800000053", friends.get(0).getAsJsonObject().get("username").getAsString());
        // The server reports result 4 for the rejected request, the second message in its list.
        assertEquals(4, Host.call("/message/list", token, "pageNo=1").getAsJsonArray("data").get(1).getAsJsonObject().get("result").getAsInt());

        Host.row(list, 2).findViewById(R.id.go_add_friend_view).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesOfTenLoadMoreUntilAShortPageAndRefreshStartsOver() throws Exception {
        Host.login("13800000061");
        // Twelve applicants give a first page of ten plus the add-friend row, hence eleven rows.
        for (int i = 611; i <= 622; i++) {
            apply("13800000061", "13800000" + i);
        }
        openMessages(11);

        refreshLayout.autoLoadMore();
        // A second page of two brings the list to twelve requests plus the add-friend row.
        waitForRows(13);
        assertEquals("2", server.lastParams("/message/list").get("pageNo"));
        // the second page goes below the first and above the add-friend row
        assertEquals("13800000611请求添加您为好友", text(11, R.id.message_content_view));
        assertEquals(View.VISIBLE, Host.row(list, 12).findViewById(R.id.go_add_friend_view).getVisibility());

        // the short second page ended the paging: no further request
        int requests = server.count("/message/list");
        // The short page ended paging, so this load-more must send nothing even after the settle
        // and two seconds of looper time below.
        refreshLayout.autoLoadMore();
        Host.settle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(requests, server.count("/message/list"));

        // Refresh asks for page 1 again and replaces the list, so it drops back to eleven rows.
        refreshLayout.autoRefresh();
        waitForRows(11);
        assertEquals("1", server.lastParams("/message/list").get("pageNo"));
    }

    private void openMessages(int rows) {
        // A new activity is built on every call and the fields are replaced, so references from an
        // earlier call go stale.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.message_tab).performClick();
        list = activity.findViewById(R.id.message_recycler_view);
        // Assumes the RecyclerView's direct parent is the refresh layout; a layout change would
        // throw ClassCastException here.
        refreshLayout = (RefreshLayout) list.getParent();
        waitForRows(rows);
    }

    private void waitForRows(final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The refresh state must also be None, so a check cannot pass while a load or
                // refresh is still finishing.
                return list.getAdapter().getItemCount() == rows && refreshLayout.getState() == RefreshState.None;
            }
        });
    }

    private void waitForText(final int position, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the row's single-line status view, not its message text.
                return text.equals(text(position, R.id.single_line_view));
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) {
        Host.waitUntil(condition, 5000);
    }


    private String text(int position, int id) {
        return ((TextView) Host.row(list, position).findViewById(id)).getText().toString();
    }

    private void apply(String user, String... applicants) throws Exception {
        for (String applicant : applicants) {
            // Each applicant logs in on the stub server only and applies with its own token, so
            // the app's stored session stays the user's.
            Host.call("/friend/apply", server.login(applicant).get("token").getAsString(), "username=" + user);
        }
    }

}
