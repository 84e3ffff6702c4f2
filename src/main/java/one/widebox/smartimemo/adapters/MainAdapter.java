/*
 * Builds the main menu list, turning each MainItem into a row with its text, an icon loaded
 * through Glide, a divider and a forward arrow. Binding decides for each row whether the divider
 * and arrow show, and attaches a click handler that passes the row view, its position and the
 * item's intent string to the OnItemClickListener. That listener has to be set with
 * setOnItemClickListener before any row is tapped, because the handler calls it directly.
 */
package one.widebox.smartimemo.adapters;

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
import com.zhy.android.percent.support.PercentFrameLayout;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.dtos.MainItem;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<MainItem> mainItems;
    private OnItemClickListener onItemClickListener;


    public MainAdapter(Context context, List<MainItem> mainItems) {
        this.context = context;
        this.mainItems = mainItems;
        layoutInflater = LayoutInflater.from(this.context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.main_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int currentPosition) {
        // Declared final so the click handler below uses the item from this bind.
        final MainItem mainItem = mainItems.get(currentPosition);

        holder.cnText.setText(mainItem.getItemTexts());
        // Hides the divider under the last row, and shows it on any other, as a recycled holder may
        // have hidden it.
        if (mainItems.size() - 1 == currentPosition) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        
        
        // The literal string "null" marks an item with no target, and the arrow is hidden for it.
        // Like the divider, it is shown again on reuse.
        if ("null".equals(mainItem.getIntent())) {
            holder.nextImage.setVisibility(View.GONE);
        } else {
            holder.nextImage.setVisibility(View.VISIBLE);
        }

        TypedArray imgs = context.getResources().obtainTypedArray(R.array.item_images);
        // The value from getDrawable is handed to Glide as it is, cropped to fill and cached on
        // disk.
        Glide.with(context)
                .load(mainItem.getDrawable())
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        final PercentFrameLayout item = holder.item;

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPosition is the position captured at bind time.
                onItemClickListener.onItemClick(item, currentPosition, mainItem.getIntent());
            }
        });
        // Each obtainTypedArray call made during a bind is paired with this recycle.
        imgs.recycle();
    }

    @Override
    public int getItemCount() {
        // No null check is made, so mainItems must be non-null.
        return mainItems.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cnText;
        TextView line;
        ImageView image;
        ImageView nextImage;
        LinearLayout clickItem;
        PercentFrameLayout item;

        private MyViewHolder(View itemView) {
            super(itemView);
            cnText = (TextView) itemView.findViewById(R.id.cnText);
            line = (TextView) itemView.findViewById(R.id.line);
            image = (ImageView) itemView.findViewById(R.id.methodImage);
            nextImage = (ImageView) itemView.findViewById(R.id.nextImage);
            clickItem = (LinearLayout) itemView.findViewById(R.id.clickItem);
            item = itemView.findViewById(R.id.item);

        }
    }

    /**
     * The intent argument is the item's getIntent value, which is the string "null" for items with
     * no target.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position,String intent);
    }

}
