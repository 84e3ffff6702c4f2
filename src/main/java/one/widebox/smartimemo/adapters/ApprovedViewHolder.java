/*
 * Fills one row of a department leave list for a leave that has already been decided, and opens
 * LeaveOfDepartmentDetailsActivity for that leave when the row is tapped. bindView writes the
 * staff number and name, the days text and the date range, then picks the status label and colour.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.activity.LeaveOfDepartmentDetailsActivity;
import one.widebox.smartimemo.entity.LeaveOfDepartment;

public class ApprovedViewHolder extends LeaveBaseViewHolder {
    private Context mContext;
    private View view;

    ApprovedViewHolder(Context mContext, View view) {
        super(view);
        this.mContext = mContext;
        this.view = view;
    }

    void bindView(LeaveOfDepartment leaveOfDepartment) {
        TextView codeAndNameText = (TextView) itemView.findViewById(R.id.codeAndNameText);
        // Views are looked up on every bind rather than cached in the holder.
        LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
        TextView dateText = (TextView) itemView.findViewById(R.id.dateText);
        TextView leaveTypeText = (TextView) itemView.findViewById(R.id.leaveTypeText);
        TextView statusText = (TextView) itemView.findViewById(R.id.statusText);
        codeAndNameText.setText(leaveOfDepartment.getStaffNo() + " " + leaveOfDepartment.getStaffName());
        leaveTypeText.setText(leaveOfDepartment.getDaysText());
        dateText.setText(leaveOfDepartment.getDateRange());

        // Only the exact string APPROVED counts as approved; any other status, including null,
        // gets the rejected label and colorReject. Calling equals on the literal avoids a
        // NullPointerException when the status is null.
        boolean approved = "APPROVED".equals(leaveOfDepartment.getStatus());
        statusText.setText(approved ? mContext.getResources().getString(R.string.leave_of_department_approved) : mContext.getResources().getString(R.string.leave_of_department_rejected));
        statusText.setTextColor(approved ? mContext.getResources().getColor(R.color.app_theme_color) : mContext.getResources().getColor(R.color.colorReject));
        // Copied into a final local so the click listener keeps this row's id; rebinding the
        // holder installs a new listener with the new id.
        final Long leaveId = leaveOfDepartment.getLeaveId();
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LeaveOfDepartmentDetailsActivity.class);
                // Sent under the key leaveId as a boxed Long, which may be null.
                intent.putExtra("leaveId", leaveId);
                mContext.startActivity(intent);
            }
        });
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView codeAndName;
        TextView leaveType;
        TextView date;

        MyViewHolder(View view) {
            super(view);
        }
    }
}
