/*
 * Robolectric tests of the friend list on MainActivity, run against the StubServer. Each test logs
 * a user in through Host and builds friendships with befriend. Some start a trial through
 * /track/trial and log in again. The test then builds MainActivity and polls until the list holds
 * an expected number of rows. Assertions read row texts and visibility through Host.row and use
 * the per-row manage dialog. Each change is cross-checked against the server's own /friend/list
 * answers for either user.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.LocationRecordActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    private StubServer server;
    private Application app;
    private MainActivity activity;
    /**
     * Assigned inside start's polling condition, so it stays null until the screen has created the
     * list.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        // no tip and the permissions granted: the main screen lets the friend list load at once
        MySharedPrefrencesUtil.saveBoolean(app, "permission_is_tip", true);
        // Location, phone state and storage permissions are granted before any test builds the
        // main screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listShowsOwnLocationTrialRowAndFriendsThenDropsTrialRowForMember() throws Exception {
        String token = Host.login("13800000001").get("token").getAsString();
        // Six friends: "1380000000" + i for i from 2 to 7 gives 13800000002 through 13800000007.
        for (int i = 2; i <= 7; i++) {
            befriend("13800000001", token, "1380000000" + i);
        }
        // Only 13800000002 gets a track, stamped now; its address shows once the user is a member.
        server.addTrackAt("13800000002", 39.9, 116.4, "北京市东城区正义路", System.currentTimeMillis());
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市海淀区中关村大街1号");
        // Every reverse geocode answers with this one address, which is what the own row shows for
        // the fix below.
        shadowOf(TencentLocationManager.getInstance(app).getGeocoder()).setFromLocation(Collections.singletonList(address));
        // Nine rows for a non-member: a masked sample row at the top, then "我", then the friends.
        // After the trial the count drops to eight as the sample row goes away.
        start(9);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped now and has default coordinates; the shown address comes only from
        // the stubbed geocoder.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.settle(100);

        assertEquals("100****0000", text(Host.row(list, 0), R.id.friend_name_view));
        assertEquals("我", text(Host.row(list, 1), R.id.friend_name_view));
        assertEquals("北京市海淀区中关村大街1号", text(Host.row(list, 1), R.id.address_view));
        assertEquals("13800000002", text(Host.row(list, 2), R.id.friend_name_view));
        // a non-member sees friends' addresses blurred and may not change a remark
        assertEquals(View.VISIBLE, Host.row(list, 2).findViewById(R.id.address_blur_view).getVisibility());
        // For a non-member, the manage dialog's remark button starts VipActivity instead of
        // opening a remark dialog.
        Dialog manage = manage(2);
        manage.findViewById(R.id.remark_change_view).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        manage.dismiss();

        // Starts a trial on the server, logs in again and pulls to refresh. Each poll idles the
        // main looper 50 ms so the refresh can finish while the test waits.
        Host.call("/track/trial", token, "");
        Host.login("13800000001");
        ((RefreshLayout) activity.findViewById(R.id.refresh_layout)).autoRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return list.getAdapter().getItemCount() == 8;
            }
        });
        assertEquals("我", text(Host.row(list, 0), R.id.friend_name_view));
        // Row 1 is now 13800000002, showing the address from its track.
        assertEquals("北京市东城区正义路", text(Host.row(list, 1), R.id.address_view));
        // each friend row scrolled into view has its manage button, whatever row its view showed before
        for (int i = 1; i <= 6; i++) {
            assertEquals(View.VISIBLE, Host.row(list, i).findViewById(R.id.operate_view).getVisibility());
        }
    }

    @Test
    public void manageDialogOpensRecordAndChangesRemarkHidesAndDeletes() throws Exception {
        String token = Host.login("13800000011").get("token").getAsString();
        // The friend's token is kept to read the relationship from the friend's side of the
        // server.
        String friendToken = befriend("13800000011", token, "13800000012");
        Host.call("/track/trial", token, "");
        Host.login("13800000011");
        start(3);

        // Row 1 is the only friend, after the own row at 0. The history screen gets the friend's
        // server id as "id" and the phone number as "name".
        manage(1).findViewById(R.id.location_record_view).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(friend(token).get("friendId").getAsString(), record.getStringExtra("id"));
        assertEquals("13800000012", record.getStringExtra("name"));

        manage(1).findViewById(R.id.remark_change_view).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.remard_input_view)).setText("老王");
        remark.findViewById(R.id.dialog_ok_btn_view).performClick();
        // After the success toast, both the row and the server's list entry must show the new
        // remark.
        Host.waitForToast("备注修改成功");
        assertEquals("老王", text(Host.row(list, 1), R.id.friend_name_view));
        assertEquals("老王", friend(token).get("remark").getAsString());

        Dialog manage = manage(1);
        // Before hiding, the toggle reads "不给Ta看". The tap sets beHidden to 1 in the friend's own
        // list entry for this user, and a fresh dialog shows "给Ta查看".
        assertEquals("不给Ta看", text(manage.getWindow().getDecorView(), R.id.friend_see_control_view));
        manage.findViewById(R.id.no_location_view).performClick();
        Host.waitForToast("屏蔽好友打开");
        assertEquals(1, friend(friendToken).get("beHidden").getAsInt());
        manage = manage(1);
        assertEquals("给Ta查看", text(manage.getWindow().getDecorView(), R.id.friend_see_control_view));

        manage.findViewById(R.id.delete_friend_view).performClick();
        // OK on the confirmation deletes the friend. The list falls to two rows and the friend's
        // own server list is empty, so the tie is gone on both sides.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(0, Host.call("/friend/list", friendToken, "").getAsJsonArray("data").size());
    }

    private void start(final int rows) {
        // Builds the main screen, then polls every check for the list view and an item count equal
        // to rows, up to 5000 ms.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list = activity.findViewById(R.id.friend_recycler_view);
                return list != null && list.getAdapter().getItemCount() == rows;
            }
        });
    }

    private Dialog manage(int position) {
        // Returns the latest dialog, so it must run right after this click, before anything else
        // opens a dialog.
        Host.row(list, position).findViewById(R.id.manage_btn_view).performClick();
        return ShadowDialog.getLatestDialog();
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    private static void waitFor(Callable<Boolean> condition) {
        Host.waitUntil(condition, 5000);
    }

    /** The other user applies to me and I agree (3); answers the other's token. */
    private String befriend(String me, String token, String other) throws Exception {
        // The other user's token comes from server.login, while the app stays logged in as me.
        String otherToken = server.login(other).get("token").getAsString();
        Host.call("/friend/apply", otherToken, "username=" + me);
        // Takes the first message on page 1 as the new application, so it relies on that message
        // being listed first.
        JsonArray messages = Host.call("/message/list", token, "pageNo=1").getAsJsonArray("data");
        Host.call("/message/handle", token, "result=3&messageId=" + messages.get(0).getAsJsonObject().get("id").getAsString());
        return otherToken;
    }

    private JsonObject friend(String token) throws Exception {
        // Reads only the first entry, which is enough while the user has one friend.
        return Host.call("/friend/list", token, "").getAsJsonArray("data").get(0).getAsJsonObject();
    }

}
