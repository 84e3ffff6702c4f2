/*
 * Models one staff leave in a department as a Realm object: a Long leaveId key, display texts for
 * department, staff, range, days, type, balance, status, remark and reject reason, and begin and
 * end Date values that can be compared. It has no logic; code fills it through the setters and
 * reads it through the getters.
 */
package one.widebox.smartimemo.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A leave of someone in the manager's department, kept in Realm by leaveId and queried by status
 * and beginDate. day and balance are texts shown as they are.
 */
public class LeaveOfDepartment extends RealmObject {
    /**
     * Boxed Long key: Realm allows it to be null for one row only, and it cannot change once the
     * object is managed.
     */
    @PrimaryKey
    private Long leaveId;
    private String departmentName;
    private String staffNo;
    private String staffName;
    /**
     * dateRange and daysText are separate from beginDate and endDate; nothing here keeps them in
     * step, so setting one does not update the other.
     */
    private String dateRange;
    private String daysText;
    /**
     * These Date fields are the typed time values, so sorting and range filters rest on them
     * rather than on the texts.
     */
    private Date beginDate;
    private Date endDate;
    private String day;
    private String type;
    private String balance;
    /**
     * A plain String, so any match on it is exact text and must agree in case and spelling with
     * what was stored.
     */
    private String status;
    private String remark;
    private String rejectReason;

    public Long getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(Long leaveId) {
        this.leaveId = leaveId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getDaysText() {
        return daysText;
    }

    public void setDaysText(String daysText) {
        this.daysText = daysText;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    /**
     * Each setter on a managed instance needs an open write transaction on the Realm's thread.
     */
    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }
}
