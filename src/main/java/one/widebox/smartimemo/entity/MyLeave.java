package one.widebox.smartimemo.entity;

/**
 * One of the user's own leaves, read by Gson from listLeave's leaveResponseDtos; the JSON keys are
 * the field names. leaveId may be null.
 */
public class MyLeave {
    /**
     * Boxed because the server may omit it, so check it for null before using it as a key.
     */
    private Long leaveId;
    private String dateRange;
    private String daysText;

    public Long getLeaveId() {
        return leaveId;
    }

    public String getDateRange() {
        return dateRange;
    }

    public String getDaysText() {
        return daysText;
    }
}
