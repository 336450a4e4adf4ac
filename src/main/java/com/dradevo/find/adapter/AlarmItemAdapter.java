/*
 * Shows a list of Remind entries in a RecyclerView, one row per entry with its title and formatted
 * start time. The hosting screen supplies the list and registers a ListItemListener through
 * setListItemListener. Row taps and delete-icon taps are passed to that listener as the position
 * the row was bound at. The adapter never removes entries itself, so the host must change the list
 * and notify the adapter.
 */
package com.dradevo.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.R;
import com.dradevo.find.bean.Remind;
import com.dradevo.find.utils.MyDateFormatUtil;

import java.util.List;

public class AlarmItemAdapter extends RecyclerView.Adapter<AlarmItemAdapter.RemindItemViewHolder> {

    private List<Remind> arrayList;
    private Context context;
    private ListItemListener listItemListener;

    /**
     * Callbacks for row taps and delete-icon taps. Each receives the tapped view and the position
     * the row was bound at.
     */
    public interface ListItemListener {
        void onItemClick(View view, int position);
        void onDeleteClick(View view, int position);
    }

    public AlarmItemAdapter(List<Remind> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public RemindItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarm_item, parent, false);
        return new RemindItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RemindItemViewHolder holder, int position) {
        // Rows map one-to-one onto list entries, so position indexes arrayList directly, with no
        // header or footer offset.
        Remind remind = arrayList.get(position);

        // A listener must be registered before the first tap, because both handlers call
        // listItemListener directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemListener.onItemClick(v, position);
            }
        });

        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemListener.onDeleteClick(v, position);
            }
        });

        holder.title.setText(remind.getTitle());

        // The pattern gives a four-digit year, month and day, then a 24-hour clock to the minute,
        // without seconds.
        String startTime = MyDateFormatUtil.getDateTime(remind.getStartTime(), "yyyy-MM-dd HH:mm");
        holder.startTime.setText(startTime);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setListItemListener(ListItemListener listItemListener) {
        this.listItemListener = listItemListener;
    }

    /**
     * Looks up the title, time and delete views once per inflated row, so binding does not search
     * the layout again.
     */
    class RemindItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView title;
        private TextView startTime;
        private ImageView deleteBtn;
        public RemindItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.title = itemView.findViewById(R.id.remind_name);
            this.startTime = itemView.findViewById(R.id.remind_time);
            this.deleteBtn = itemView.findViewById(R.id.remind_delete);
        }
    }
}
