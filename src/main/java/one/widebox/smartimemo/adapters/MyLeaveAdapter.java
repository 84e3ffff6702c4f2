/*
 * Lists the user's leave requests with a date range and a day count, where a swipe reveals a
 * cancel button that reports the leave id to a listener. The status given to the constructor
 * applies to every row, and swiping is turned on only when it equals "SUBMITTED". The listener is
 * set through setOnDelListener; until then, cancel presses do nothing.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.MyLeave;
import one.widebox.swipemenulib.SwipeMenuLayout;

public class MyLeaveAdapter extends RecyclerView.Adapter<MyLeaveAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private List<MyLeave> myLeaveList = new ArrayList<>();
    private onSwipeListener mOnSwipeListener;
    /**
     * Compared with "SUBMITTED" in every bind to decide whether rows can be swiped.
     */
    String status;

    public MyLeaveAdapter(Context context, List<MyLeave> myLeaveList, String status) {
        this.layoutInflater = LayoutInflater.from(context);
        this.myLeaveList = myLeaveList;
        this.status = status;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.my_leave_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
        itemView.setIos(false);

        itemView.setLeftSwipe(true);
        // Swiping is turned off first and turned back on below only for SUBMITTED, so every bind
        // sets it explicitly.
        itemView.setSwipeEnable(false);

        final MyLeave myLeave = myLeaveList.get(position);

        if ("SUBMITTED".equals(status)) {
            itemView.setSwipeEnable(true);
        }

        holder.dateText.setText(myLeave.getDateRange());
        holder.dateText2.setText(myLeave.getDaysText());

        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {

                    // Only the leave id is passed, so the callback has to find the request by that
                    // id.
                    mOnSwipeListener.onCancel(myLeave.getLeaveId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is counted as zero rows.
        return myLeaveList == null ? 0 : myLeaveList.size();
    }

    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView dateText2;
        Button btnCancel;

        MyViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateText);
            dateText2 = itemView.findViewById(R.id.dateText2);
            btnCancel = itemView.findViewById(R.id.btnCancel);

        }
    }


    public interface onSwipeListener {
        void onCancel(Long leaveId);
    }
}
