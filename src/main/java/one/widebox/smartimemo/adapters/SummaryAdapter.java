/*
 * Lists leave summaries in one of two row layouts, chosen for the whole list by the showBalance
 * flag. View type 0 inflates summary_show_item into a SummaryShowHolder, which includes the
 * balance. View type 1 inflates summary_hide_item into a SummaryHideHolder, which leaves the
 * balance out. getItemViewType links the two steps: its value chooses the layout in
 * onCreateViewHolder and the cast in onBindViewHolder, so both switches must keep the same
 * numbering.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.Summary;

public class SummaryAdapter extends RecyclerView.Adapter<ExpandSummaryViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Summary> list;
    private Boolean showBalance;

    public SummaryAdapter(Context context, List<Summary> list, Boolean showBalance){
        this.context = context;
        this.list = list;
        this.showBalance = showBalance;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ExpandSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than 0 or 1 would leave this null, but getItemViewType only returns
        // those two values.
        ExpandSummaryViewHolder expandSummaryViewHolder = null;
        switch (viewType) {
            case 0: {
                View view = layoutInflater.inflate(R.layout.summary_show_item, parent, false);
                expandSummaryViewHolder = new SummaryShowHolder(context, view);
                break;
            }
            case 1: {
                View view = layoutInflater.inflate(R.layout.summary_hide_item, parent, false);
                expandSummaryViewHolder = new SummaryHideHolder(context, view);
                break;
            }
            default:
                break;
        }
        return expandSummaryViewHolder;
    }

    @Override
    public void onBindViewHolder(ExpandSummaryViewHolder holder, int position) {
        Summary summary = list.get(position);
        // The type is read again here so that the cast matches the holder class that was created
        // for this type.
        int type = getItemViewType(position);
        switch (type){
            case 0: {
                ((SummaryShowHolder) holder).bindView(summary,position);
                break;
            }
            case 1: {
                ((SummaryHideHolder) holder).bindView(summary,position);
                break;
            }
        }
    }

    /**
     * 返回对应位置上的ItemViewType(在onCreateViewHolder() 会将值传给viewType )
     */
    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so every row gets the same type: true gives 0, showing the
        // balance, and false gives 1, hiding it.
        if (!showBalance){
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }
}
