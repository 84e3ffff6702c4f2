/*
 * Shows department leave requests with two row layouts chosen by status. getItemViewType maps
 * SUBMITTED to type 0 and APPROVED or REJECTED to type 1. onCreateViewHolder builds a
 * SubmittedViewHolder or an ApprovedViewHolder for that type, and onBindViewHolder casts the
 * holder back to the class picked from the status and calls its bindView. The status mapping in
 * getItemViewType and in onBindViewHolder has to stay in step, because the cast only holds when
 * both pick the same class.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.LeaveOfDepartment;

public class LeaveOfDepartmentAdapter extends RecyclerView.Adapter<LeaveBaseViewHolder> {
    private LayoutInflater layoutInflater;
    private List<LeaveOfDepartment> list;
    private Context context;


    public LeaveOfDepartmentAdapter(Context context, List<LeaveOfDepartment> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }


    @Override
    public LeaveBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LeaveBaseViewHolder viewHolder;
        // Type 0 pairs layout item1 with SubmittedViewHolder, and type 1 pairs layout item2 with
        // ApprovedViewHolder.
        switch (viewType) {
            case 0:
                View submittedView = layoutInflater.inflate(R.layout.leave_of_department_item1, parent, false);
                viewHolder = new SubmittedViewHolder(context, submittedView);
                break;
            case 1:
                View approvedView = layoutInflater.inflate(R.layout.leave_of_department_item2, parent, false);
                viewHolder = new ApprovedViewHolder(context, approvedView);
                break;
            default:
                View defaultView = layoutInflater.inflate(R.layout.leave_of_department_item1, parent, false);
                viewHolder = new ApprovedViewHolder(context, defaultView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LeaveBaseViewHolder holder, int position) {

        LeaveOfDepartment departmentDto = list.get(position);

        final int SUBMITTED = 0, APPROVED = 1, REJECTED = 2;
        int seletor = -1;
        // getStatus must not return null here, as a switch on a null String throws
        // NullPointerException.
        switch (departmentDto.getStatus()) {
            case "SUBMITTED":
                seletor = SUBMITTED;
                break;
            case "APPROVED":
                seletor = APPROVED;
                break;
            case "REJECTED":
                seletor = REJECTED;
                break;
            // Any other status leaves seletor at -1, so no bindView call is made for that row.
            default:
                break;
        }

        switch (seletor) {
            case SUBMITTED:
                ((SubmittedViewHolder) holder).bindView(departmentDto);
                break;
            case APPROVED:
                ((ApprovedViewHolder) holder).bindView(departmentDto);
                break;
            // REJECTED rows use the approved-style holder, which matches their view type 1.
            case REJECTED:
                ((ApprovedViewHolder) holder).bindView(departmentDto);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A status that matches none of the three, null included, keeps type 0, since equals is
        // called on the literal.
        int viewType = 0;
        String status = list.get(position).getStatus();
        if ("SUBMITTED".equals(status)) {
            viewType = 0;
        } else if ("APPROVED".equals(status)) {
            viewType = 1;
        } else if ("REJECTED".equals(status)) {
            viewType = 1;
        }
        return viewType;
    }
}
