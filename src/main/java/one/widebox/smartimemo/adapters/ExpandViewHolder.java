/*
 * Common base type for the attendance parent and child row holders; it adds nothing to
 * RecyclerView.ViewHolder.
 */
package one.widebox.smartimemo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ExpandViewHolder extends RecyclerView.ViewHolder {
    ExpandViewHolder(View view) {
        super(view);
    }

}
