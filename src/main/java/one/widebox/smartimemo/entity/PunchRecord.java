/*
 * Groups one day's Date, its display text and that day's punches, all given once to the
 * constructor.
 */
package one.widebox.smartimemo.entity;

import java.util.Date;
import java.util.List;

/**
 * The punches of one day, built by hand from listDailyPunchCard's answer.
 */
public class PunchRecord {
    private Date date;
    private String dateText;
    private List<PunchCardTime> punchCardTimes;

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getPunchCardTimes.
     */
    public PunchRecord(Date date, String dateText, List<PunchCardTime> punchCardTimes) {
        this.date = date;
        this.dateText = dateText;
        this.punchCardTimes = punchCardTimes;
    }

    public String getDateText() {
        return dateText;
    }

    public List<PunchCardTime> getPunchCardTimes() {
        return punchCardTimes;
    }
}
