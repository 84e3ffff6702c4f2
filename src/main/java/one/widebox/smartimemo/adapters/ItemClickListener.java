/*
 * Callbacks fired when an attendance record row is expanded or collapsed.
 */
package one.widebox.smartimemo.adapters;

import one.widebox.smartimemo.entity.AttendanceRecord;

public interface ItemClickListener {
    public void onExpandChildren(AttendanceRecord attendanceRecord);

    public void onHideChildren(AttendanceRecord attendanceRecord);
}
