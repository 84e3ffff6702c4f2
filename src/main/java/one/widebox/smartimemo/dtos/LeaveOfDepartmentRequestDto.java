/*
 * Holds one department leave as Gson fills it from the server's JSON. There are no setters, so the
 * fields are set only by reflection and stay null when a key is absent.
 */
package one.widebox.smartimemo.dtos;

import java.util.List;

/**
 * A leave of someone in the manager's department (listLeaveOfDepartment, findLeave); read by Gson.
 * beginDate and endDate are texts for StringHelper.parseDate; day and balance are shown as they
 * are.
 */
public class LeaveOfDepartmentRequestDto {
    /**
     * Renaming any field changes which JSON key it reads.
     */
    private Long leaveId;
    private String departmentName;
    private String staffNo;
    private String staffName;
    private String dateRange;
    private String daysText;
    /**
     * A missing key leaves this null, and parseDate passes null back unchanged.
     */
    private String beginDate;
    private String endDate;
    private String day;
    private String type;
    private String balance;
    private String status;
    private String remark;
    private String rejectReason;
    /**
     * Gson fills this list from a JSON array of the same key; with no such key the getter returns
     * null, not an empty list.
     */
    private List<LeaveFileResponseDto> leaveFileResponseDtos;

    public Long getLeaveId() {
        return leaveId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getDateRange() {
        return dateRange;
    }

    public String getDaysText() {
        return daysText;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDay() {
        return day;
    }

    public String getType() {
        return type;
    }

    public String getBalance() {
        return balance;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public List<LeaveFileResponseDto> getLeaveFileResponseDtos() {
        return leaveFileResponseDtos;
    }
}
