/*
 * Shows attendance records in a RecyclerView where each parent row can expand into a child row
 * listing its late and leave-early texts. The adapter keeps the list passed to its constructor and
 * edits it in place. Expanding inserts a child record right after its parent, collapsing removes
 * the record in that slot, and each change is reported with an item-level notification. Parent
 * holders receive the list, their position and itemClickListener, and call back to expand or hide.
 * An optional OnScrollListener is told where to scroll afterwards.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.AttendanceRecord;

public class AttendanceRecordAdapter extends RecyclerView.Adapter<ExpandViewHolder> {

    private List<AttendanceRecord> attendanceRecordList;
    private Context context;
    private LayoutInflater mInflater;
    private OnScrollListener mOnScrollListener;
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onExpandChildren(AttendanceRecord data) {
            // Position is looked up by id at call time, because earlier expansions shift the
            // indexes of later rows.
            int position = getCurrentPosition(data.getId());
            if (!isHasChild(data)) return;

            // The child is a new record that copies the parent's texts, times and minutes and has
            // view type CHILD_ITEM; no id is set on it.
            AttendanceRecord attendanceRecord = new AttendanceRecord();
            attendanceRecord.setLessPunchCard(data.getLessPunchCard());
            attendanceRecord.setDescription(data.getDescription());
            attendanceRecord.setViewType(AttendanceRecord.CHILD_ITEM);
            attendanceRecord.setBeLateMinute(data.getBeLateMinute());
            attendanceRecord.setBeLateMinute2(data.getBeLateMinute2());
            attendanceRecord.setLeaveEarlyMinute(data.getLeaveEarlyMinute());
            attendanceRecord.setLeaveEarlyMinute2(data.getLeaveEarlyMinute2());
            attendanceRecord.setOverTimeMinute(data.getOverTimeMinute());
            attendanceRecord.setOverTimeMinute2(data.getOverTimeMinute2());
            attendanceRecord.setWorkStartTime(data.getWorkStartTime());
            attendanceRecord.setWorkEndTime(data.getWorkEndTime());
            attendanceRecord.setWorkStartTime2(data.getWorkStartTime2());
            attendanceRecord.setWorkEndTime2(data.getWorkEndTime2());
            attendanceRecord.setLateText(data.getLateText());
            attendanceRecord.setLeaveEarlyText(data.getLeaveEarlyText());
            attendanceRecord.setLateText2(data.getLateText2());
            attendanceRecord.setLeaveEarlyText2(data.getLeaveEarlyText2());
            add(attendanceRecord, position + 1);
            // Scrolls only when the new child ended up last. With parents A and B, expanding B at
            // 1 inserts at 2, the size becomes 3 and 1 == 3 - 2, so the list scrolls to 2.
            // Expanding A at 0 gives 0 != 1, so there is no scroll.
            if (position == attendanceRecordList.size() - 2 && mOnScrollListener != null) {
                mOnScrollListener.scrollTo(position + 1);
            }
        }

        @Override
        public void onHideChildren(AttendanceRecord data) {
            int position = getCurrentPosition(data.getId());
            if (!isHasChild(data)) return;
            // Removes the record right after the parent, which is where onExpandChildren put the
            // child, then scrolls back to the parent.
            remove(position + 1);
            if (mOnScrollListener != null) {
                mOnScrollListener.scrollTo(position);
            }
        }
    };

    public AttendanceRecordAdapter(Context context, List<AttendanceRecord> attendanceRecordList) {
        this.context = context;
        this.attendanceRecordList = attendanceRecordList;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public ExpandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type other than CHILD_ITEM gets the parent layout and a ParentViewHolder.
        if (viewType != AttendanceRecord.CHILD_ITEM) {
            View itemView = mInflater.inflate(R.layout.attendance_record_item_parent, parent, false);
            return new ParentViewHolder(context, itemView);
        }
        View itemView = mInflater.inflate(R.layout.attendance_record_item_child, parent, false);

        return new ChildViewHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(ExpandViewHolder holder, int position) {

        int type = getItemViewType(position);

        // Only PARENT_ITEM and CHILD_ITEM rows are bound; each cast matches the holder that
        // onCreateViewHolder created for that type.
        switch (type) {
            case AttendanceRecord.PARENT_ITEM:
                ((ParentViewHolder) holder).bindView(attendanceRecordList, position, itemClickListener);
                break;
            case AttendanceRecord.CHILD_ITEM:
                ((ChildViewHolder) holder).bindView(attendanceRecordList.get(position),position);
                break;
        }

    }

    @Override
    public int getItemCount() {

        // A null list gives zero rows instead of a NullPointerException.
        return attendanceRecordList == null ? 0 : attendanceRecordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is stored on each record, so an inserted child switches layout without any
        // extra state in the adapter.
        return attendanceRecordList.get(position).getViewType();
    }


    /**
     * insert a record at the given position
     *
     * @param data
     * @param position
     */
    public void add(AttendanceRecord data, int position) {
        attendanceRecordList.add(position, data);
        // Notifying only this index lets RecyclerView animate the one new row instead of rebinding
        // them all.
        notifyItemInserted(position);
    }

    /**
     * remove the record at the given position
     *
     * @param position
     */
    protected void remove(int position) {
        attendanceRecordList.remove(position);
        notifyItemRemoved(position);
    }

    private int getCurrentPosition(Long recordId) {
        for (int i = 0; i < attendanceRecordList.size(); i++) {

            // Linear scan that returns the first match; because equals is called on recordId, a
            // record with a null id simply does not match.
            if (recordId.equals(attendanceRecordList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isHasChild(AttendanceRecord data) {

        // A record can expand only when at least one of the four texts is non-blank; these are the
        // same four texts that ChildViewHolder shows.
        return StringHelper.isNotBlank(data.getLateText()) || StringHelper.isNotBlank(data.getLateText2()) || StringHelper.isNotBlank(data.getLeaveEarlyText())
                || StringHelper.isNotBlank(data.getLeaveEarlyText2());
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void scrollTo(int position);
    }
}
