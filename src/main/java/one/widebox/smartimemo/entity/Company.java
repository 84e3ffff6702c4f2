/*
 * Holds one company's server addresses, feature flags and minimum Android app code as a Realm
 * object, with plain getters and setters and no logic of its own. Because the class extends
 * RealmObject, a managed instance is read and written through Realm's generated accessors, so its
 * setters work only inside a write transaction on that Realm's thread; on an unmanaged instance
 * they just set the field.
 */
package one.widebox.smartimemo.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in company's settings and feature switches, kept as a single Realm row with id 1.
 * The flags are boxed like CompanyDto's; canReadLeaveOfDepartment is stored as received, so it may
 * be null.
 */
public class Company extends RealmObject {
    /**
     * Realm keeps one row per id value, so saving another object with an id already stored through
     * an insert-or-update call replaces that row instead of adding a second one.
     */
    @PrimaryKey
    private int id;
    /**
     * Boxed Long, so a missing value stays null; unboxing it into a long without a check throws
     * NullPointerException.
     */
    private Long companyId;
    private String name;
    /**
     * The three addresses are stored as plain text, with no format check and no joining to one
     * another.
     */
    private String url;
    private String authenUrl;
    private String workCalendarUrl;
    /**
     * Every flag from here down is a boxed Boolean and can be null as well as true or false;
     * reading one into a boolean without a null check throws NullPointerException, while
     * Boolean.TRUE.equals(flag) treats null as off.
     */
    private Boolean active;
    private Boolean canChangePassword;
    private Boolean canCheckInOut;
    private Boolean canReadPunch;
    private Boolean canReadAttendance;
    private Boolean canReadLeave;
    private Boolean canReadHoliday;
    private Boolean canReadWorkCalendar;
    private Boolean openWifi;
    private Boolean strictWifiAddress;
    private Boolean openGeo;
    private Boolean openScan;
    private Boolean openQRCode;
    private Boolean openCamera;
    private Boolean canReadLeaveSummary;
    private Boolean canApplyLeave;
    private Boolean canApplyHalfDay;
    private Boolean canReadLeaveOfDepartment;
    /**
     * Kept as text, not a number, so comparing it with the installed version code needs parsing,
     * and a null or non-numeric value has to be handled by the caller.
     */
    private String androidMinAppCode;

    public int getId() {
        return id;
    }

    /**
     * Realm does not let the primary key of a managed object change, so the id is set before the
     * object is first saved.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthenUrl() {
        return authenUrl;
    }

    public void setAuthenUrl(String authenUrl) {
        this.authenUrl = authenUrl;
    }

    public String getWorkCalendarUrl() {
        return workCalendarUrl;
    }

    public void setWorkCalendarUrl(String workCalendarUrl) {
        this.workCalendarUrl = workCalendarUrl;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getCanChangePassword() {
        return canChangePassword;
    }

    public void setCanChangePassword(Boolean canChangePassword) {
        this.canChangePassword = canChangePassword;
    }

    public Boolean getCanCheckInOut() {
        return canCheckInOut;
    }

    public void setCanCheckInOut(Boolean canCheckInOut) {
        this.canCheckInOut = canCheckInOut;
    }

    public Boolean getCanReadPunch() {
        return canReadPunch;
    }

    public void setCanReadPunch(Boolean canReadPunch) {
        this.canReadPunch = canReadPunch;
    }

    public Boolean getCanReadAttendance() {
        return canReadAttendance;
    }

    public void setCanReadAttendance(Boolean canReadAttendance) {
        this.canReadAttendance = canReadAttendance;
    }

    public Boolean getCanReadLeave() {
        return canReadLeave;
    }

    public void setCanReadLeave(Boolean canReadLeave) {
        this.canReadLeave = canReadLeave;
    }

    public Boolean getCanReadHoliday() {
        return canReadHoliday;
    }

    public void setCanReadHoliday(Boolean canReadHoliday) {
        this.canReadHoliday = canReadHoliday;
    }

    public Boolean getCanReadWorkCalendar() {
        return canReadWorkCalendar;
    }

    public void setCanReadWorkCalendar(Boolean canReadWorkCalendar) {
        this.canReadWorkCalendar = canReadWorkCalendar;
    }

    public Boolean getOpenWifi() {
        return openWifi;
    }

    public void setOpenWifi(Boolean openWifi) {
        this.openWifi = openWifi;
    }

    public Boolean getStrictWifiAddress() {
        return strictWifiAddress;
    }

    public void setStrictWifiAddress(Boolean strictWifiAddress) {
        this.strictWifiAddress = strictWifiAddress;
    }

    public Boolean getOpenGeo() {
        return openGeo;
    }

    public void setOpenGeo(Boolean openGeo) {
        this.openGeo = openGeo;
    }

    public Boolean getOpenScan() {
        return openScan;
    }

    public void setOpenScan(Boolean openScan) {
        this.openScan = openScan;
    }

    public Boolean getOpenQRCode() {
        return openQRCode;
    }

    public void setOpenQRCode(Boolean openQRCode) {
        this.openQRCode = openQRCode;
    }

    public Boolean getOpenCamera() {
        return openCamera;
    }

    public void setOpenCamera(Boolean openCamera) {
        this.openCamera = openCamera;
    }

    public Boolean getCanReadLeaveSummary() {
        return canReadLeaveSummary;
    }

    public void setCanReadLeaveSummary(Boolean canReadLeaveSummary) {
        this.canReadLeaveSummary = canReadLeaveSummary;
    }

    public Boolean getCanApplyLeave() {
        return canApplyLeave;
    }

    public void setCanApplyLeave(Boolean canApplyLeave) {
        this.canApplyLeave = canApplyLeave;
    }

    public Boolean getCanApplyHalfDay() {
        return canApplyHalfDay;
    }

    public void setCanApplyHalfDay(Boolean canApplyHalfDay) {
        this.canApplyHalfDay = canApplyHalfDay;
    }

    public Boolean getCanReadLeaveOfDepartment() {
        return canReadLeaveOfDepartment;
    }

    /**
     * Stores exactly what is passed, null included; nothing here turns null into false.
     */
    public void setCanReadLeaveOfDepartment(Boolean canReadLeaveOfDepartment) {
        this.canReadLeaveOfDepartment = canReadLeaveOfDepartment;
    }

    public String getAndroidMinAppCode() {
        return androidMinAppCode;
    }

    /**
     * Stores the text unchanged, with no trimming or numeric check.
     */
    public void setAndroidMinAppCode(String androidMinAppCode) {
        this.androidMinAppCode = androidMinAppCode;
    }
}
