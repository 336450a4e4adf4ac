/*
 * Robolectric tests of the SOS tab. They cover adding emergency contacts by typing or through the
 * contacts picker, sending a help request, deleting a contact, and the rules that gate adding.
 * setUp presets both permission tip flags, grants READ_CONTACTS and registers provider stubs so a
 * picked contact URI resolves. tearDown resets funcMode on the shared stub server because one test
 * changes it. openSos rebuilds MainActivity and rebinds list each time it runs, and the add dialog
 * is always found as the latest shown dialog.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.host.ContactsProviderStub;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a phone-sized screen: Robolectric's default one leaves the list room for one row only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SosTest {

    private StubServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = Host.server();
        Application app = RuntimeEnvironment.getApplication();
        MySharedPrefrencesUtil.saveBoolean(app, "permission_is_tip", true);
        MySharedPrefrencesUtil.saveBoolean(app, "contacts_permission_is_tip", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Host.registerProviders();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test starts with the normal mode of 0.
        server.setConfig("funcMode", 0);
    }

    @Test
    public void contactsAreAddedTypedOrPickedThenHelpIsSentAndOneDeleted() throws Exception {
        // The contact logs in on the stub server only, to read its received messages later; the
        // app keeps the member's session.
        String contactToken = server.login("13800000072").get("token").getAsString();
        String token = member("13800000071");
        openSos();

        // typed fills the number and confirmAdd waits for one row and the success toast.
        confirmAdd(typed("13800000072"), 1);
        Dialog add = openAdd();
        add.findViewById(R.id.export_contact).performClick();
        // The picker launch is answered with RESULT_OK and a URI from the contacts stub, as if a
        // contact had been chosen.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContactsProviderStub.addContact("爸爸", "138 0000-0079")));
        // The picked number 138 0000-0079 is shown with its spaces and dash removed.
        assertEquals("13800000079", ((TextView) add.findViewById(R.id.contact_item_phone)).getText().toString());
        confirmAdd(add, 2);
        // Rows keep the order in which contacts were added.
        assertEquals("13800000072", name(0));
        assertEquals("13800000079", name(1));

        // Sending help needs the confirmation dialog, then waits for the success toast.
        activity.findViewById(R.id.do_sos_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "发送求助成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonArray messages = Host.call("/message/list", contactToken, "pageNo=1").getAsJsonArray("data");
        assertEquals(1, messages.size());
        // The contact receives exactly one message, of type 4.
        assertEquals(4, messages.get(0).getAsJsonObject().get("type").getAsInt());

        // Deletes the first row after confirmation; the list and the server then both hold only
        // the picked contact.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sos_contact_item_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        waitForRows(1);
        assertEquals("13800000079", name(0));
        JsonArray left = Host.call("/emergencyContact/list", token, "").getAsJsonArray("data");
        assertEquals(1, left.size());
        assertEquals("13800000079", left.get(0).getAsJsonObject().get("contactMobile").getAsString());
    }

    @Test
    public void addingNeedsLoginAndMemberOrFakeModeAndStopsAtFive() throws Exception {
        // Logged out with no contacts, the SOS button only toasts.
        openSos();
        activity.findViewById(R.id.do_sos_view).performClick();
        assertEquals("您还没有紧急联系人，请先添加", ShadowToast.getTextOfLatestToast());
        typed("13800000082").findViewById(R.id.contact_item_add).performClick();
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());

        Host.login("13800000081");
        // Logged in without membership, adding opens VipActivity instead of adding.
        typed("13800000082").findViewById(R.id.contact_item_add).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With funcMode 1 the freshly opened activity reports isFake once its config has arrived,
        // and adding then works without membership.
        server.setConfig("funcMode", 1);
        openSos();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFake();
            }
        });
        confirmAdd(typed("13800000082"), 1);

        // The fake-mode add left one contact; four more added through the API make five.
        String token = member("13800000081");
        for (int i = 83; i <= 86; i++) {
            Host.call("/emergencyContact/apply", token, "username=138000000" + i);
        }
        openSos();
        waitForRows(5);
        // At five contacts a further tap only toasts, so the latest dialog must still be the same
        // object.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.add_sos_contact_view).performClick();
        assertEquals("紧急联系人数量最多为5人，请删减后在添加", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    private void openSos() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.sos_tab).performClick();
        list = activity.findViewById(R.id.sos_contact_view);
        // Gives the tab's first list load time to arrive before the test acts.
        Host.settle(300);
    }

    private Dialog openAdd() {
        activity.findViewById(R.id.add_sos_contact_view).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog typed(String number) {
        Dialog add = openAdd();
        ((EditText) add.findViewById(R.id.phone_input_view)).setText(number);
        // Asserted here so every caller checks that typing a number shows the contact row.
        assertEquals(View.VISIBLE, add.findViewById(R.id.contact_item_view).getVisibility());
        return add;
    }

    /** Presses the add button of the dialog and waits for the reloaded list. */
    private void confirmAdd(Dialog add, int rows) {
        add.findViewById(R.id.contact_item_add).performClick();
        waitForRows(rows);
        assertEquals("紧急联系人添加成功", ShadowToast.getTextOfLatestToast());
    }

    private void waitForRows(final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The child count only matches when every row is laid out, which depends on the
                // tall screen set on the class.
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    private String name(int position) {
        // Returns null for a row that is not laid out, which would fail here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.sos_contact_item_name)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) {
        Host.waitUntil(condition, 5000);
    }

    /** Logs in a user whom the one-day trial made a member; answers the token. */
    private String member(String mobile) throws Exception {
        Host.call("/track/trial", Host.login(mobile).get("token").getAsString(), "");
        // Logs in again after the trial so the session the app holds is taken after membership;
        // that second token is returned.
        return Host.login(mobile).get("token").getAsString();
    }

}
