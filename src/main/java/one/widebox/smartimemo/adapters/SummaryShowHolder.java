/*
 * Row holder for summaries shown with a balance column. bindView looks up the views by id on each
 * call and fills in the type, balance and used texts. SummaryAdapter uses it for view type 0,
 * which it picks when showBalance is true.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.Summary;

public class SummaryShowHolder extends ExpandSummaryViewHolder {

    private Context mContext;
    private View view;

    /**
     * This constructor leaves mContext and view null, and bindView only needs itemView.
     */
    SummaryShowHolder(View itemView) {
        super(itemView);
    }

    SummaryShowHolder(Context context, View view) {
        super(view);
        this.mContext = context;
        this.view = view;
    }

    void bindView(Summary summary, int position) {
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        TextView textView_type = (TextView) itemView.findViewById(R.id.textView_type);
        TextView textView_balance = (TextView) itemView.findViewById(R.id.textView_balance);
        TextView textView_used = (TextView) itemView.findViewById(R.id.textView_used);

        textView_type.setText(summary.getType());
        // The balance view exists only in this layout, which is why the hidden-balance holder has
        // no such line.
        textView_balance.setText(summary.getBalance());
        textView_used.setText(summary.getUsed());
    }
}
