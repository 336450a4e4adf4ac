/*
 * Renders Friend entries as cards in a RecyclerView using three row layouts: a regular friend
 * card, a trial card, and an add-friend footer at the last position. getItemViewType picks the
 * layout and holder class, and onBindViewHolder casts the holder back to the class it expects, so
 * the two methods must agree on which kind each position is. Both address display and footer text
 * depend on shared state in MainActivity.instance. Member status chooses between the real address
 * and a blurred placeholder, and the common info supplies the footer button text. Taps are
 * forwarded to a FriendItemListener with the bound position.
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
import com.dradevo.find.bean.Friend;
import com.dradevo.find.utils.MyDateFormatUtil;

import java.util.List;

public class FriendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FriendItemAdapter";

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; only their
     * distinctness matters.
     */
    private static final int NORMAL_TYPE = 11;
    private static final int BOTTOM_TYPE = 33;
    private static final int TRIAL_TYPE = 22;

    private List<Friend> friendList;
    private Context mContext;
    private FriendItemListener friendItemListener;
    /**
     * Each callback receives the tapped view and the position the row was bound at.
     * onAddFriendClick comes only from the footer, and onManagerClick only from regular cards.
     */
    public interface FriendItemListener {
        void onItemClick(View view, int position);
        void onManagerClick(View view, int position);
        void onAddFriendClick(View view, int position);
    }

    public FriendItemAdapter(Context mContext, List<Friend> friendList) {
        this.friendList = friendList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type gets its own layout and holder. The regular and footer layouts have a
        // LinearLayout root and the trial layout a RelativeLayout root, matching the casts made in
        // the holders.
        RecyclerView.ViewHolder itemViewHolder = null;

        if (viewType == NORMAL_TYPE) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_friend_card, parent, false);
            itemViewHolder = new FriendItemViewHolder(view);
        } else if (viewType == BOTTOM_TYPE) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_friend, parent, false);
            itemViewHolder = new BottomViewHolder(view);
        } else if (viewType == TRIAL_TYPE) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_friend_card_trial, parent, false);
            itemViewHolder = new FriendTrialItemViewHolder(view);
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The last slot always binds as the footer, so the entry stored there is never shown as a
        // friend. A list of three entries shows two cards and the footer.
        int listSize = friendList.size();
        if (listSize > 0 && position == listSize - 1) {
            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;

            // The footer label falls back to a fixed default when there is no common info, when
            // its button text is empty, or when that text is the literal "none". Otherwise the
            // configured text is shown.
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
                    friendItemListener.onAddFriendClick(v, position);
                }
            });
        } else {
            Friend friend = friendList.get(position);

            // Trial friends get the simpler trial card, which shows the remark and the raw
            // last-time string, with no address, blur or manage button.
            if (friend.isTrial()) {
                //试用好友
                FriendTrialItemViewHolder trialHolder = (FriendTrialItemViewHolder)holder;
                trialHolder.friendNameView.setText(friend.getRemark());
                trialHolder.lastTimeView.setText(friend.getLastTime());

                trialHolder.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendItemListener.onItemClick(v, position);
                    }
                });
            } else {
                FriendItemViewHolder friendViewHolder = (FriendItemViewHolder) holder;
                // The remark is shown when set; an empty or null remark falls back to the
                // username.
                friendViewHolder.friendNameView.setText(TextUtils.isEmpty(friend.getRemark()) ? friend.getUsername() : friend.getRemark());
                // An empty or missing address shows a fixed placeholder message instead.
                friendViewHolder.addressView.setText(TextUtils.isEmpty(friend.getLastAddress()) ? "暂无位置信息" : friend.getLastAddress());
                friendViewHolder.lastTimeView.setText(MyDateFormatUtil.getFormattedDateTime2(friend.getLastTime()));

                //处理非VIP用户，地址信息
                if (!MainActivity.instance.isMember()) {
                    friendViewHolder.addressView.setVisibility(View.GONE);
                    friendViewHolder.addressBlurView.setVisibility(View.VISIBLE);
                } else {
                    friendViewHolder.addressView.setVisibility(View.VISIBLE);
                    friendViewHolder.addressBlurView.setVisibility(View.GONE);
                }

                //若是当前用户处理
                if (friend.isMyself()) {
                    friendViewHolder.addressView.setVisibility(View.VISIBLE);
                    friendViewHolder.addressBlurView.setVisibility(View.GONE);
                }

                //好友设置隐身,提示沟通让对方开启
                if (1 == friend.getBeHidden() && MainActivity.instance.isMember()) {
                    friendViewHolder.addressView.setText("Ta设置了对您不可见，请您沟通让Ta开启");
                }

                //监听item点击
                friendViewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendItemListener.onItemClick(v, position);
                    }
                });

                //监听管理点击
                friendViewHolder.manageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendItemListener.onManagerClick(v, position);
                    }
                });

                //去除当前用户管理按钮
                if (friend.isMyself()) {
                    friendViewHolder.operateView.setVisibility(View.GONE);
                } else {
                    friendViewHolder.operateView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (friendList.get(position).isTrial()) {
            return TRIAL_TYPE;
        } else if (position != friendList.size() - 1) {
            return NORMAL_TYPE;
        } else {
            return BOTTOM_TYPE;
        }
    }

    public void setFriendItemListener(FriendItemListener friendItemListener) {
        this.friendItemListener = friendItemListener;
    }

    /**
     * Holds the regular card's views. The root view itself is the tap target for opening the
     * friend.
     */
    class FriendItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout containerView;
        private LinearLayout operateView;
        private TextView manageView;
        private ImageView addressBlurView;
        private TextView friendNameView;
        private TextView lastTimeView;
        private TextView addressView;

        public FriendItemViewHolder(@NonNull View itemView) {
            super(itemView);

            containerView = (LinearLayout) itemView;
            operateView = itemView.findViewById(R.id.operate_view);
            manageView = itemView.findViewById(R.id.manage_btn_view);
            addressBlurView = itemView.findViewById(R.id.address_blur_view);
            friendNameView = itemView.findViewById(R.id.friend_name_view);
            lastTimeView = itemView.findViewById(R.id.last_time_view);
            addressView = itemView.findViewById(R.id.address_view);
        }
    }

    /**
     * Mirrors the regular holder's fields for the trial layout, whose root is a RelativeLayout.
     * Binding uses only the container, name and last-time views.
     */
    class FriendTrialItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout containerView;
        private LinearLayout operateView;
        private TextView manageView;
        private ImageView addressBlurView;
        private TextView friendNameView;
        private TextView lastTimeView;
        private TextView addressView;

        public FriendTrialItemViewHolder(@NonNull View itemView) {
            super(itemView);

            containerView = (RelativeLayout)itemView;
            operateView = itemView.findViewById(R.id.operate_view);
            manageView = itemView.findViewById(R.id.manage_btn_view);
            addressBlurView = itemView.findViewById(R.id.address_blur_view);
            friendNameView = itemView.findViewById(R.id.friend_name_view);
            lastTimeView = itemView.findViewById(R.id.last_time_view);
            addressView = itemView.findViewById(R.id.address_view);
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
