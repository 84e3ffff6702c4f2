/*
 * Carries one company's settings as a mutable bean: address strings, a long run of Boolean
 * switches and a minimum app code string, each read and written through its own getter and setter.
 * The class declares no constructor, so Java's default no-arg one creates it with every field
 * null. Values appear only as setters are called. Nothing here validates, defaults or cross-checks
 * any field, so a caller reading a switch must handle null as well as true and false.
 */
package one.widebox.smartimemo.dtos;

public class CompanyDto {
  /**
   * Boxed Long, null until setCompanyId runs; compare two ids with equals, since == on Long
   * objects tests identity.
   */
  private Long companyId;
  private String name;
  /**
   * The three address fields are plain strings, stored as given with no format check.
   */
  private String url;
  private String authenUrl;
  private String workCalendarUrl;
  /**
   * Every Boolean from here down starts null. Unboxing one directly, as in if (dto.getActive()),
   * throws NullPointerException, while Boolean.TRUE.equals(dto.getActive()) yields false for both
   * null and false.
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
  private Boolean canApplyHalfDay;
  private Boolean canReadLeaveSummary;
  private Boolean canApplyLeave;
  private Boolean canReadLeaveOfDepartment;

  /**
   * Held as a String. Comparing two codes with compareTo orders them as text, so "10" comes before
   * "9", and any numeric comparison needs the caller to parse them first.
   */
  private String androidMinAppCode;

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

  /**
   * Null is accepted here and stays distinct from false for any caller that tests for null first.
   */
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

  /**
   * Set independently of canApplyLeave; nothing here makes one depend on the other.
   */
  public Boolean getCanApplyHalfDay() {
    return canApplyHalfDay;
  }

  public void setCanApplyHalfDay(Boolean canApplyHalfDay) {
    this.canApplyHalfDay = canApplyHalfDay;
  }

  public Boolean getCanReadLeaveOfDepartment() {
    return canReadLeaveOfDepartment;
  }

  public void setCanReadLeaveOfDepartment(Boolean canReadLeaveOfDepartment) {
    this.canReadLeaveOfDepartment = canReadLeaveOfDepartment;
  }

  public String getAndroidMinAppCode() {
    return androidMinAppCode;
  }

  public void setAndroidMinAppCode(String androidMinAppCode) {
    this.androidMinAppCode = androidMinAppCode;
  }
}
