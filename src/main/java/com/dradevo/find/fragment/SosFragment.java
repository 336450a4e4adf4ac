/*
 * Manages a user's emergency (SOS) contacts and sends help requests to them. The list is fetched
 * from the server on every resume and shown through SosContactItemAdapter. The user can add a
 * contact by typing a phone number or picking one from the device contacts, delete a contact after
 * confirming, or send a help request to every listed contact. sosContactList is the one list
 * shared with the adapter, so each change is made in place and followed by notifyDataSetChanged.
 * Dialogs are built again on each tap and kept in fields so the network callbacks can dismiss
 * them.
 */
package com.dradevo.find.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.R;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.adapter.SosContactItemAdapter;
import com.dradevo.find.bean.SosContact;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyJsonUtil;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
public class SosFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "SosFragment";
    /**
     * Separate request codes tell the READ_CONTACTS permission request apart from the
     * contact-picker result handled in onActivityResult.
     */
    private static final int CODE_REQUEST_READ_CONTACTS =1111;
    private static final int CODE_REQUEST_GET_CONTACT =2222;
    private View fragmentView;
    private RecyclerView recyclerView;
    private LinearLayout noSosContactView;
    /**
     * This same instance is handed to the adapter at construction, so it must be changed with
     * clear, addAll and remove and never reassigned; otherwise the adapter would keep showing the
     * old list.
     */
    private List<SosContact> sosContactList = new ArrayList<>();
    private SosContactItemAdapter adapter;
    private ImageView addSosContactView;
    private ImageView doSosView;
    private Dialog addSosContactDialog;
    private Dialog deleteSosContactDialog;
    private EditText phoneInput;
    private LoadingDialog loadingDialog;
    private LinearLayout contactItemView;
    private TextView contactItemPhone;
    /**
     * Set on every text change of the phone input and by a successful contact import;
     * requestAddSosContact sends whatever value it holds when the add button is tapped.
     */
    private String mobile;
    private Dialog getPermissionDialog;
    private Dialog doSosConfirmDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is kept here because initView looks up all its
        // children through fragmentView, so initView must run after this assignment.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume keeps the list in step with logins, logouts and server-side
        // changes made while the fragment was hidden.
        getSosContactListFromServer();
    }

    public void initView(){
        // A single loading dialog is shared by every request; each request shows it and dismisses
        // it in onFinish or in its failure handlers.
        loadingDialog = new LoadingDialog(getContext(),"请求中...");
        recyclerView = fragmentView.findViewById(R.id.sos_contact_view);
        noSosContactView = fragmentView.findViewById(R.id.no_sos_contact_view);
        addSosContactView = fragmentView.findViewById(R.id.add_sos_contact_view);
        doSosView =  fragmentView.findViewById(R.id.do_sos_view);
        addSosContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five-contact cap is checked against the locally loaded list. For example,
                // with 5 entries loaded, tapping shows the toast and no dialog opens.
                if(sosContactList.size()>=5){
                    MyToastUtil.showToast(getContext(),"紧急联系人数量最多为5人，请删减后在添加");
                }else {
                    // A fresh dialog is built on every tap, and the field is overwritten, so later
                    // callbacks always dismiss the most recent add dialog.
                    addSosContactDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                    addSosContactDialog.setContentView(R.layout.layout_add_sos_dialog);
                    Window dialogWindow=addSosContactDialog.getWindow();
                    WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                    dialogParams.gravity = Gravity.CENTER;
                    dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialogWindow.setAttributes(dialogParams);
                    addSosContactDialog.setCanceledOnTouchOutside(false);
                    // These three views belong to the add dialog and are reassigned each time it
                    // opens; showContactItem and onActivityResult use whichever dialog is current.
                    phoneInput = addSosContactDialog.findViewById(R.id.phone_input_view);
                    contactItemPhone = addSosContactDialog.findViewById(R.id.contact_item_phone);
                    contactItemView= addSosContactDialog.findViewById(R.id.contact_item_view);
                    phoneInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // mobile is updated before the pattern check, so showContactItem
                            // displays the current text and the add request sends it.
                            mobile = s.toString();
                            // Pattern.matches needs the whole input to match: a 1 followed by
                            // exactly ten digits. For example, "12345678901" shows the contact
                            // row, while "1234567890" (10 digits) or "+12345678901" hides it.
                            if(Pattern.matches("^1\\d{10}",s)){
                                showContactItem();
                            }else {
                                contactItemView.setVisibility(View.GONE);
                            }
                        }
                    });
                    addSosContactDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addSosContactDialog.dismiss();
                        }
                    });
                    addSosContactDialog.findViewById(R.id.export_contact).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first tap stores the flag and shows an explanatory dialog
                            // instead of asking for the permission directly. The flag is saved
                            // before the dialog shows, so even a cancelled explanation is not
                            // repeated. Later taps go straight to requirePermission.
                            boolean isTip = MySharedPrefrencesUtil.getBooleanByKey(getContext(),"contacts_permission_is_tip");
                            if(!isTip){
                                MySharedPrefrencesUtil.saveBoolean(getContext(),"contacts_permission_is_tip",true);
                                getPermissionTip();
                            }else {
                                requirePermission();
                            }
                        }
                    });
                    addSosContactDialog.findViewById(R.id.contact_item_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks run in order: login first, then membership (skipped when
                            // isFake is true), and only then the add request.
                            if(!MainActivity.instance.isLogin()){
                                // When not logged in, MyMobVerify.preVerify is called and a toast
                                // is shown; no add request is sent.
                                MyMobVerify.preVerify(getContext());
                                MyToastUtil.showToast(getContext(),"您还未登录，请先登录");
                            }else if(!MainActivity.instance.isMember()&&!MainActivity.instance.isFake()){
                                // A logged-in non-member is sent to VipActivity, and the add
                                // dialog stays open behind it.
                                startActivity(new Intent(getContext(), VipActivity.class));
                                MyToastUtil.showToast(getContext(),"您还不是会员，购买VIP解锁所有功能");
                            }else {
                                requestAddSosContact();
                            }
                        }
                    });
                    addSosContactDialog.show();
                }
            }
        });
        doSosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no contacts there is nobody to notify, so the confirmation dialog is not
                // built.
                if(sosContactList.size()==0){
                    MyToastUtil.showToast(getContext(),"您还没有紧急联系人，请先添加");
                }else {
                    doSosConfirmDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                    // The delete dialog layout is reused here, with its title and content text
                    // replaced for the help-request confirmation.
                    doSosConfirmDialog.setContentView(R.layout.layout_delete_sos_dialog);
                    Window dialogWindow = doSosConfirmDialog.getWindow();
                    WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                    dialogParams.gravity = Gravity.CENTER;
                    dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialogWindow.setAttributes(dialogParams);
                    doSosConfirmDialog.setCanceledOnTouchOutside(false);
                    TextView dialogTitleView = doSosConfirmDialog.findViewById(R.id.dialog_title_view);
                    dialogTitleView.setText("发送求助提示");
                    TextView dialogContentView = doSosConfirmDialog.findViewById(R.id.dialog_content_view);
                    dialogContentView.setText("确认对所有紧急联系人发送求助？");
                    doSosConfirmDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doSosConfirmDialog.dismiss();
                        }
                    });
                    doSosConfirmDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doSosConfirmDialog.dismiss();
                        }
                    });
                    doSosConfirmDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list is checked again at confirm time because it can change
                            // while the dialog is open, for example through a refetch on resume.
                            if(sosContactList.size()==0){
                                MyToastUtil.showToast(getContext(),"您还没有紧急联系人，请先添加");
                            }else {
                                // Builds a comma-separated list of contact ids. For example, ids
                                // 7, 12 and 30 give "7,12,30,", and setLength then drops the
                                // trailing comma to give "7,12,30".
                                StringBuffer sb = new StringBuffer();
                                for (final SosContact contact : sosContactList) {
                                    sb.append(contact.getContactId()+",");
                                }
                                Log.d(TAG, "onClick: "+sb.toString());
                                // Safe to shorten because the list is non-empty here, so at least
                                // one id and a comma were appended.
                                sb.setLength(sb.length()-1);
                                Log.d(TAG, "onClick: "+sb.toString());
                                loadingDialog.show();
                                // On success, the confirmation dialog closes. On either failure
                                // path, only onFinish runs, so the loading dialog closes and the
                                // confirmation dialog stays open for another try.
                                HttpApi.doSos(sb.toString(), new HttpRequest.HttpCallback() {
                                    @Override
                                    public void onError(String message) {

                                    }

                                    @Override
                                    public void onSuccess(String message) {
                                        doSosConfirmDialog.dismiss();
                                        MyToastUtil.showToast(getContext(),"发送求助成功");
                                    }

                                    @Override
                                    public void onHttpError(String message) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    doSosConfirmDialog.show();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds sosContactList itself, which is why later updates mutate that list and
        // then call notifyDataSetChanged.
        adapter = new SosContactItemAdapter(getContext(),sosContactList);
        adapter.setSosContactItemListener(new SosContactItemAdapter.SosContactItemListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
            @Override
            public void onCancelClick(View v, final int position) {
                deleteSosContactDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                deleteSosContactDialog.setContentView(R.layout.layout_delete_sos_dialog);
                Window dialogWindow=deleteSosContactDialog.getWindow();
                WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                dialogParams.gravity = Gravity.CENTER;
                dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(dialogParams);
                deleteSosContactDialog.setCanceledOnTouchOutside(false);
                deleteSosContactDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSosContactDialog.dismiss();
                    }
                });
                deleteSosContactDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSosContactDialog.dismiss();
                    }
                });
                // Confirming does not close the dialog here; deleteSosContact dismisses it only
                // after the server reports success.
                deleteSosContactDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSosContact(position);
                    }
                });
                deleteSosContactDialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * Shows the explanation before the system permission prompt. OK dismisses it and continues to
     * requirePermission; cancel only dismisses it, and the add dialog stays open for manual input.
     */
    public void getPermissionTip(){
        getPermissionDialog = new Dialog(getContext(), R.style.my_normal_dialog);
        getPermissionDialog.setContentView(R.layout.layout_get_contact_permission_tip_dialog);
        Window dialogWindow=getPermissionDialog.getWindow();
        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
        dialogParams.gravity = Gravity.CENTER;
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(dialogParams);
        getPermissionDialog.setCanceledOnTouchOutside(false);
        getPermissionDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionDialog.dismiss();
            }
        });
        getPermissionDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionDialog.dismiss();
                requirePermission();
            }
        });
        getPermissionDialog.show();
    }
    /**
     * Deletes on the server by contact id and mobile. On success it removes the entry locally by
     * index instead of refetching. The position must still match the list at that moment, because
     * remove(position) relies on the index.
     */
    public void deleteSosContact(final int position){
        if(!MainActivity.instance.isLogin()){
            MyToastUtil.showToast(getContext(),"您还未登录，请先登录");
        }else {
            loadingDialog.show();
            // The contact is read before the request, so the id and mobile sent belong to the row
            // that was tapped.
            SosContact contact = sosContactList.get(position);
            HttpApi.deleteSosContact(contact.getContactId(), contact.getContactMobile(), new HttpRequest.HttpCallback() {
                @Override
                public void onError(String message) {

                }

                @Override
                public void onSuccess(String message) {
                    deleteSosContactDialog.dismiss();
                    sosContactList.remove(position);
                    adapter.notifyDataSetChanged();
                    MyToastUtil.showToast(getContext(), "删除成功");
                    // When the last contact is removed, the empty placeholder replaces the
                    // recycler. For example, deleting the only entry leaves size 0 and switches
                    // the views.
                    if(sosContactList.size()==0){
                        recyclerView.setVisibility(View.GONE);
                        noSosContactView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onHttpError(String message) {

                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        }
    }
    /**
     * Loads the contact list for the logged-in user. When logged out, it clears the local list and
     * shows the placeholder; the recycler is hidden rather than refreshed, and no request is made.
     */
    public void getSosContactListFromServer(){
        if(!MainActivity.instance.isLogin()){
            sosContactList.clear();
            recyclerView.setVisibility(View.GONE);
            noSosContactView.setVisibility(View.VISIBLE);
        }else {
            HttpApi.getSosContactList(new HttpRequest.HttpCallback() {
                @Override
                public void onError(String message) {

                }

                @Override
                public void onSuccess(String message) {
                    // An empty response body counts as no contacts. A non-empty body is parsed by
                    // MyJsonUtil as a list of SosContact.
                    if(!TextUtils.isEmpty(message)){
                        recyclerView.setVisibility(View.VISIBLE);
                        noSosContactView.setVisibility(View.GONE);
                        List<SosContact> list =  MyJsonUtil.stringToList(message,SosContact.class);
                        // clear then addAll keeps the same list instance that the adapter reads
                        // from.
                        sosContactList.clear();
                        sosContactList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        recyclerView.setVisibility(View.GONE);
                        noSosContactView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onHttpError(String message) {

                }

                @Override
                public void onFinish() {

                }
            });
        }

    }
    /**
     * Adds the number held in mobile with id 0. On success it shows a toast, refetches the whole
     * list so server-assigned ids appear, and closes the add dialog. Failures only close the
     * loading dialog, through onFinish.
     */
    public void requestAddSosContact(){
      loadingDialog.show();
      HttpApi.addSosContact(0, mobile, new HttpRequest.HttpCallback() {
          @Override
          public void onError(String message) {

          }

          @Override
          public void onSuccess(String message) {
              MyToastUtil.showToast(getContext(),"紧急联系人添加成功");
              getSosContactListFromServer();
              addSosContactDialog.dismiss();
          }

          @Override
          public void onHttpError(String message) {

          }

          @Override
          public void onFinish() {
              loadingDialog.dismiss();
          }
      });
    }
    /**
     * Two-step add: first searchSosContact looks up the number, then addSosContact is sent with
     * the id taken from the reply's "id" field. The loading dialog stays up across both requests,
     * and the inner onFinish closes it.
     */
    public void requestAddSosContact2(){
        loadingDialog.show();
        HttpApi.searchSosContact(mobile, new HttpRequest.HttpCallback() {
            @Override
            public void onError(String message) {
                // A failed search closes both the loading dialog and the add dialog, because the
                // outer onFinish does nothing and the add step never starts.
                loadingDialog.dismiss();
                addSosContactDialog.dismiss();
            }

            @Override
            public void onSuccess(String message) {
                // id stays 0 when the search reply is empty, is not valid JSON, or lacks "id". In
                // that case the add request carries the same 0 that requestAddSosContact sends.
                long id = 0;
                try {
                    if(!TextUtils.isEmpty(message)){
                        JSONObject reply = new JSONObject(message);
                        id = reply.getLong("id");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpApi.addSosContact(id, mobile, new HttpRequest.HttpCallback() {
                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onSuccess(String message) {
                        MyToastUtil.showToast(getContext(),"紧急联系人添加消息已发送");
                        getSosContactListFromServer();
                        addSosContactDialog.dismiss();
                    }

                    @Override
                    public void onHttpError(String message) {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onHttpError(String message) {
                loadingDialog.dismiss();
                addSosContactDialog.dismiss();
            }

            @Override
            public void onFinish() {

            }
        });
    }
    /**
     * Shows the number from mobile in the add dialog's contact row, which holds the add button. It
     * relies on contactItemPhone and contactItemView from the currently open add dialog.
     */
    public void showContactItem(){
        contactItemPhone.setText(mobile);
        contactItemView.setVisibility(View.VISIBLE);
    }
    /**
     * EasyPermissions calls this method again once CODE_REQUEST_READ_CONTACTS is granted, so
     * granting the permission opens the picker without another tap.
     */
    @AfterPermissionGranted(CODE_REQUEST_READ_CONTACTS)
    public void requirePermission(){
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        // If the permission is already held, the picker opens at once. Otherwise the system
        // request runs with the given rationale, and the result comes back through
        // onRequestPermissionsResult.
        if(EasyPermissions.hasPermissions(getContext(), permissions)){
            openContacts();
        }else{
            EasyPermissions.requestPermissions(this, "通讯录导入功能会获取联系人信息，用于选择通讯录好友的快捷操作。是否开启权限？", CODE_REQUEST_READ_CONTACTS, permissions);
        }
    }
    /**
     * Starts the system picker for a single phone-number entry, using the Phone content type. The
     * chosen row's URI comes back in onActivityResult under CODE_REQUEST_GET_CONTACT.
     */
    public void openContacts(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, CODE_REQUEST_GET_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_GET_CONTACT && data != null) {
            Uri uri = data.getData();
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor=null;
            if (uri != null) {
                // Only the display name and number columns are requested from the picked phone
                // URI.
                cursor = resolver.query(uri, new String[] {
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                        null, null, null);
            }
            // A missing URI or a failed query both end here with a toast asking for manual entry.
            if (cursor == null) {
                MyToastUtil.showToast(getContext(),"导入失败，请手动输入手机号");
                return;
            }
            String contactName = null;
            String contactPhone = null;
            // Each row overwrites the previous values, so if the cursor holds several rows, the
            // last row's number is used.
            while (cursor.moveToNext()) {
                //获取姓名
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                //获取号码
                contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cursor.close();
            if (contactPhone != null) {//"ABCDE ABCDE" phone_nubmber column  有的会带空格。或者-，在这里把他们替换成空
                // For example, "123-4567-8901" becomes "123 4567 8901" and then "12345678901".
                // Prefixes such as "+" are kept, so those numbers later fail the pattern.
                contactPhone = contactPhone.replaceAll("-", " ").replaceAll(" ", "");
            }
            if (contactPhone == null) {
                MyToastUtil.showToast(getContext(),"导入失败，请手动输入手机号");
                return;
            }
            // Uses the same eleven-digit rule as the input watcher. setText fires that watcher,
            // which also sets mobile and shows the contact row, so these steps repeat its work.
            if(Pattern.matches("^1\\d{10}",contactPhone)){
                mobile = contactPhone;
                phoneInput.setText(mobile);
                showContactItem();
            }else {
                // A picked number that fails the rule leaves the input and mobile unchanged.
                MyToastUtil.showToast(getContext(),"手机号码格式不正确");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The picker is opened by the @AfterPermissionGranted method, so this callback only logs.
        if(requestCode==CODE_REQUEST_READ_CONTACTS){
            Log.d(TAG, "onPermissionsGranted: fuck");
        }
    }

    /**
     * On denial nothing happens; the add dialog stays open, and the number can still be typed by
     * hand.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
