package one.widebox.smartimemo.entity;

/**
 * One leave type of the yearly summary (listLeaveSummary's leaveSummaryResponseDtos). balance and
 * used are texts, shown as they are.
 */
public class Summary {
    private String type;
    /**
     * Texts formatted by the server; they are never summed or compared as numbers.
     */
    private String balance;
    private String used;

    public String getType() {
        return type;
    }

    public String getBalance() {
        return balance;
    }

    public String getUsed() {
        return used;
    }
}
