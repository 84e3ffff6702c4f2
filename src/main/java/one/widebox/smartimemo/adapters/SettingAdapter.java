/*
 * Builds a settings menu where each row shows a text label, an icon and a divider. The icon is
 * found by using the item's image number as an index into the item_setting_images resource array.
 * A tap on a row's item layout is passed to the listener set through setOnItemClickLitener,
 * together with the row position and the item's intent string. That listener has to be set before
 * any row is tapped, because the click handler calls it without checking for null.
 */
package one.widebox.smartimemo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.SettingItem;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.MyViewHolder> {

    private Context context;
    private OnItemClickLitener onItemClickLitener;
    private LayoutInflater layoutInflater;
    private List<SettingItem> settingItemList = new ArrayList<>();

    public SettingAdapter(Context context, List<SettingItem> settingItemList) {
        this.context = context;
        this.settingItemList = settingItemList;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * This replaces any listener set before, and the rows bound from then on use the new one.
     */
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final SettingItem settingItem = settingItemList.get(position);
        holder.cnText.setText(settingItem.getCnText());
        if (settingItemList.size()+1 == position){
            holder.line.setVisibility(View.GONE);
        }

        // The typed array is opened again on every bind and released right after the single
        // lookup. The item's image number is the index, so 2 picks the third drawable in the
        // array, and an index with no resource gives 0.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.item_setting_images);
        int resId = typedArray.getResourceId(settingItem.getImageInt(), 0);
        typedArray.recycle();
        // Glide loads the drawable id found above, crops it to fill the view, skips the fade
        // animation and caches everything on disk.
        Glide.with(context)
                .load(resId)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.item_image);


        // The listener captures this bind's position and item, so a tap reports the data of the
        // row as it was last bound.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickLitener.onItemClick(holder.item, position,settingItem.getIntent());
            }
        });

        // Only the last row's divider is hidden, and it stays INVISIBLE, so its space is kept. Any
        // other row shows it again, as a recycled holder may have hidden it.
        if (position == settingItemList.size() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return settingItemList == null ? 0 : settingItemList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout clickItem;
        PercentLinearLayout item;
        TextView cnText;
        TextView line;
        ImageView item_image;

        MyViewHolder(View view) {
            super(view);
            cnText = (TextView) view.findViewById(R.id.cnText);
            line = (TextView) view.findViewById(R.id.line);
            item_image = (ImageView) view.findViewById(R.id.item_image);
            clickItem = (LinearLayout) view.findViewById(R.id.clickItem);
            item = (PercentLinearLayout) view.findViewById(R.id.item);
        }
    }

    /**
     * The callback receives the tapped view, the row position and the item's intent string, which
     * it can use to choose the screen to open.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, String intent);
    }
}
