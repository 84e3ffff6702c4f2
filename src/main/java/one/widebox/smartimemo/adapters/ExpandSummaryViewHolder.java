/*
 * RecyclerView holder that only wraps its item view and adds no fields or binding.
 */
package one.widebox.smartimemo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ExpandSummaryViewHolder extends RecyclerView.ViewHolder {
    ExpandSummaryViewHolder(View view) {
        super(view);
    }

}
