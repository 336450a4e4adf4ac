/*
 * Lists file paths in a RecyclerView, each row showing a rounded thumbnail that Glide loads from
 * the path, the lowercased file name and a size label. Row taps and choices from a per-row popup
 * menu go to a ListItemListener as the bound position; for the menu, the chosen option id is
 * added. The caller owns the path list and carries out delete or share, while the adapter only
 * forwards the choice.
 */
package com.dradevo.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dradevo.find.R;
import com.dradevo.find.utils.MyFileUtil;

import java.util.ArrayList;

public class FileItemAdapter extends RecyclerView.Adapter<FileItemAdapter.FileItemViewHolder> {

    private ArrayList<String> arrayList;
    private Context context;
    private ListItemListener listItemListener;

    /**
     * onMenuOptionClick carries the menu item id, and only the delete or share option ids are ever
     * passed to it.
     */
    public interface ListItemListener {
        void onItemClick(View view, int position);
        void onMenuOptionClick(View view, int position, int menuOptionId);
    }

    public FileItemAdapter(ArrayList<String> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public FileItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_item, parent, false);
        return new FileItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileItemViewHolder holder, int position) {
        String filePath = arrayList.get(position);
        // Glide decodes the path as a bitmap and rounds its corners with a 15-pixel radius before
        // placing it in the thumbnail view.
        Glide.with(context)
                .asBitmap()
                .load(filePath)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(holder.fileItemImgView);

        // Takes the text after the last slash, so /a/b/Photo.JPG yields Photo.JPG, which is shown
        // as photo.jpg. A path with no slash gives lastIndexOf -1, so substring(0) keeps the whole
        // path.
        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
        holder.fileNameView.setText(fileName.toLowerCase());

        // The size text comes from MyFileUtil for this path, after a fixed size label prefix.
        holder.fileSizeView.setText("大小：" + MyFileUtil.getAutoFileOrFilesSize(filePath));

        //item点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemListener.onItemClick(v, position);
            }
        });

        holder.fileMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and anchored to the more icon, so no menu state
                // carries over between taps or rows.
                PopupMenu popup = new PopupMenu(context, holder.fileMoreView);
                popup.inflate(R.menu.menu_file_options);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        // Any other item id returns false and leaves the click unhandled, so only
                        // delete and share reach the listener.
                        if (itemId != R.id.delete_option && itemId != R.id.share_option) {
                            return false;
                        }
                        // The view passed on is the more icon that opened the popup, not the menu
                        // item.
                        listItemListener.onMenuOptionClick(v, position, item.getItemId());
                        return true;
                    }
                });

                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setListItemListener(ListItemListener listItemListener) {
        this.listItemListener = listItemListener;
    }

    class FileItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView fileItemImgView;
        private TextView fileNameView;
        private TextView fileSizeView;
        private ImageView fileMoreView;

        public FileItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.fileItemImgView = itemView.findViewById(R.id.file_item_img);
            this.fileNameView = itemView.findViewById(R.id.file_name);
            this.fileSizeView = itemView.findViewById(R.id.file_size);
            this.fileMoreView = itemView.findViewById(R.id.file_more_icon);
        }
    }
}
