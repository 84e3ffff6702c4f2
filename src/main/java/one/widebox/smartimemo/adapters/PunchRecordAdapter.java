/*
 * Shows a list of punch records, each row holding the record's date text above a nested
 * four-column grid of that record's punch times. Each bind gives the row's inner RecyclerView a
 * new GridLayoutManager and a new PunchRecordItemAdapter over the record's time list, so a
 * recycled row only ever shows the times of the record now bound to it. A null record list is
 * treated as empty.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.PunchCardTime;
import one.widebox.smartimemo.entity.PunchRecord;

public class PunchRecordAdapter extends RecyclerView.Adapter<PunchRecordAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<PunchRecord> punchRecordList = new ArrayList<>();

    public PunchRecordAdapter(Context context, List<PunchRecord> punchRecordList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.punchRecordList = punchRecordList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.punch_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.time.setText(punchRecordList.get(position).getDateText());
        List<PunchCardTime> punchCardTimes = punchRecordList.get(position).getPunchCardTimes();
        // A new layout manager is set on every bind, because a holder reused from another position
        // must not keep the previous grid.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context,4)); // 第二个参数为每行多少个
        // The inner adapter gets the record's own list, so the grid shows exactly that record's
        // times in list order.
        PunchRecordItemAdapter adapter = new PunchRecordItemAdapter(context,punchCardTimes);
        holder.recyclerView.setAdapter(adapter);
        holder.recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than failing.
        return punchRecordList == null ? 0 : punchRecordList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView line;
        TextView time;
        RecyclerView recyclerView;

        private MyViewHolder(View view) {
            super(view);
            // The line view is looked up here, but this adapter never changes it, so it shows as
            // the layout defines it.
            line = (TextView) view.findViewById(R.id.line);
            time = (TextView) view.findViewById(R.id.time);
            recyclerView = (RecyclerView) view.findViewById(R.id.attenrecyclerView);
        }
    }
}
