/*
 * Shows the signed-in user's messages in a paged, pull-to-refresh RecyclerView and lets the user
 * accept or reject friend requests from it. onCreateView runs initView and then initData, which
 * wires the adapter callbacks and the refresh and load-more listeners. onResume either shows the
 * empty-state view when logged out or triggers a refresh. Both listeners call
 * getMessageFromServer, which reads pageNo and pageSize, fills the shared messageList and notifies
 * the adapter. Accept and reject send a result code for the message, write that code back onto the
 * local item and redraw, with a loading dialog shown while the request runs.
 */
package com.dradevo.find.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dradevo.find.R;
import com.dradevo.find.activity.AddFriendActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.activity.WebviewActivity;
import com.dradevo.find.adapter.MessageItemAdapter;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.Message;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyJsonUtil;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";
    private View fragmentView;
    private LinearLayout noMessageView, refreshLayoutWrap;
    private RecyclerView recyclerView;
    /**
     * Passed by reference to the adapter in initData, so every change here must be followed by a
     * notify call. Once a first page has loaded, it ends with one empty placeholder Message, so
     * real items occupy indices 0 to size-2.
     */
    private List<Message> messageList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private MessageItemAdapter adapter;
    /**
     * A page that returns at least this many items is taken to mean more may follow.
     */
    private int pageSize = 10;
    /**
     * The next page to request, counted from 1. It is reset to 1 on refresh and advanced only
     * after a full page arrives.
     */
    private int pageNo = 1;
    /**
     * Holds the latest accept-confirmation dialog so its button handlers can dismiss it. Each
     * accept tap builds a new one and replaces it.
     */
    private Dialog agreeDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates getLayoutId(). initView must run before initData, because
        // initData uses the views it looks up.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        initData();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users never reach the server call, so the list is hidden and the empty-state
        // view is shown.
        if (!MainActivity.instance.isLogin()) {
            noMessageView.setVisibility(View.VISIBLE);
            refreshLayoutWrap.setVisibility(View.GONE);
        } else {
            // autoRefresh fires the OnRefreshListener set in initData, which restarts paging at
            // page 1.
            refreshLayout.autoRefresh();
        }
    }

    public void initView() {
        // Created once and shared by the accept and reject requests.
        loadingDialog = new LoadingDialog(getContext(), "请求中...");
        noMessageView = fragmentView.findViewById(R.id.no_message_view);
        refreshLayoutWrap = fragmentView.findViewById(R.id.refresh_layout_wrap);
        refreshLayout = fragmentView.findViewById(R.id.refresh_layout);
        recyclerView = fragmentView.findViewById(R.id.message_recycler_view);
    }


    public void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MessageItemAdapter(getContext(), messageList);
        adapter.setMessageItemListener(new MessageItemAdapter.MessageItemListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onAddFriendClick(View view, int position) {
                // 加亲友
                if (MainActivity.instance.isLogin()) {
                    // Only when the user is not a member and the config switch equals "1" is the
                    // add-friend screen replaced by the VIP screen. With a null config or any
                    // other value, it opens directly.
                    CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
                    if (!MainActivity.instance.isMember() && commonInfo != null && "1".equals(commonInfo.getPayPrioritySwitch())) {
                        MyToastUtil.showToast(getContext(), "您还不是会员，开通VIP解锁所有功能");
                        startActivity(new Intent(getContext(), VipActivity.class));
                    } else {
                        startActivity(new Intent(getContext(), AddFriendActivity.class));
                    }
                } else {
                    // Logged-out users are sent through the verification flow instead.
                    MyMobVerify.preVerify(getContext());
                }
            }

            @Override
            public void onFriendRejectClick(View view, int position) {
                // 拒绝添加亲友
                loadingDialog.show();
                // position indexes messageList directly, which works because the adapter is built
                // over the same list.
                Message message = messageList.get(position);
                // Reject sends code 4 for this message id. On success the same code is stored on
                // the local item, so the row redraws without a refetch.
                HttpApi.handleMessage(message.getId(), 4, new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        MyToastUtil.showToast(getContext(), "申请拒绝成功");
                        message.setResult(4);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onHttpError(String error) {

                    }

                    @Override
                    public void onFinish() {
                        // The dialog is dismissed here rather than in onSuccess, because onError
                        // and onHttpError do nothing themselves.
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFriendAgreeClick(View view, int position) {
                // 同意添加亲友
                agreeDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                agreeDialog.setContentView(R.layout.layout_friend_agree_dialog);
                Window window = agreeDialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.gravity = Gravity.CENTER;
                // The window is centred and full width. Taps outside do not close it, so only the
                // close, cancel and OK views dismiss it.
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(wl);
                agreeDialog.setCanceledOnTouchOutside(false);
                TextView dialogContentView = agreeDialog.findViewById(R.id.dialog_content_view);
                // A transparent highlight keeps a tapped span from being painted with a press
                // background.
                dialogContentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                String contentText = dialogContentView.getText().toString();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(contentText);
                // The span covers the first bracketed title, closing bracket included. For
                // example, with the opening bracket at index 5 and the closing one at 10, the
                // range is 5 to 11, end exclusive.
                spannableString.setSpan(new UserProtocolClick(), contentText.indexOf("《"), contentText.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // lastIndexOf targets the final bracketed title. If the text holds only one pair,
                // both spans cover the same range.
                spannableString.setSpan(new PrivacyProtocolClick(), contentText.lastIndexOf("《"), contentText.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod, the TextView would not route taps to the
                // ClickableSpans.
                dialogContentView.setMovementMethod(LinkMovementMethod.getInstance());
                dialogContentView.setText(spannableString);
                agreeDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreeDialog.dismiss();
                    }
                });
                agreeDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreeDialog.dismiss();
                    }
                });
                agreeDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        // The item is looked up only when OK is pressed, using the position
                        // captured from the original tap.
                        Message message = messageList.get(position);
                        // Accept sends code 3 and stores it locally. The confirmation dialog is
                        // closed only on success, so after a failed request it stays open.
                        HttpApi.handleMessage(message.getId(), 3, new HttpRequest.HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                MyToastUtil.showToast(getContext(), "申请已通过");
                                message.setResult(3);
                                agreeDialog.dismiss();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String error) {

                            }

                            @Override
                            public void onHttpError(String error) {

                            }

                            @Override
                            public void onFinish() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
                agreeDialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
        // 下拉刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.d(TAG, "onRefresh: ");
                // Refresh restarts paging and clears any no-more-data flag that an earlier short
                // page set.
                pageNo = 1;
                MessageFragment.this.refreshLayout.setNoMoreData(false);
                getMessageFromServer();
            }
        });
        // 上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.d(TAG, "onLoadMore: ");
                // Load-more reuses the current pageNo, which the previous full page already
                // advanced.
                getMessageFromServer();
            }
        });
    }

    public void getMessageFromServer() {
        // Nothing is requested when logged out, and neither finish call runs.
        if (MainActivity.instance.isLogin()) {
            HttpApi.getMessageList(pageSize, pageNo, new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess: " + result);
                    // finishRefresh is called on every success, even during a load-more. The
                    // footer is ended in onFinish.
                    refreshLayout.finishRefresh(true);
                    if (!TextUtils.isEmpty(result)) {
                        noMessageView.setVisibility(View.GONE);
                        refreshLayoutWrap.setVisibility(View.VISIBLE);
                        List<Message> list = MyJsonUtil.stringToList(result, Message.class);

                        // Page 1 replaces the whole list and appends the placeholder. For example,
                        // 10 items give a list of 11.
                        if (pageNo == 1) {
                            messageList.clear();
                            messageList.addAll(list);
                            // empty trailing item kept at the end of the list
                            Message loadMoreSpaceObj = new Message();
                            messageList.add(loadMoreSpaceObj);
                        } else {
                            // Later pages are inserted before the placeholder so it stays last.
                            // Continuing the example, 4 more items go in at index 10, giving 15.
                            // Index size-1 is valid here, because pageNo only passes 1 after a
                            // first page has added the placeholder.
                            messageList.addAll(messageList.size() - 1, list);
                        }
                        // With pageSize 10, a page of 10 moves pageNo to 2. A page of 4 leaves
                        // pageNo as it is and disables further load-more.
                        if (list.size() >= pageSize) {
                            pageNo++;
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty body ends paging. On page 1 it also means there are no messages
                        // at all, so the empty view replaces the list.
                        refreshLayout.setNoMoreData(true);
                        if (pageNo == 1) {
                            noMessageView.setVisibility(View.VISIBLE);
                            refreshLayoutWrap.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Failures leave pageNo unchanged, so the next pull requests the same page
                    // again.
                    refreshLayout.finishRefresh(false);
                }

                @Override
                public void onHttpError(String error) {
                    refreshLayout.finishRefresh(false);
                }

                @Override
                public void onFinish() {
                    // This ends the load-more footer after every request outcome, matching the
                    // refresh handling above.
                    refreshLayout.finishLoadMore();
                }
            });
        }
    }

    /**
     * Clickable span over the first bracketed title in the accept dialog. It opens WebviewActivity
     * with a fixed page address in the "url" extra.
     */
    private class UserProtocolClick extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("url", "http://www.app-site.example/protocol/userProtocol.html");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Because super is not called, the default ClickableSpan underline and link colour are
            // not applied. Only the app's blue is set.
            ds.setColor(getContext().getResources().getColor(R.color.blue));
        }
    }

    /**
     * The same behaviour as UserProtocolClick, applied to the last bracketed title with a
     * different page address.
     */
    private class PrivacyProtocolClick extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("url", "http://www.app-site.example/protocol/privacyProtocol.html");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(getContext().getResources().getColor(R.color.blue));
        }
    }
}
