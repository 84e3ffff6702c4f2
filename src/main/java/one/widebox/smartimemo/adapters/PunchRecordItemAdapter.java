/*
 * Renders a list of punch times as single text cells, used as the inner grid inside each punch
 * record row. The constructor keeps the caller's list reference, and each bind reads the entry at
 * that position and shows its time text.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.PunchCardTime;

public class PunchRecordItemAdapter extends RecyclerView.Adapter<PunchRecordItemAdapter.MyViewHolder>{

    private LayoutInflater layoutInflater;
    private List<PunchCardTime> punchCardTimeList = new ArrayList<>();

    /**
     * The constructor is package-private, so only adapters in this package, such as
     * PunchRecordAdapter, can create it.
     */
    PunchRecordItemAdapter(Context context, List<PunchCardTime> punchCardTimes){
        this.punchCardTimeList = punchCardTimes;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.punch_record_item_time,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position is always below getItemCount(), so this get stays within the list the
        // constructor was given.
        PunchCardTime punchCardTime = punchCardTimeList.get(position);
        holder.time.setText(punchCardTime.getTimeText());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells.
        return punchCardTimeList == null ? 0 : punchCardTimeList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time;

        MyViewHolder(View view){
            super(view);
            time = (TextView) view.findViewById(R.id.timeText);
        }
    }
}
