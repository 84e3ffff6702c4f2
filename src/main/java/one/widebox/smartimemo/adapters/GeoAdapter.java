/*
 * Shows a list of GeoBeanDto places as swipeable rows whose delete and edit buttons report the
 * place to a listener. The RecyclerView calls onCreateViewHolder to inflate a row and look up its
 * views once, then onBindViewHolder to fill the four text fields and attach the button handlers.
 * The listener is set through setOnDelListener and can be set at any time; until it is set, button
 * presses do nothing. Each callback gets a new GeoBeanDto built from the row's four fields, not
 * the list element itself.
 */
package one.widebox.smartimemo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.dtos.GeoBeanDto;
import one.widebox.swipemenulib.SwipeMenuLayout;

public class GeoAdapter extends RecyclerView.Adapter<GeoAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    /**
     * The initial empty list is replaced by the constructor argument, which may be null;
     * getItemCount counts a null list as zero rows.
     */
    private List<GeoBeanDto> items = new ArrayList<>();

    private onSwipeListener mOnSwipeListener;

    public GeoAdapter(Context context, List<GeoBeanDto> items) {
        this.items = items;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.geomanage_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast relies on the row layout's root being a SwipeMenuLayout, and its swipe settings
        // are set again on every bind of a reused row.
        SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
        itemView.setIos(false);

        itemView.setLeftSwipe(true);
        holder.geoName.setText(items.get(position).getGeoName());
        holder.geoLatitude.setText(items.get(position).getGeoLatitude());
        holder.geoLontitude.setText(items.get(position).getGeoLontitude());
        holder.geoAddress.setText(items.get(position).getGeoAddress());

        // Handlers are replaced at every bind, so a recycled row does not keep the handler of the
        // item it showed before.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    // The item is read at the position captured when the row was bound, while the
                    // position handed to onDel is the holder's current adapter position.
                    GeoBeanDto geoBeanDto = items.get(position);
                    mOnSwipeListener.onDel(holder.getAdapterPosition(), new GeoBeanDto(geoBeanDto.getGeoName(),geoBeanDto.getGeoLatitude(),geoBeanDto.getGeoLontitude(),geoBeanDto.getGeoAddress()));
                }
            }
        });
        holder.btnUnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    GeoBeanDto geoBeanDto = items.get(position);
                    // onEdit gets no position, only a new GeoBeanDto made from the item's name,
                    // latitude, longitude and address.
                    mOnSwipeListener.onEdit(new GeoBeanDto(geoBeanDto.getGeoName(),geoBeanDto.getGeoLatitude(),geoBeanDto.getGeoLontitude(),geoBeanDto.getGeoAddress()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView geoName;
        TextView geoLatitude;
        TextView geoLontitude;
        TextView geoAddress;
        Button btnDelete;
        Button btnUnEdit;
        PercentLinearLayout content;

        MyViewHolder(View itemView) {
            super(itemView);
            geoName = itemView.findViewById(R.id.geoName);
            geoLatitude = itemView.findViewById(R.id.geoLatitude);
            geoLontitude = itemView.findViewById(R.id.geoLontitude);
            geoAddress = itemView.findViewById(R.id.geoAddress);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            btnUnEdit = itemView.findViewById(R.id.btnUnEdit);
            content = itemView.findViewById(R.id.content);
        }
    }


    /**
     * onDel receives the adapter position and the place, and onEdit receives only the place.
     */
    public interface onSwipeListener {
        void onDel(int pos, GeoBeanDto geoBeanDto);

        void onEdit(GeoBeanDto geoBeanDto);
    }
}
