/*
 * Lists SOS contacts as rows showing a display name and a cancel icon. Each bind attaches two
 * click handlers that report the row's position to a SosContactItemListener: one for tapping the
 * row, one for the cancel icon. The listener must be set before either is tapped.
 */
package com.dradevo.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.R;
import com.dradevo.find.bean.SosContact;

import java.util.List;

public class SosContactItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<SosContact> sosContactList;
    private Context mContext;

    private SosContactItemListener sosContactItemListener;

    public void setSosContactItemListener(SosContactItemListener sosContactItemListener) {
        this.sosContactItemListener = sosContactItemListener;
    }

    public SosContactItemAdapter(Context context, List<SosContact> sosContactList) {
        this.mContext = context;
        this.sosContactList = sosContactList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout itemView;
        itemView = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_sos_contact_item, parent, false);
        return new SosContactItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SosContactItemViewHolder viewHolder = (SosContactItemViewHolder) holder;
        SosContact sosContact = sosContactList.get(position);
        // The remark wins when it is non-empty; otherwise the username is shown.
        viewHolder.itemName.setText(TextUtils.isEmpty(sosContact.getRemark()) ? sosContact.getUsername() : sosContact.getRemark());
        // Each bind replaces the handlers on a recycled row, so taps always report the position of
        // the latest bind.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sosContactItemListener.onItemClick(v, position);
            }
        });
        // Tapping the cancel icon fires only onCancelClick, not onItemClick as well, because the
        // icon handles the click itself.
        viewHolder.itemCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sosContactItemListener.onCancelClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sosContactList.size();
    }

    class SosContactItemViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout container;
        private TextView itemName;
        private ImageView itemCancel;

        public SosContactItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (LinearLayout) itemView;
            itemName = itemView.findViewById(R.id.sos_contact_item_name);
            itemCancel = itemView.findViewById(R.id.sos_contact_item_cancel);
        }
    }

    /**
     * Both callbacks get the tapped view and the position as bound. Removing or reordering the
     * list is left to the caller, which must then notify the adapter.
     */
    public interface SosContactItemListener {
        void onItemClick(View view, int position);
        void onCancelClick(View view, int position);
    }

}
