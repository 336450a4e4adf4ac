/*
 * Shows a message feed in a RecyclerView, with a message card at every position except the last,
 * which becomes an add-friend footer. Each card shows a formatted creation time, the content, and
 * a category icon and label chosen from the message type. Friend messages also show either agree
 * and reject buttons or a one-line status, depending on the result code. The footer label comes
 * from the common info held by MainActivity.instance. All taps go to a MessageItemListener with
 * the bound position, and the host performs the actual agree, reject or add-friend action.
 */
package com.dradevo.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.R;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.Message;
import com.dradevo.find.utils.MyDateFormatUtil;

import java.util.List;

public class MessageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MessageItemAdapter";

    /**
     * View type codes for message cards and the footer; they only need to differ from each other.
     */
    private static final int NORMAL_TYPE = 11;
    private static final int BOTTOM_TYPE = 22;

    private List<Message> messageList;
    private Context mContext;
    private MessageItemListener messageItemListener;
    /**
     * The agree and reject callbacks are wired only for pending friend requests, and
     * onAddFriendClick only on the footer. Each receives the position the row was bound at.
     */
    public interface MessageItemListener {
        void onItemClick(View view, int position);
        void onFriendRejectClick(View view, int position);
        void onFriendAgreeClick(View view, int position);
        void onAddFriendClick(View view, int position);
    }

    public MessageItemAdapter(Context mContext, List<Message> messageList) {
        this.messageList = messageList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;

        // Layouts and holders are paired by type so that the casts in onBindViewHolder match the
        // holder created here.
        if (viewType == NORMAL_TYPE) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_card, parent, false);
            itemViewHolder = new MessageItemViewHolder(view);
        } else if (viewType == BOTTOM_TYPE) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_friend2, parent, false);
            itemViewHolder = new BottomViewHolder(view);
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int listSize = messageList.size();
        // The last position is the footer, matching getItemViewType, so the message stored there
        // is never displayed. Two stored messages yield one card and the footer.
        if (listSize > 0 && position == listSize - 1) {
            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;

            // The footer label falls back to a fixed default when there is no common info, when
            // its button text is empty, or when that text is the literal "none"; otherwise the
            // configured text is used.
            CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
            if (commonInfo == null
                    || TextUtils.isEmpty(commonInfo.getHomeButtonTv())
                    || "none".equals(commonInfo.getHomeButtonTv())) {
                bottomViewHolder.addBtnText.setText("添加我关心的人");
            } else {
                bottomViewHolder.addBtnText.setText(commonInfo.getHomeButtonTv());
            }

            bottomViewHolder.addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageItemListener.onAddFriendClick(v, position);
                }
            });
        } else {
            Message message = messageList.get(position);

            MessageItemViewHolder messageItemViewHolder = (MessageItemViewHolder) holder;

            //时间
            messageItemViewHolder.messageTime.setText(MyDateFormatUtil.getFormattedDateTime(message.getCreated()));

            //内容
            messageItemViewHolder.messageContent.setText(message.getContent());

            //根据类型来
            int type = message.getType();
            int result = message.getResult();

            // Types 2 and 3 are both treated as friend messages, type 1 as a system message and
            // type 4 as an emergency help message. The result code is read only for friend
            // messages.
            if (type == 2 || type == 3) {
                //好友消息
                messageItemViewHolder.messageTypeIcon.setImageResource(R.drawable.message_friend_icon);
                messageItemViewHolder.messageTypeText.setText("好友消息");

                // Result 1 is a pending request: the handle area shows the agree and reject
                // buttons and hides the one-line status.
                if (result == 1) {
                    //待同意
                    messageItemViewHolder.messageHandleView.setVisibility(View.VISIBLE);
                    messageItemViewHolder.friendOperateView.setVisibility(View.VISIBLE);
                    messageItemViewHolder.singleLineView.setVisibility(View.GONE);

                    messageItemViewHolder.friendRejectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageItemListener.onFriendRejectClick(v, position);
                        }
                    });

                    messageItemViewHolder.friendAgreeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageItemListener.onFriendAgreeClick(v, position);
                        }
                    });
                } else if (result == 3) {
                    //已同意
                    messageItemViewHolder.friendOperateView.setVisibility(View.GONE);
                    // Results 3 and 4 replace the buttons with a fixed status line, agreed for 3
                    // and rejected for 4, inside the still-visible handle area.
                    messageItemViewHolder.messageHandleView.setVisibility(View.VISIBLE);
                    messageItemViewHolder.singleLineView.setVisibility(View.VISIBLE);
                    messageItemViewHolder.singleLineView.setText("已同意");
                } else if (result == 4) {
                    //已拒绝
                    messageItemViewHolder.friendOperateView.setVisibility(View.GONE);
                    messageItemViewHolder.messageHandleView.setVisibility(View.VISIBLE);
                    messageItemViewHolder.singleLineView.setVisibility(View.VISIBLE);
                    messageItemViewHolder.singleLineView.setText("已拒绝");
                } else {
                    // Any other result on a friend message hides the whole handle area, so no
                    // action or status is shown.
                    messageItemViewHolder.messageHandleView.setVisibility(View.GONE);
                    messageItemViewHolder.friendOperateView.setVisibility(View.GONE);
                }
            } else if (type == 1) {
                //系统消息
                messageItemViewHolder.messageHandleView.setVisibility(View.GONE);
                // System messages carry no actions, so the handle area has been hidden and only
                // the icon and label are set.
                messageItemViewHolder.messageTypeIcon.setImageResource(R.drawable.message_system_icon);
                messageItemViewHolder.messageTypeText.setText("系统消息");
            } else if (type == 4) {
                //紧急求助消息
                messageItemViewHolder.messageHandleView.setVisibility(View.GONE);
                // Emergency help messages also hide the handle area and differ from system
                // messages only in icon and label.
                messageItemViewHolder.messageTypeIcon.setImageResource(R.drawable.message_sos_icon);
                messageItemViewHolder.messageTypeText.setText("紧急求助消息");
            }
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. For an empty list, getItemCount is zero, so this
        // method is not asked for any position.
        if (position != messageList.size() - 1) {
            return NORMAL_TYPE;
        } else {
            return BOTTOM_TYPE;
        }
    }

    public void setMessageItemListener(MessageItemListener messageItemListener) {
        this.messageItemListener = messageItemListener;
    }

    /**
     * Holds the card's views: the category icon and label, time, content, and the handle area with
     * its agree and reject buttons and one-line status.
     */
    class MessageItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout containerView;
        private LinearLayout messageHandleView;
        private LinearLayout friendOperateView;
        private ImageView messageTypeIcon;
        private TextView messageTypeText;
        private TextView messageTime;
        private TextView messageContent;
        private TextView singleLineView;
        private TextView friendRejectView;
        private TextView friendAgreeView;

        public MessageItemViewHolder(@NonNull View itemView) {
            super(itemView);

            containerView = (LinearLayout) itemView;
            messageHandleView = itemView.findViewById(R.id.message_handle_view);
            friendOperateView = itemView.findViewById(R.id.friend_operate_view);
            messageTypeIcon = itemView.findViewById(R.id.message_type_icon_view);
            messageTypeText = itemView.findViewById(R.id.message_type_text_view);
            messageTime = itemView.findViewById(R.id.message_time_view);
            messageContent = itemView.findViewById(R.id.message_content_view);
            singleLineView = itemView.findViewById(R.id.single_line_view);
            friendRejectView = itemView.findViewById(R.id.friend_reject_view);
            friendAgreeView = itemView.findViewById(R.id.friend_agree_view);
        }
    }

    /**
     * Footer holder; binding uses only the add button and its label.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout addFriendBtn;
        private TextView addBtnText;
        private LinearLayout containerView;

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);

            containerView = (LinearLayout) itemView;
            addFriendBtn = itemView.findViewById(R.id.go_add_friend_view);
            addBtnText = itemView.findViewById(R.id.add_btn_text);
        }
    }

}
