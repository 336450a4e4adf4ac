/*
 * Lists friends as small cards showing name, last-seen time and last address, with an "add" card
 * at the end. The last list position always gets the add-card view type and bind path, so the
 * entry stored there is never read as a friend. Binding reads membership and the home button text
 * from the static MainActivity.instance, which must exist whenever rows are bound. Taps on friend
 * cards and on the add card go to a FriendItemListener, which must be set before a card is tapped.
 */
package com.dradevo.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.R;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.Friend;
import com.dradevo.find.utils.MyDateFormatUtil;

import java.util.List;

public class SmallFriendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Friend> friendList;
    private Context mContext;
    private FriendItemListener friendItemListener;
    /**
     * View types returned by getItemViewType. onCreateViewHolder inflates a layout only for these
     * two values.
     */
    private static final int NORMAL_TYPE = 11;
    private static final int BOTTOM_TYPE = 22;
    private static final String TAG = "SmallFriendItemAdapter";

    public SmallFriendItemAdapter(Context context, List<Friend> friendList) {
        this.friendList = friendList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout itemView;
        Log.d(TAG, "onCreateViewHolder: " + NORMAL_TYPE);
        if (viewType == NORMAL_TYPE) {
            itemView = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_small_friend_card, parent, false);
            return new FriendItemViewHolder(itemView);
        } else if (viewType == BOTTOM_TYPE) {
            itemView = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_add_friend_card, parent, false);
            return new BottomViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Mirrors getItemViewType, so the holder at the last position is always a BottomViewHolder
        // and the cast cannot fail.
        if (friendList.size() > 0 && position == friendList.size() - 1) {
            BottomViewHolder viewHolder = (BottomViewHolder) holder;
            // Uses the server-supplied button text when present. An empty value, the literal
            // "none", or missing common info falls back to the built-in label.
            CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
            if (commonInfo != null) {
                String buttonText = commonInfo.getHomeButtonTv();
                if (!TextUtils.isEmpty(buttonText) && !"none".equals(buttonText)) {
                    viewHolder.addBtnText.setText(buttonText);
                } else {
                    viewHolder.addBtnText.setText("添加我关心的人");
                }
            } else {
                viewHolder.addBtnText.setText("添加我关心的人");
            }
            viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendItemListener.onAddFriend(v, position);
                }
            });
            return;
        }
        Friend friend = friendList.get(position);
        FriendItemViewHolder viewHolder = (FriendItemViewHolder) holder;
        // Shows a placeholder when no address is known, and prefers the remark over the username
        // for the name.
        viewHolder.addressView.setText(TextUtils.isEmpty(friend.getLastAddress()) ? "暂无位置信息" : friend.getLastAddress());
        viewHolder.friendNameView.setText(TextUtils.isEmpty(friend.getRemark()) ? friend.getUsername() : friend.getRemark());
        viewHolder.lastTimeView.setText(MyDateFormatUtil.getFormattedDateTime2(friend.getLastTime()));
        // Non-members get the blur image instead of the address. Both branches set both views, so
        // recycled cards never keep the other state.
        if (!MainActivity.instance.isMember()) {
            viewHolder.addressView.setVisibility(View.GONE);
            viewHolder.addressBlurView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addressView.setVisibility(View.VISIBLE);
            viewHolder.addressBlurView.setVisibility(View.GONE);
        }
        // Only for members a hidden-from-you friend replaces the address with a notice.
        // Non-members see the blur whatever the flag.
        if (1 == friend.getBeHidden() && MainActivity.instance.isMember()) {
            viewHolder.addressView.setText("Ta设置了对您不可见，请您沟通让Ta开启");
        }
        viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendItemListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    class FriendItemViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout containerView;
        private TextView friendNameView;
        private TextView lastTimeView;
        private TextView addressView;
        private ImageView addressBlurView;

        public FriendItemViewHolder(@NonNull View itemView) {
            super(itemView);
            containerView = (LinearLayout) itemView;
            friendNameView = itemView.findViewById(R.id.friend_name_view);
            lastTimeView = itemView.findViewById(R.id.last_time_view);
            addressView = itemView.findViewById(R.id.address_view);
            addressBlurView = itemView.findViewById(R.id.address_blur_view);
        }
    }

    class BottomViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout containerView;
        private TextView addBtnText;

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
            containerView = (LinearLayout) itemView;
            addBtnText = containerView.findViewById(R.id.add_btn_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three entries, positions 0 and 1 are friend cards and position 2 is the add card.
        if (position != friendList.size() - 1) {
            return NORMAL_TYPE;
        } else {
            return BOTTOM_TYPE;
        }
    }

    public void setFriendItemListener(FriendItemListener friendItemListener) {
        this.friendItemListener = friendItemListener;
    }

    /**
     * Callers receive the position as bound, and for the add card that is always the last index.
     */
    public interface FriendItemListener {
        void onItemClick(View view, int position);
        void onManagerClick(View view, int position);
        void onAddFriend(View view, int position);
    }
}
