/*
 * Stores one day's attendance as a Realm model: clock-in and clock-out times, late, early-leave
 * and overtime minutes in two sets of fields (the second marked by a 2 suffix), plus status and
 * display texts and list UI state. Every persisted getter and setter goes through a realmGet$ or
 * realmSet$ method. On a plain instance these read and write the field, while a Realm-managed
 * proxy subclass overrides them to use the database, so the public accessors must not touch those
 * fields directly. The two ignored flags skip this path and live only on the Java object.
 */
package one.widebox.smartimemo.entity;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.one_widebox_smartimemo_entity_AttendanceRecordRealmProxyInterface;

import java.util.Date;

/**
 * Implementing the proxy interface supplies the realmGet$ and realmSet$ accessors that Realm
 * overrides on managed copies.
 */
public class AttendanceRecord extends RealmObject
        implements one_widebox_smartimemo_entity_AttendanceRecordRealmProxyInterface {
    /**
     * Two fixed int codes, 0 and 1; being static, they are not stored as columns.
     */
    public static final int PARENT_ITEM = 0;
    public static final int CHILD_ITEM = 1;
    /**
     * Primary key, so ids must be unique among stored records; as a boxed Long it may be null
     * until set.
     */
    @PrimaryKey
    private Long id;
    /**
     * The work-time parts are plain strings; nothing here parses or checks their format.
     */
    private String workTimePart1;
    private String workTimePart2;
    private String workStartTime;//上班
    private String workStartTime2;//上班
    private String workEndTime;//下班
    private String workEndTime2;//下班
    /**
     * Minute counts are boxed Integers, so each can be null and callers must check before unboxing
     * to int.
     */
    private Integer beLateMinute;//迟到了分钟
    private Integer beLateMinute2;//迟到了分钟
    private Integer leaveEarlyMinute;//早退分钟
    private Integer leaveEarlyMinute2;//早退分钟
    private Integer overTimeMinute;//加班分钟
    private Integer overTimeMinute2;//加班分钟
    private String statusForApp;//当天打卡的总体状态
    /**
     * dateText and date are stored separately; setting one never updates the other, so callers
     * must keep both consistent.
     */
    private String dateText;
    private Date date;
    private String description;
    /**
     * Boxed Boolean, so a record can be working, not working, or unset (null).
     */
    private Boolean working;
    private String type;
    private String lessPunchCard;
    private String lateText;
    private String leaveEarlyText;
    private String lateText2;
    private String leaveEarlyText2;

    @Ignore
    private boolean hasChild;
    /**
     * Unlike the flags around it, viewType is persisted and survives reloads.
     */
    private Integer viewType;
    @Ignore
    private boolean isExpand;//是否展开标识

    /**
     * Realm requires a public no-argument constructor; when the instance is a generated managed
     * proxy, this injects its object context before any accessor runs.
     */
    public AttendanceRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$id so a managed proxy returns the stored value rather than this
     * field.
     */
    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public String getDateText() {
        return realmGet$dateText();
    }

    public void setDateText(String dateText) {
        realmSet$dateText(dateText);
    }

    /**
     * May return null; see the working field.
     */
    public Boolean getWorking() {
        return realmGet$working();
    }

    public void setWorking(Boolean working) {
        realmSet$working(working);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getWorkTimePart1() {
        return realmGet$workTimePart1();
    }

    public void setWorkTimePart1(String workTimePart1) {
        realmSet$workTimePart1(workTimePart1);
    }

    public String getWorkTimePart2() {
        return realmGet$workTimePart2();
    }

    public void setWorkTimePart2(String workTimePart2) {
        realmSet$workTimePart2(workTimePart2);
    }

    public String getWorkStartTime() {
        return realmGet$workStartTime();
    }

    public void setWorkStartTime(String workStartTime) {
        realmSet$workStartTime(workStartTime);
    }

    public String getWorkEndTime() {
        return realmGet$workEndTime();
    }

    public void setWorkEndTime(String workEndTime) {
        realmSet$workEndTime(workEndTime);
    }

    public String getWorkStartTime2() {
        return realmGet$workStartTime2();
    }

    public void setWorkStartTime2(String workStartTime2) {
        realmSet$workStartTime2(workStartTime2);
    }

    public String getWorkEndTime2() {
        return realmGet$workEndTime2();
    }

    public void setWorkEndTime2(String workEndTime2) {
        realmSet$workEndTime2(workEndTime2);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    /**
     * Null means unset, not zero; unboxing it directly throws NullPointerException.
     */
    public Integer getBeLateMinute() {
        return realmGet$beLateMinute();
    }

    public void setBeLateMinute(Integer beLateMinute) {
        realmSet$beLateMinute(beLateMinute);
    }

    public Integer getBeLateMinute2() {
        return realmGet$beLateMinute2();
    }

    public void setBeLateMinute2(Integer beLateMinute2) {
        realmSet$beLateMinute2(beLateMinute2);
    }

    public Integer getLeaveEarlyMinute() {
        return realmGet$leaveEarlyMinute();
    }

    public void setLeaveEarlyMinute(Integer leaveEarlyMinute) {
        realmSet$leaveEarlyMinute(leaveEarlyMinute);
    }

    public Integer getLeaveEarlyMinute2() {
        return realmGet$leaveEarlyMinute2();
    }

    public void setLeaveEarlyMinute2(Integer leaveEarlyMinute2) {
        realmSet$leaveEarlyMinute2(leaveEarlyMinute2);
    }

    public Integer getOverTimeMinute() {
        return realmGet$overTimeMinute();
    }

    public void setOverTimeMinute(Integer overTimeMinute) {
        realmSet$overTimeMinute(overTimeMinute);
    }

    public Integer getOverTimeMinute2() {
        return realmGet$overTimeMinute2();
    }

    public void setOverTimeMinute2(Integer overTimeMinute2) {
        realmSet$overTimeMinute2(overTimeMinute2);
    }

    public String getStatusForApp() {
        return realmGet$statusForApp();
    }

    public void setStatusForApp(String statusForApp) {
        realmSet$statusForApp(statusForApp);
    }

    public String getLessPunchCard() {
        return realmGet$lessPunchCard();
    }

    public void setLessPunchCard(String lessPunchCard) {
        realmSet$lessPunchCard(lessPunchCard);
    }

    public String getLateText() {
        return realmGet$lateText();
    }

    public void setLateText(String lateText) {
        realmSet$lateText(lateText);
    }

    public String getLeaveEarlyText() {
        return realmGet$leaveEarlyText();
    }

    public void setLeaveEarlyText(String leaveEarlyText) {
        realmSet$leaveEarlyText(leaveEarlyText);
    }

    public String getLateText2() {
        return realmGet$lateText2();
    }

    public void setLateText2(String lateText2) {
        realmSet$lateText2(lateText2);
    }

    public String getLeaveEarlyText2() {
        return realmGet$leaveEarlyText2();
    }

    public void setLeaveEarlyText2(String leaveEarlyText2) {
        realmSet$leaveEarlyText2(leaveEarlyText2);
    }

    /**
     * Persisted like the other columns, so a value set here is kept in the database when the
     * object is managed.
     */
    public Integer getViewType() {
        return realmGet$viewType();
    }

    public void setViewType(Integer viewType) {
        realmSet$viewType(viewType);
    }

    /**
     * Reads the field directly because ignored fields have no Realm accessor; a new instance
     * starts with false.
     */
    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Not stored, so a copy read back from Realm starts with false regardless of what was set
     * before saving.
     */
    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    /**
     * On an unmanaged instance each realmGet$ returns its field; a generated proxy overrides it to
     * read the column of the same name, so these methods must match the persisted field list one
     * for one.
     */
    @Override
    public Integer realmGet$beLateMinute() {
        return beLateMinute;
    }

    @Override
    public Integer realmGet$beLateMinute2() {
        return beLateMinute2;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$dateText() {
        return dateText;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    /**
     * Backs getId; on a managed object the proxy reads the primary-key column.
     */
    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$lateText() {
        return lateText;
    }

    @Override
    public String realmGet$lateText2() {
        return lateText2;
    }

    @Override
    public Integer realmGet$leaveEarlyMinute() {
        return leaveEarlyMinute;
    }

    @Override
    public Integer realmGet$leaveEarlyMinute2() {
        return leaveEarlyMinute2;
    }

    @Override
    public String realmGet$leaveEarlyText() {
        return leaveEarlyText;
    }

    @Override
    public String realmGet$leaveEarlyText2() {
        return leaveEarlyText2;
    }

    @Override
    public String realmGet$lessPunchCard() {
        return lessPunchCard;
    }

    @Override
    public Integer realmGet$overTimeMinute() {
        return overTimeMinute;
    }

    @Override
    public Integer realmGet$overTimeMinute2() {
        return overTimeMinute2;
    }

    @Override
    public String realmGet$statusForApp() {
        return statusForApp;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    /**
     * Backs getViewType; unlike isExpand, this value goes through Realm.
     */
    @Override
    public Integer realmGet$viewType() {
        return viewType;
    }

    @Override
    public String realmGet$workEndTime() {
        return workEndTime;
    }

    @Override
    public String realmGet$workEndTime2() {
        return workEndTime2;
    }

    @Override
    public String realmGet$workStartTime() {
        return workStartTime;
    }

    @Override
    public String realmGet$workStartTime2() {
        return workStartTime2;
    }

    @Override
    public String realmGet$workTimePart1() {
        return workTimePart1;
    }

    @Override
    public String realmGet$workTimePart2() {
        return workTimePart2;
    }

    @Override
    public Boolean realmGet$working() {
        return working;
    }

    /**
     * On an unmanaged instance each realmSet$ only assigns the field; the proxy override writes to
     * the database, which Realm allows only inside a write transaction.
     */
    @Override
    public void realmSet$beLateMinute(Integer value) {
        this.beLateMinute = value;
    }

    @Override
    public void realmSet$beLateMinute2(Integer value) {
        this.beLateMinute2 = value;
    }

    @Override
    public void realmSet$date(Date value) {
        this.date = value;
    }

    @Override
    public void realmSet$dateText(String value) {
        this.dateText = value;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    /**
     * On a managed object Realm does not allow the primary key to change once the object exists,
     * so set the id before the record is stored.
     */
    @Override
    public void realmSet$id(Long value) {
        this.id = value;
    }

    @Override
    public void realmSet$lateText(String value) {
        this.lateText = value;
    }

    @Override
    public void realmSet$lateText2(String value) {
        this.lateText2 = value;
    }

    @Override
    public void realmSet$leaveEarlyMinute(Integer value) {
        this.leaveEarlyMinute = value;
    }

    @Override
    public void realmSet$leaveEarlyMinute2(Integer value) {
        this.leaveEarlyMinute2 = value;
    }

    @Override
    public void realmSet$leaveEarlyText(String value) {
        this.leaveEarlyText = value;
    }

    @Override
    public void realmSet$leaveEarlyText2(String value) {
        this.leaveEarlyText2 = value;
    }

    @Override
    public void realmSet$lessPunchCard(String value) {
        this.lessPunchCard = value;
    }

    @Override
    public void realmSet$overTimeMinute(Integer value) {
        this.overTimeMinute = value;
    }

    @Override
    public void realmSet$overTimeMinute2(Integer value) {
        this.overTimeMinute2 = value;
    }

    @Override
    public void realmSet$statusForApp(String value) {
        this.statusForApp = value;
    }

    @Override
    public void realmSet$type(String value) {
        this.type = value;
    }

    /**
     * Stores whatever Integer is given, including null; no range check ties it to the two static
     * codes.
     */
    @Override
    public void realmSet$viewType(Integer value) {
        this.viewType = value;
    }

    @Override
    public void realmSet$workEndTime(String value) {
        this.workEndTime = value;
    }

    @Override
    public void realmSet$workEndTime2(String value) {
        this.workEndTime2 = value;
    }

    @Override
    public void realmSet$workStartTime(String value) {
        this.workStartTime = value;
    }

    @Override
    public void realmSet$workStartTime2(String value) {
        this.workStartTime2 = value;
    }

    @Override
    public void realmSet$workTimePart1(String value) {
        this.workTimePart1 = value;
    }

    @Override
    public void realmSet$workTimePart2(String value) {
        this.workTimePart2 = value;
    }

    /**
     * Accepts null, which is kept as the unset state of working.
     */
    @Override
    public void realmSet$working(Boolean value) {
        this.working = value;
    }
}
