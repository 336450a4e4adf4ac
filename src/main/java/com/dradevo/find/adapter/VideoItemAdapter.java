/*
 * Shows a grid or strip of media thumbnails loaded by Glide from Uris, each with a delete control.
 * Binding starts an image load into the row's photo view and attaches two handlers that report the
 * position to a VideoItemListener: one for delete, one for tapping the picture. The listener must
 * be set before either is tapped.
 */
package com.dradevo.find.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dradevo.find.R;

import java.util.List;

public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.VideoItemViewHolder> {

    private List<Uri> imageList;
    private Context context;
    private VideoItemListener videoItemListener;

    /**
     * The list is taken untyped but read as Uri values, so elements must be Uris or a load Glide
     * accepts.
     */
    public VideoItemAdapter(List imageList, Context context) {
        this.imageList = imageList;
        this.context = context;
    }

    class VideoItemViewHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private ImageView photoView;
        private LinearLayout deleteView;
        public VideoItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            photoView = itemView.findViewById(R.id.photo_view);
            deleteView = itemView.findViewById(R.id.close_view);
        }
    }

    @NonNull
    @Override
    public VideoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_video_item, parent, false);
        return new VideoItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoItemViewHolder holder, int position) {
        // Loads as a bitmap and rounds its corners with a 10-pixel radius. Glide ties the request
        // to the context's lifecycle and replaces any earlier load on a recycled view.
        Glide.with(context).asBitmap().load(imageList.get(position))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .into(holder.photoView);

        // The captured position is the bound one, so the caller must notify the adapter after
        // deleting, or later taps report stale indexes.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoItemListener.onDeleteBtnClick(v, position);
            }
        });

        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoItemListener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public void setVideoItemListener(VideoItemListener videoItemListener) {
        this.videoItemListener = videoItemListener;
    }

    public interface VideoItemListener {
        void onDeleteBtnClick(View view, int position);
        void onItemClick(View view, int position);
    }

}
