// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface Realm would generate for AttendanceRecord (not the real
 * library): the realmGet$/realmSet$ methods that the model class implements.
 */
public interface one_widebox_smartimemo_entity_AttendanceRecordRealmProxyInterface {

    Integer realmGet$beLateMinute();
    Integer realmGet$beLateMinute2();
    Date realmGet$date();
    String realmGet$dateText();
    String realmGet$description();
    Long realmGet$id();
    String realmGet$lateText();
    String realmGet$lateText2();
    Integer realmGet$leaveEarlyMinute();
    Integer realmGet$leaveEarlyMinute2();
    String realmGet$leaveEarlyText();
    String realmGet$leaveEarlyText2();
    String realmGet$lessPunchCard();
    Integer realmGet$overTimeMinute();
    Integer realmGet$overTimeMinute2();
    String realmGet$statusForApp();
    String realmGet$type();
    Integer realmGet$viewType();
    String realmGet$workEndTime();
    String realmGet$workEndTime2();
    String realmGet$workStartTime();
    String realmGet$workStartTime2();
    String realmGet$workTimePart1();
    String realmGet$workTimePart2();
    Boolean realmGet$working();

    void realmSet$beLateMinute(Integer value);
    void realmSet$beLateMinute2(Integer value);
    void realmSet$date(Date value);
    void realmSet$dateText(String value);
    void realmSet$description(String value);
    void realmSet$id(Long value);
    void realmSet$lateText(String value);
    void realmSet$lateText2(String value);
    void realmSet$leaveEarlyMinute(Integer value);
    void realmSet$leaveEarlyMinute2(Integer value);
    void realmSet$leaveEarlyText(String value);
    void realmSet$leaveEarlyText2(String value);
    void realmSet$lessPunchCard(String value);
    void realmSet$overTimeMinute(Integer value);
    void realmSet$overTimeMinute2(Integer value);
    void realmSet$statusForApp(String value);
    void realmSet$type(String value);
    void realmSet$viewType(Integer value);
    void realmSet$workEndTime(String value);
    void realmSet$workEndTime2(String value);
    void realmSet$workStartTime(String value);
    void realmSet$workStartTime2(String value);
    void realmSet$workTimePart1(String value);
    void realmSet$workTimePart2(String value);
    void realmSet$working(Boolean value);
}
