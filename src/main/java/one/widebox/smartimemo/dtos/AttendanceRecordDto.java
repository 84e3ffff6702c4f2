/*
 * Holds one day's attendance values as a mutable bean: the 23-argument constructor fills every
 * field in one call, and a getter and setter pair then reads or replaces each field on its own.
 * Nothing here computes, checks or derives one value from another. A date and its text, or a
 * minute count and its text, therefore stay in step only if the caller keeps them so. Several time
 * and minute fields come as a plain and a "2" variant kept side by side.
 */
package one.widebox.smartimemo.dtos;

import java.util.Date;

public class AttendanceRecordDto {
  /**
   * The constructor and setter store the caller's Date object itself, and the getter returns it
   * uncopied, so changing that object elsewhere also changes this record.
   */
  private Date date;
  /**
   * Kept apart from date; setting one never updates the other.
   */
  private String dateText;
  /**
   * Boxed, so it may be null; unboxing a null, as in an if test, throws NullPointerException.
   */
  private Boolean working;
  private String description;
  private String workTimePart1;
  private String workTimePart2;
  private String workStartTime;
  private String workEndTime;
  private String workStartTime2;
  private String workEndTime2;
  private String type;
  /**
   * Capitalized unlike the other fields. The constructor and setter assign it without "this."
   * because their parameter is named lateMinute, a different name, so it does not shadow the field
   * and the plain assignment reaches it.
   */
  private Integer LateMinute;
  private Integer LateMinute2;
  private Integer leaveEarlyMinute;
  private Integer leaveEarlyMinute2;
  private Integer overTimeMinute;
  private Integer overTimeMinute2;
  private String status;
  private String lessPunchCard;
  private String lateText;
  private String leaveEarlyText;
  private String lateText2;
  private String leaveEarlyText2;


  /**
   * Every argument is positional and many share a type, so swapping two compiles without error.
   * The text group runs lateText, leaveEarlyText, lateText2, leaveEarlyText2, while the minute
   * group runs lateMinute, lateMinute2, leaveEarlyMinute, leaveEarlyMinute2, so the two groups do
   * not line up. As the only constructor, it means Java supplies no no-arg one.
   */
  public AttendanceRecordDto(Date date, String dateText, Boolean working, String description, String workTimePart1, String workTimePart2, String workStartTime, String workEndTime, String workStartTime2, String workEndTime2, String type, Integer lateMinute, Integer lateMinute2, Integer leaveEarlyMinute, Integer leaveEarlyMinute2, Integer overTimeMinute, Integer overTimeMinute2, String status, String lessPunchCard, String lateText, String leaveEarlyText, String lateText2, String leaveEarlyText2) {
    this.date = date;
    this.dateText = dateText;
    this.working = working;
    this.description = description;
    this.workTimePart1 = workTimePart1;
    this.workTimePart2 = workTimePart2;
    this.workStartTime = workStartTime;
    this.workEndTime = workEndTime;
    this.workStartTime2 = workStartTime2;
    this.workEndTime2 = workEndTime2;
    this.type = type;
    LateMinute = lateMinute;
    LateMinute2 = lateMinute2;
    this.leaveEarlyMinute = leaveEarlyMinute;
    this.leaveEarlyMinute2 = leaveEarlyMinute2;
    this.overTimeMinute = overTimeMinute;
    this.overTimeMinute2 = overTimeMinute2;
    this.status = status;
    this.lessPunchCard = lessPunchCard;
    this.lateText = lateText;
    this.leaveEarlyText = leaveEarlyText;
    this.lateText2 = lateText2;
    this.leaveEarlyText2 = leaveEarlyText2;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public String getDateText() {
    return dateText;
  }

  public void setDateText(String dateText) {
    this.dateText = dateText;
  }

  /**
   * Returns the stored Boolean as is, possibly null, so a caller that unboxes it needs a null
   * check first.
   */
  public Boolean getWorking() {
    return working;
  }

  public void setWorking(Boolean working) {
    this.working = working;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getWorkTimePart1() {
    return workTimePart1;
  }

  public void setWorkTimePart1(String workTimePart1) {
    this.workTimePart1 = workTimePart1;
  }

  public String getWorkTimePart2() {
    return workTimePart2;
  }

  public void setWorkTimePart2(String workTimePart2) {
    this.workTimePart2 = workTimePart2;
  }

  public String getWorkStartTime() {
    return workStartTime;
  }

  public void setWorkStartTime(String workStartTime) {
    this.workStartTime = workStartTime;
  }

  public String getWorkEndTime() {
    return workEndTime;
  }

  public void setWorkEndTime(String workEndTime) {
    this.workEndTime = workEndTime;
  }

  public String getWorkStartTime2() {
    return workStartTime2;
  }

  public void setWorkStartTime2(String workStartTime2) {
    this.workStartTime2 = workStartTime2;
  }

  public String getWorkEndTime2() {
    return workEndTime2;
  }

  public void setWorkEndTime2(String workEndTime2) {
    this.workEndTime2 = workEndTime2;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Returns the capitalized field; a null here means no value was given, not zero.
   */
  public Integer getLateMinute() {
    return LateMinute;
  }

  public void setLateMinute(Integer lateMinute) {
    LateMinute = lateMinute;
  }

  public Integer getLateMinute2() {
    return LateMinute2;
  }

  public void setLateMinute2(Integer lateMinute2) {
    LateMinute2 = lateMinute2;
  }

  public Integer getLeaveEarlyMinute() {
    return leaveEarlyMinute;
  }

  public void setLeaveEarlyMinute(Integer leaveEarlyMinute) {
    this.leaveEarlyMinute = leaveEarlyMinute;
  }

  public Integer getLeaveEarlyMinute2() {
    return leaveEarlyMinute2;
  }

  public void setLeaveEarlyMinute2(Integer leaveEarlyMinute2) {
    this.leaveEarlyMinute2 = leaveEarlyMinute2;
  }

  public Integer getOverTimeMinute() {
    return overTimeMinute;
  }

  public void setOverTimeMinute(Integer overTimeMinute) {
    this.overTimeMinute = overTimeMinute;
  }

  public Integer getOverTimeMinute2() {
    return overTimeMinute2;
  }

  public void setOverTimeMinute2(Integer overTimeMinute2) {
    this.overTimeMinute2 = overTimeMinute2;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getLessPunchCard() {
    return lessPunchCard;
  }

  public void setLessPunchCard(String lessPunchCard) {
    this.lessPunchCard = lessPunchCard;
  }

  public String getLateText() {
    return lateText;
  }

  /**
   * Replaces only the text; LateMinute keeps its old value, so both must be set to stay
   * consistent.
   */
  public void setLateText(String lateText) {
    this.lateText = lateText;
  }

  public String getLeaveEarlyText() {
    return leaveEarlyText;
  }

  public void setLeaveEarlyText(String leaveEarlyText) {
    this.leaveEarlyText = leaveEarlyText;
  }

  public String getLateText2() {
    return lateText2;
  }

  public void setLateText2(String lateText2) {
    this.lateText2 = lateText2;
  }

  public String getLeaveEarlyText2() {
    return leaveEarlyText2;
  }

  public void setLeaveEarlyText2(String leaveEarlyText2) {
    this.leaveEarlyText2 = leaveEarlyText2;
  }
}
