/*
 * Shared holder type that lets one adapter return different row holder classes.
 */
package one.widebox.smartimemo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeaveBaseViewHolder extends RecyclerView.ViewHolder {
    LeaveBaseViewHolder(View itemView) {
        super(itemView);
    }
}
