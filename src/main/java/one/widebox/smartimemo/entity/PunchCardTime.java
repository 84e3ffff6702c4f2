package one.widebox.smartimemo.entity;

/**
 * One punch of a day, read by Gson; method is one of GEO, WIFI, IC, FP, SCAN, CODE, CAMERA.
 */
public class PunchCardTime {
    private String timeText;
    private String terminal;
    /**
     * Gson does not check this text, so a value outside the listed ones is kept unchanged.
     */
    private String method;

    public String getTimeText() {
        return timeText;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getMethod() {
        return method;
    }
}
