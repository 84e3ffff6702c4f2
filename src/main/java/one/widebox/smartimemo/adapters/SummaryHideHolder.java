/*
 * Row holder for summaries shown without a balance. bindView looks up the views by id on each call
 * and writes the summary's type and used texts into them. SummaryAdapter creates it through the
 * two-argument constructor for view type 1.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.Summary;

public class SummaryHideHolder extends ExpandSummaryViewHolder {

    private Context mContext;
    private View view;

    /**
     * This constructor leaves mContext and view null, and bindView only needs itemView.
     */
    SummaryHideHolder(View itemView) {
        super(itemView);
    }

    SummaryHideHolder(Context context, View view) {
        super(view);
        this.mContext = context;
        this.view = view;
    }

    void bindView(Summary summary, int position) {
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        TextView textView_type = (TextView) itemView.findViewById(R.id.textView_type);
        TextView textView_used = (TextView) itemView.findViewById(R.id.textView_used);

        // Both values are set as text, so getType and getUsed supply the exact strings shown.
        textView_type.setText(summary.getType());
        textView_used.setText(summary.getUsed());
    }
}
