/*
 * Robolectric tests that drive the login screen through its views against the StubServer obtained
 * from Host. They check stored session data, toasts, started intents and location listeners. setUp
 * grants both location permissions and shadows the LocationManager before it builds a fresh
 * LoginActivity. That order matters because login and session expiry are judged partly by whether
 * any location update listener is registered. Server replies arrive asynchronously, so tests wait
 * on Host.waitForToast or Host.waitUntil instead of reading results right after a click.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevo.find.activity.ContactActivity;
import com.dradevo.find.activity.LoginActivity;
import com.dradevo.find.activity.WebviewActivity;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    private Application app;
    /**
     * Shadow of the system LocationManager; an empty listener list means no location updates are
     * registered, which is how started and stopped location is asserted.
     */
    private ShadowLocationManager locations;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so everything the login flow does runs with both
        // permissions already present.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // setup() drives the activity through create, start and resume, so its views exist and
        // click listeners are attached when a test begins.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * A logged-out state is asserted as an empty string from this lookup, not as null.
     */
    private String token() {
        return MySharedPrefrencesUtil.getStringByKey(app, "login_token");
    }

    /**
     * Casts without checking, so an id that is not an EditText throws ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }


    @Test
    public void smsCodeCountdownAndLoginStoreSessionAndStartLocation() throws Exception {
        final String mobile = "13700000001";
        // getNextStartedActivity consumes the queued intent, so each pass of the loop sees only
        // the page opened by its own click.
        for (int link : new int[]{R.id.go_protocol_view, R.id.go_privacy_view}) {
            click(link);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").startsWith("http://www.vendor.example/protocol/"));
        }

        type(R.id.phone_input, mobile);
        click(R.id.get_sms_code_view);
        Host.waitForToast("验证码发送成功");
        TextView codeView = activity.findViewById(R.id.get_sms_code_view);
        // The main looper is paused under Robolectric, so only this explicit clock advance lets
        // the countdown tick; after one second a label such as 59s matches 5\ds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(codeView.getText().toString().matches("5\\ds"));
        assertFalse(codeView.isClickable());
        // A further 60 seconds (61 in all) runs past the countdown, so the label resets and the
        // view becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeView.getText().toString());
        assertTrue(codeView.isClickable());

        // The stub server hands back the code it issued for this number, so the login request
        // carries a valid code.
        type(R.id.sms_code_input, server.lastSmsCode(mobile));
        ((CheckBox) activity.findViewById(R.id.check_box_view)).setChecked(true);
        click(R.id.phone_login_view);
        Host.waitForToast("登录成功");
        JSONObject user = new JSONObject(MySharedPrefrencesUtil.getStringByKey(app, "user_info"));
        assertEquals(mobile, user.getString("username"));
        // The stored token must equal the token inside the stored user JSON, so both writes came
        // from the same reply.
        assertEquals(user.getString("token"), token());
        assertTrue(activity.isFinishing());
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusedLoginsStoreNothing() {
        final int codes = server.count("/security/smsCode");
        // Ten digits fail local validation; the toast is read right after each click with no wait,
        // and the two buttons use slightly different messages.
        type(R.id.phone_input, "1370000000");
        click(R.id.get_sms_code_view);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(R.id.phone_login_view);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(R.id.phone_input, "13700000002");
        type(R.id.sms_code_input, "000000");
        click(R.id.phone_login_view);
        assertEquals("请阅读协议并同意", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to arrive before the count is compared, proving neither
        // refusal reached the SMS endpoint.
        Host.settle(300);
        assertEquals(codes, server.count("/security/smsCode"));

        ((CheckBox) activity.findViewById(R.id.check_box_view)).setChecked(true);
        // With the box ticked the invented code now reaches the server, which refuses it; nothing
        // is stored and the screen stays open.
        click(R.id.phone_login_view);
        Host.waitForToast("验证码错误或已过期");
        assertEquals("", token());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void visitorLoginUsesAndroidId() {
        // The shadow settings now return this id, which the visitor login must send as username
        // with loginType 2.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ((CheckBox) activity.findViewById(R.id.check_box_view)).setChecked(true);
        // Called directly rather than through a view, so only the request and the stored token are
        // checked.
        activity.visitorLogin();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !token().isEmpty();
            }
        }, 5000);
        assertEquals("2", server.lastParams("/security/login").get("loginType"));
        assertEquals("a1b2c3d4e5f60718", server.lastParams("/security/login").get("username"));
    }

    @Test
    public void expiredSessionIsClearedAndLoginStarts() {
        // Gives the app a valid session so the listener check below starts from a logged-in,
        // locating state.
        Host.login("13700000003");
        MainApplication.getInstance().startLocation();
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        // Overwrites only the token, leaving user_info in place, so the clearing of both is proven
        // below.
        MySharedPrefrencesUtil.saveString(app, "login_token", "expired");
        // Empties the queue so the intent checked at the end is the one started by the expiry
        // handling.
        shadowOf(app).clearNextStartedActivities();

        // Opening this screen makes a request with the expired token; the assertions that follow
        // expect the session, user_info and location listeners all cleared and a LoginActivity
        // start.
        Robolectric.buildActivity(ContactActivity.class).setup();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token().isEmpty();
            }
        }, 5000);
        assertEquals("", MySharedPrefrencesUtil.getStringByKey(app, "user_info"));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
