/*
 * Lists punch-card times in a RecyclerView, one row per PunchCardTime, with its time text, its
 * terminal and an icon for the punch method. Holders find their views once, when they are created.
 * Each bind then reads the entry at its position from the list passed to the constructor. Icons
 * are drawable resources loaded through Glide.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.PunchCardTime;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.MyViewHolder> {
    private Context context;
    private List<PunchCardTime> punchCardTimeList;
    private LayoutInflater layoutInflater;

    public CheckAdapter(Context context, List<PunchCardTime> punchCardTimeList) {
        this.context = context;
        this.punchCardTimeList = punchCardTimeList;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.check_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A blank or null time text is shown as a single space instead.
        holder.timeText.setText(StringHelper.isBlank(punchCardTimeList.get(position).getTimeText()) ? " " : punchCardTimeList.get(position).getTimeText());

        // A blank or null terminal is likewise shown as a single space.
        holder.addressText.setText(!StringHelper.isBlank(punchCardTimeList.get(position).getTerminal()) ? punchCardTimeList.get(position).getTerminal() : " ");

        // IC and FP share the machine icon; an unknown method clears the image, so a recycled row
        // keeps no icon of the previous row.
        if ("GEO".equals(punchCardTimeList.get(position).getMethod())) {
            // Methods are compared as exact, case-sensitive strings. Each icon load crops to the
            // view, skips Glide's fade so a reused row changes its icon at once, and caches with
            // DiskCacheStrategy.ALL.
            Glide.with(context).load(R.drawable.location).centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.methodImage);
        } else if ("WIFI".equals(punchCardTimeList.get(position).getMethod())) {
            Glide.with(context).load(R.drawable.wifi).centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.methodImage);
        } else if ("IC".equals(punchCardTimeList.get(position).getMethod())) {
            Glide.with(context).load(R.drawable.machine).centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.methodImage);
        } else if ("FP".equals(punchCardTimeList.get(position).getMethod())) {
            Glide.with(context).load(R.drawable.machine).centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.methodImage);
        } else if ("SCAN".equals(punchCardTimeList.get(position).getMethod())) {

            Glide.with(context).load(R.drawable.qr_initiative).centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.methodImage);
        } else if ("CODE".equals(punchCardTimeList.get(position).getMethod())) {
            Glide.with(context).load(R.drawable.qr_code).centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.methodImage);
        } else if ("CAMERA".equals(punchCardTimeList.get(position).getMethod())) {
            Glide.with(context).load(R.drawable.camera).centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.methodImage);
        } else {
            // Clearing first cancels any load still pending for this view, so an icon requested by
            // an earlier binding cannot land after the image is set to null.
            Glide.clear(holder.methodImage);
            holder.methodImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return punchCardTimeList == null ? 0 : punchCardTimeList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView addressText;
        ImageView methodImage;
        TextView line;

        /**
         * The views are found once here, so binding only has to set their values.
         */
        MyViewHolder(View view) {
            super(view);
            line = (TextView) view.findViewById(R.id.line);
            timeText = (TextView) view.findViewById(R.id.timeText);
            addressText = (TextView) view.findViewById(R.id.addrsssText);
            methodImage = (ImageView) view.findViewById(R.id.methodImage);
        }

    }
}
