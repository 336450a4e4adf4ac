/*
 * Shows purchasable shop items as rows with name, sale price, struck-through original price,
 * description and a recommend badge, and highlights one row as the active choice. The context is
 * cast to VipActivity, whose style check picks the row layout when a row is created and the
 * highlight method when it is bound. The caller moves the highlight with setActivePosition and
 * gets taps through a ShopClickListener, which must be set before any row is tapped.
 */
package com.dradevo.find.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.R;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.bean.Shop;

import java.util.List;

public class ShopItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Shop> shopList;
    /**
     * Index of the highlighted row. It starts at the first item, and an index outside the list
     * leaves every row unhighlighted.
     */
    private int activePosition = 0;
    private Context mContext;
    private ShopClickListener shopClickListener;

    public ShopItemAdapter(Context context, List<Shop> shopList) {
        this.mContext = context;
        this.shopList = shopList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout itemView;

        // onBindViewHolder repeats this check, so the layout and the highlight style match only
        // while the check keeps giving the same answer.
        if (((VipActivity)mContext).isShowOPPOStylePage()) {
            itemView = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_shop_item2, parent, false);
        } else {
            itemView = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_shop_item, parent, false);
        }

        return new ShopItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShopItemViewHolder viewHolder = (ShopItemViewHolder) holder;
        Shop item = shopList.get(position);
        VipActivity activity = (VipActivity) mContext;
        // Only a hot value of exactly 1 shows the badge. The GONE branch clears the badge on a
        // recycled row that showed it before.
        if (item.getHot() == 1) {
            viewHolder.shopRecommendIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shopRecommendIcon.setVisibility(View.GONE);
        }
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopClickListener.onItemClick(v, position);
            }
        });
        viewHolder.shopNameView.setText(item.getName());
        // Wraps the sale price in the currency symbol and unit, so a real price of 18 shows as
        // "￥18元".
        viewHolder.shopPriceView.setText("￥" + item.getRealPrice() + "元");
        viewHolder.shopOriginPriceView.setText("￥" + item.getPrice() + "元");
        // ORs the strike-through flag into the existing paint flags, so other flags survive and
        // rebinding a recycled row leaves the flag set once.
        viewHolder.shopOriginPriceView.setPaintFlags(viewHolder.shopOriginPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.shopDescView.setText(item.getDescription());
        // In this style a prefixed label replaces the original-price text set above, and the
        // container's background drawable shows the highlight instead of the background image.
        if (activity.isShowOPPOStylePage()) {
            viewHolder.shopOriginPriceView.setText("原价￥" + item.getPrice() + "元");
            if (this.activePosition == position) {
                viewHolder.container.setBackground(mContext.getResources().getDrawable(R.drawable.shape_shop_item_bg_active));
            } else {
                viewHolder.container.setBackground(mContext.getResources().getDrawable(R.drawable.shape_shop_item_bg_normal));
            }
        } else {
            // Both branches set a resource, so a recycled row that was active is reset when it
            // lands on another position.
            if (this.activePosition == position) {
                viewHolder.shopBgView.setImageResource(R.drawable.vip_shop_bg_active);
            } else {
                viewHolder.shopBgView.setImageResource(R.drawable.vip_shop_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    class ShopItemViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout container;
        public ImageView shopBgView;
        public TextView shopNameView;
        public TextView shopPriceView;
        public TextView shopOriginPriceView;
        public TextView shopDescView;
        public ImageView shopRecommendIcon;

        public ShopItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
            shopBgView = itemView.findViewById(R.id.vip_shop_bg_view);
            shopNameView = itemView.findViewById(R.id.shop_name_view);
            shopPriceView = itemView.findViewById(R.id.shop_price_view);
            shopOriginPriceView = itemView.findViewById(R.id.shop_origin_price_view);
            shopDescView = itemView.findViewById(R.id.shop_desc_view);
            shopRecommendIcon = itemView.findViewById(R.id.recommend_icon);
        }
    }

    /**
     * Rebinds every row, so the old active row loses its highlight and the new one gains it;
     * moving from 0 to 2 redraws both.
     */
    public void setActivePosition(int position) {
        this.activePosition = position;
        notifyDataSetChanged();
    }

    public void setShopClickListener(ShopClickListener shopClickListener) {
        this.shopClickListener = shopClickListener;
    }

    public interface ShopClickListener {
        void onItemClick(View view, int position);
    }
}
