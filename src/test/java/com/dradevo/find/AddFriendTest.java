/*
 * Robolectric tests of the add-friend screen against a stub server reached through Host. They
 * cover searching for and applying to a typed number, the checks that stop a request, filling the
 * number from a picked contact, and labels driven by server config. Users are logged in through
 * Host before AddFriendActivity is built, so the screen starts with that session in place. Helpers
 * type a number and press add, answer the contact picker, and read views.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevo.find.activity.AddFriendActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.host.ContactsProviderStub;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    private StubServer server;
    private Application app;
    private AddFriendActivity activity;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        MySharedPrefrencesUtil.saveBoolean(app, "permission_is_tip", true);
        // READ_CONTACTS is granted up front so the contact picker path is reached without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        // The config keys changed in labelsAndTipsFollowTheConfig go back to their defaults after
        // every test, since the server object comes from Host and is reused.
        server.setConfig("homeNoticeTv", "");
        server.setConfig("addFriendTitleTv", "");
        server.setConfig("wxInviteOffSwitch", "0");
    }

    @Test
    public void typedNumberIsSearchedThenAppliedAfterConfirmation() throws Exception {
        // The friend logs in first so the account exists; member then logs in the applicant, which
        // leaves the applicant as the current user.
        JsonObject friend = server.login("13800000022");
        member("13800000021");
        activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();

        Dialog confirm = add("13800000022");
        confirm.findViewById(R.id.dialog_ok_btn_view).performClick();
        Host.waitForToast("好友申请信息发送成功");
        assertFalse(confirm.isShowing());
        // The apply request must carry the id of the account that owns the typed number.
        assertEquals(friend.get("id").getAsString(), server.lastParams("/friend/apply").get("friendId"));
        // Reading with the friend's token shows the request as the friend's newest message.
        JsonObject request = Host.call("/message/list", friend.get("token").getAsString(), "pageNo=1")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("13800000021请求添加您为好友", request.get("content").getAsString());
        assertEquals(1, request.get("result").getAsInt());

        // WeChat is not installed here: inviting sends nothing and must not fail.
        activity.findViewById(R.id.wechat_share_item).performClick();
    }

    @Test
    public void checksStopTheRequest() throws Exception {
        activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        // With nobody logged in, the add button only shows a toast.
        add("13800000032");
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());

        // A user who is logged in but is not a member gets VipActivity from the add button instead
        // of a dialog.
        Host.login("13800000031");
        add("13800000032");
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        member("13800000031");
        // A ten-digit number and the user's own number are both refused by toast; comparing the
        // latest dialog before and after proves that no dialog opened.
        for (String[] refused : new String[][]{{"1380000003", "请输入正确的手机号码"},
                {"13800000031", "您不可以添加自己为好友哦"}}) {
            Dialog before = ShadowDialog.getLatestDialog();
            add(refused[0]);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            assertTrue(before == ShadowDialog.getLatestDialog());
        }
        // The confirm step looks the number up first; 13800000039 has no account, so the count of
        // apply requests must not change and the dialog stays open.
        int applied = server.count("/friend/apply");
        Dialog confirm = add("13800000039");
        confirm.findViewById(R.id.dialog_ok_btn_view).performClick();
        Host.waitForToast("用户不存在");
        assertEquals(applied, server.count("/friend/apply"));
        assertTrue(confirm.isShowing());
    }

    @Test
    public void pickedContactFillsTheNumber() {
        Host.registerProviders();
        // Formatting in the stored number is stripped: "138-0000 0042" fills the field as
        // 13800000042.
        Uri mother = ContactsProviderStub.addContact("妈妈", "138-0000 0042");
        Uri landline = ContactsProviderStub.addContact("单位", "010-12345678");
        activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();

        activity.findViewById(R.id.export_contact).performClick();
        // Only the first pick needs a confirm dialog before the picker starts; the second pick
        // goes straight to the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        pick(mother);
        assertEquals("13800000042", input().getText().toString());

        activity.findViewById(R.id.export_contact).performClick();
        pick(landline);
        // A landline is rejected, and the field keeps the previous number.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000042", input().getText().toString());
    }

    @Test
    public void labelsAndTipsFollowTheConfig() {
        activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        assertEquals("注:双方同意并添加好友后，才能共享位置", text(R.id.add_friend_tip));

        // "none" hides the tip, and "1" turns the WeChat invite off.
        server.setConfig("homeNoticeTv", "none");
        server.setConfig("addFriendTitleTv", "亲友手机号");
        server.setConfig("wxInviteOffSwitch", "1");
        // MainActivity fetches the config and caches it under "common_info". The wait ends once
        // the new title is cached, and a fresh AddFriendActivity then reads it.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MySharedPrefrencesUtil.getStringByKey(app, "common_info").contains("亲友手机号");
            }
        }, 5000);
        activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        assertEquals("亲友手机号", text(R.id.phone_input_title));
        assertEquals(View.GONE, activity.findViewById(R.id.add_friend_tip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wechat_share_item).getVisibility());
    }

    /**
     * Returns the latest dialog even when the click opened none, so callers compare it with an
     * earlier one to detect that case.
     */
    private Dialog add(String number) {
        input().setText(number);
        activity.findViewById(R.id.contact_item_add).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void pick(Uri contact) {
        // The intent the activity started for a result is answered with RESULT_OK and the
        // contact's URI as data.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
    }

    private EditText input() {
        return activity.findViewById(R.id.phone_input_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    /** Logs in a user whom the one-day trial made a member. */
    private void member(String mobile) throws Exception {
        Host.call("/track/trial", Host.login(mobile).get("token").getAsString(), "");
        // Logging in again after the trial lets the stored profile carry the membership.
        Host.login(mobile);
    }

}
