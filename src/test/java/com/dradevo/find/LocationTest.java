/*
 * Robolectric tests of location upload, the map screen and the location history, run against the
 * StubServer and a stubbed Tencent geocoder. setUp grants the location permissions and makes every
 * reverse geocode return one address, which the app shows and uploads as ADDRESS. feed advances
 * the main looper 11 s and injects a GPS fix through the shadow LocationManager. The app keeps
 * that fix in MainApplication.lastLocation and may upload it through /track/add. member, befriend
 * and /friend/hide set users up on the server. openMap reaches the map fragment from the main
 * screen's location tab, and openRecord opens the history screen with explicit extras.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.AddFriendActivity;
import com.dradevo.find.activity.LocationActivity;
import com.dradevo.find.activity.LocationRecordActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.fragment.LocationFragment;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in this class runs on a 411 by 891 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LocationTest {
    /**
     * The expected text built from the five address parts set in setUp: province, city, district,
     * road and number.
     */
    private static final String ADDRESS = "广东省深圳市南山区科技园路1号";

    private StubServer server;
    private MainApplication app;
    private LocationManager locationManager;
    /**
     * Controller of the most recently opened map screen, kept so a test can pause, stop and
     * destroy it.
     */
    private ActivityController<LocationActivity> mapScreen;

    @Before
    public void setUp() {
        server = Host.server();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setThoroughfare("科技园路");
        address.setSubThoroughfare("1号");
        shadowOf(TencentLocationManager.getInstance(app).getGeocoder()).setFromLocation(Collections.singletonList(address));
    }

    @Test
    public void fixIsUploadedOnceWithinIntervalUntilTheSessionEnds() {
        Host.login("13400000001");
        // Location starts on the tip's OK while location services are off; they are turned on later.
        shadowOf(locationManager).setLocationEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // OK on the permission tip is what starts location updates here.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        shadowOf(locationManager).setLocationEnabled(true);
        // A baseline, since the shared server may already hold uploads from earlier tests.
        final int before = server.count("/track/add");
        feed(22.54, 113.93);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count("/track/add") == before + 1;
            }
        }, 5000);
        Map<String, String> p = server.lastParams("/track/add");
        // The upload sends latitude and longitude as text, along with the geocoded address.
        assertEquals(Arrays.asList("22.54", "113.93", ADDRESS), Arrays.asList(p.get("latitude"), p.get("longitude"), p.get("address")));

        // The second fix, 11 s later, replaces lastLocation but falls inside the upload interval,
        // so the count stays at before + 1.
        feed(22.55, 113.94);
        Host.settle(300);
        assertEquals(22.55, app.lastLocation.getLatitude(), 1e-9);
        assertEquals(before + 1, server.count("/track/add"));

        // After a login the next fix uploads at once; an expired session then ends the updates.
        MySharedPrefrencesUtil.saveString(app, "login_token", "expired");
        // An expired token makes the next upload's answer end the session, which clears
        // "user_info". setLastTime(0) lets this fix upload at once, despite the interval.
        app.setLastTime(0);
        feed(22.56, 113.95);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MySharedPrefrencesUtil.getStringByKey(app, "user_info").isEmpty();
            }
        }, 5000);
        // A fix after the session ended changes nothing: lastLocation stays at 22.56 and the count
        // at before + 2.
        feed(22.57, 113.96);
        assertEquals(22.56, app.lastLocation.getLatitude(), 1e-9);
        assertEquals(before + 2, server.count("/track/add"));
    }

    @Test
    public void mapShowsOneselfAndFriendAndOpensTheFriendsHistory() throws Exception {
        String me = "13400000011", friend = "13400000012";
        member(me);
        befriend(friend, me);
        // The friend's track is a minute old, so it exists before any fix of one's own.
        server.addTrackAt(friend, 22.60, 114.05, "深圳市福田区", System.currentTimeMillis() - 60000);
        Host.login(me);
        final LocationFragment map = openMap();
        // The friend arrives before any fix: nothing is drawn until one's own position is known.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two cards: the friend's card at 0 and the add-friend card at 1, as the
                // non-member test's taps show.
                return friends(map).getChildCount() == 2;
            }
        }, 5000);
        assertTrue(titles(map).isEmpty());
        feed(22.54, 113.93);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(map).size() == 2 && friends(map).getChildCount() == 2;
            }
        }, 5000);
        // The own marker, titled "我自己", comes first, then the friend's marker, titled with its
        // phone number.
        assertEquals(Arrays.asList("我自己", friend), titles(map));
        assertEquals(ADDRESS, text(map.getView(), R.id.address_view));
        // The time line formats the last fix's time as yyyy-MM-dd HH:mm in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(app.lastLocation.getTime())),
                text(map.getView(), R.id.last_time_view));
        View card = friends(map).getChildAt(0);
        assertEquals(friend, text(card, R.id.friend_name_view));
        assertEquals("深圳市福田区", text(card, R.id.address_view));

        card.performClick();
        // Tapping the card opens the friend's history, passing the server id and the phone number
        // as name.
        Intent intent = started(map);
        assertEquals(LocationRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id(friend), intent.getStringExtra("id"));
        assertEquals(friend, intent.getStringExtra("name"));
    }

    @Test
    public void mapLeavesOutAFriendWhoHidesAndShowsNonMembersOnlyThemselves() throws Exception {
        String me = "13400000021", hiding = "13400000022", plain = "13400000023";
        member(me);
        befriend(me, hiding);
        // me asks hiding and hiding agrees; plain asks hiding too, so plain's only friend is
        // hiding.
        befriend(plain, hiding);
        // hiding hides from me. So me's map draws only its own marker, and tapping that card
        // toasts "您已被对方屏蔽" and starts nothing.
        Host.call("/friend/hide", token(hiding), "friendId=" + id(me) + "&enable=1");
        server.addTrackAt(hiding, 22.70, 114.10, "深圳市罗湖区", System.currentTimeMillis() - 60000);
        Host.login(me);
        final LocationFragment map = openMap();
        feed(22.54, 113.93);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends(map).getChildCount() == 2 && ADDRESS.equals(text(map.getView(), R.id.address_view));
            }
        }, 5000);
        assertEquals(Arrays.asList("我自己"), titles(map));
        friends(map).getChildAt(0).performClick();
        assertEquals("您已被对方屏蔽", ShadowToast.getTextOfLatestToast());
        assertNull(started(map));

        // Not a member: only oneself (at the kept position) on the map; a friend's card leads to the VIP
        // page, the add card to adding a friend.
        Host.login(plain);
        // plain gets no fix of its own here; its marker uses the fix already kept from me's map.
        final LocationFragment plainMap = openMap();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends(plainMap).getChildCount() == 2;
            }
        }, 5000);
        assertEquals(Arrays.asList("我自己"), titles(plainMap));
        friends(plainMap).getChildAt(0).performClick();
        assertEquals(VipActivity.class.getName(), started(plainMap).getComponent().getClassName());
        friends(plainMap).getChildAt(1).performClick();
        assertEquals(AddFriendActivity.class.getName(), started(plainMap).getComponent().getClassName());
    }

    @Test
    public void locationOffPromptsForTheSettingsAndLoggedOutMapOffersLogin() {
        shadowOf(locationManager).setLocationEnabled(false);
        LocationFragment map = openMap();
        // With location off, opening the map raises an AlertDialog, and its positive button opens
        // the system location settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(map).getAction());

        // Logged out, the friend strip is gone and the add-friend button gives the not-logged-in
        // toast.
        assertEquals(View.GONE, friends(map).getVisibility());
        map.getView().findViewById(R.id.add_friend_btn_view).performClick();
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsAFriendsPointsForTheDay() throws Exception {
        String me = "13400000031", friend = "13400000032";
        member(me);
        befriend(friend, me);
        // Midnight today in the default zone, in epoch milliseconds.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Two points today at 00:01 and 00:02, and one an hour before midnight, which falls on the
        // previous day.
        server.addTrackAt(friend, 22.60, 114.05, "深圳市福田区", today + 60000);
        server.addTrackAt(friend, 22.61, 114.06, "深圳市罗湖区", today + 120000);
        server.addTrackAt(friend, 22.62, 114.07, "深圳市宝安区", today - 3600000);
        Host.login(me);
        final LocationRecordActivity record = openRecord(id(friend), friend, false);
        View content = record.findViewById(android.R.id.content);
        assertEquals(friend, record.getTitleView().getText().toString());
        assertEquals(dayText(today), text(content, R.id.record_day_view));
        waitForRows(record, 2);
        View row = list(record).getChildAt(1);
        // Rows run in ascending time, so row 1 is the 00:02 point, shown as the day plus HH:mm:ss.
        // The map carries one marker per point.
        assertEquals(dayText(today) + " 00:02:00", text(row, R.id.record_item_time));
        assertEquals("深圳市罗湖区", text(row, R.id.record_item_address));
        assertEquals(2, ((MapView) record.findViewById(R.id.record_map_view)).getMap().getMarkers().size());

        record.findViewById(R.id.record_prev_day).performClick();
        // One step back shows the previous day with its single point; a second step shows the
        // empty view, and stepping forward brings that one row back.
        assertEquals(dayText(today - 3600000), text(content, R.id.record_day_view));
        waitForRows(record, 1);
        record.findViewById(R.id.record_prev_day).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return record.findViewById(R.id.record_empty_view).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        record.findViewById(R.id.record_next_day).performClick();
        waitForRows(record, 1);
    }

    @Test
    public void historyRefusesAFriendWhoHidesAndTrialSendsNoRequest() throws Exception {
        String me = "13400000041", hiding = "13400000042";
        member(me);
        befriend(me, hiding);
        Host.call("/friend/hide", token(hiding), "friendId=" + id(me) + "&enable=1");
        server.addTrackAt(hiding, 22.60, 114.05, "深圳市福田区", System.currentTimeMillis());
        Host.login(me);
        LocationRecordActivity record = openRecord(id(hiding), hiding, false);
        // For a friend who hides, the screen toasts "对方已隐藏位置" and its list stays empty.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "对方已隐藏位置".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
        assertEquals(0, list(record).getAdapter().getItemCount());

        // In trial mode with a null id, the trial tip shows and the /track/list count does not
        // move, so no request is sent.
        int requests = server.count("/track/list");
        record = openRecord(null, "体验示例", true);
        Host.settle(300);
        assertEquals(View.VISIBLE, record.findViewById(R.id.record_trial_tip).getVisibility());
        assertEquals(requests, server.count("/track/list"));
    }

    @Test
    public void aFixAfterTheMapWasLeftIsStillKept() {
        openMap();
        // The map screen is fully torn down before the fix, yet the fix still lands in
        // app.lastLocation.
        mapScreen.pause().stop().destroy();
        feed(22.54, 113.93);
        assertEquals(22.54, app.lastLocation.getLatitude(), 1e-9);
    }

    private LocationRecordActivity openRecord(String id, String name, boolean trial) {
        // The id may be null, as in the trial sample, which is opened with only a name and isTrial
        // set to true.
        Intent intent = new Intent(app, LocationRecordActivity.class).putExtra("id", id).putExtra("name", name)
                .putExtra("isTrial", trial);
        return Robolectric.buildActivity(LocationRecordActivity.class, intent).setup().get();
    }

    private void waitForRows(final LocationRecordActivity record, final int rows) {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the adapter count and the laid-out child count alike, so getChildAt
                // finds a view right afterwards.
                return list(record).getChildCount() == rows && list(record).getAdapter().getItemCount() == rows;
            }
        }, 5000);
    }

    private static RecyclerView list(LocationRecordActivity record) {
        return record.findViewById(R.id.record_list_view);
    }

    private static String dayText(long time) {
        // Formats in the default zone, the same way the tests expect the day label and the row
        // times.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** A fix 11 s after the previous one (the updates are asked for every 10 s). */
    private void feed(double lat, double lng) {
        // Idling first moves the looper clock 11 s. Both time stamps are read after that, so the
        // fix carries the advanced time; the second idle runs the callbacks it triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen as after the permission tip, then the map from the location tab. */
    private LocationFragment openMap() {
        // Set on every call, before the main screen is built.
        MySharedPrefrencesUtil.saveBoolean(app, "permission_is_tip", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.location_tab).performClick();
        // The map screen is built from the intent that the tab tap started; its controller is kept
        // in mapScreen.
        mapScreen = Robolectric.buildActivity(LocationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        LocationActivity activity = mapScreen.get();
        return (LocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.location_view);
    }

    private static Intent started(LocationFragment map) {
        return shadowOf(map.getActivity()).getNextStartedActivity();
    }

    private static List<String> titles(LocationFragment map) {
        List<String> titles = new ArrayList<>();
        // Titles follow the map's marker order, which the tests compare as lists.
        for (Marker marker : ((MapView) map.getView().findViewById(R.id.map_view)).getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static RecyclerView friends(LocationFragment map) {
        return map.getView().findViewById(R.id.small_friend_recycler_view);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String token(String mobile) {
        return server.login(mobile).get("token").getAsString();
    }

    private String id(String mobile) {
        // The user id the server gives this number; history intents carry it as "id".
        return server.login(mobile).get("id").getAsString();
    }

    private void member(String mobile) throws Exception {
        // Starts a trial for the user; the tests use it to make the user count as a member.
        Host.call("/track/trial", token(mobile), "");
    }

    /** from asks, to agrees. */
    private void befriend(String from, String to) throws Exception {
        String toToken = token(to);
        Host.call("/friend/apply", token(from), "username=" + to);
        // The first message on the recipient's first page of ten is taken as the application;
        // result 3 answers it.
        long messageId = Host.call("/message/list", toToken, "pageNo=1&pageSize=10").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsLong();
        Host.call("/message/handle", toToken, "messageId=" + messageId + "&result=3");
    }

}
