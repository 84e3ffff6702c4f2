/*
 * Holder for one submitted departmental leave row. bindView writes the staff number and name, the
 * days text and the date range into views it looks up by id on each call. It also makes a tap on
 * the row's root layout start LeaveOfDepartmentDetailsActivity, passing the leave id as the
 * "leaveId" extra. The context given to the constructor is the one used to start that activity.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.activity.LeaveOfDepartmentDetailsActivity;
import one.widebox.smartimemo.entity.LeaveOfDepartment;

public class SubmittedViewHolder extends LeaveBaseViewHolder {

    OnItemClickLitener onItemClickLitener;

    private Context mContext;
    private View view;

    SubmittedViewHolder(Context context, View view) {
        super(view);
        this.mContext = context;
        this.view = view;
    }

    void bindView(LeaveOfDepartment leaveOfDepartment) {
        TextView codeAndName_tx = (TextView) itemView.findViewById(R.id.codeAndName_tx);
        LinearLayout root = (LinearLayout) itemView.findViewById(R.id.root);
        TextView date_tx = (TextView) itemView.findViewById(R.id.date_tx);
        TextView leaveType_tx = (TextView) itemView.findViewById(R.id.leaveType_tx);

        // The staff number and staff name are joined with one space, for example "1001" and a name
        // become "1001" followed by the name.
        codeAndName_tx.setText(leaveOfDepartment.getStaffNo() + " " + leaveOfDepartment.getStaffName());
        leaveType_tx.setText(leaveOfDepartment.getDaysText());
        date_tx.setText(leaveOfDepartment.getDateRange());

        // The id is held in a final local, so the click listener created below opens the leave
        // that was bound at that time. A later bind replaces the listener with one for the new
        // leave.
        final Long leaveId = leaveOfDepartment.getLeaveId();

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LeaveOfDepartmentDetailsActivity.class);
                // The key "leaveId" has to match the key that the details activity reads.
                intent.putExtra("leaveId",leaveId);
                mContext.startActivity(intent);
            }
        });
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView codeAndName;
        TextView leaveType;
        MyViewHolder(View itemView) {
            super(itemView);
        }

    }

    interface OnItemClickLitener {
        void onItemClick(Long leaveId);
    }
}
