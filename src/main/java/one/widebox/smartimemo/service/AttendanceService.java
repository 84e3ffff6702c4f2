/*
 * Writes attendance records received from DTOs into Realm inside one transaction. Each DTO is
 * matched to a stored record by its date. If none matches, a new record is made with an id one
 * above the current record count, and then every DTO field is copied onto it.
 */
package one.widebox.smartimemo.service;

import io.realm.Realm;

import one.widebox.smartimemo.dtos.AttendanceRecordDto;
import one.widebox.smartimemo.entity.AttendanceRecord;

public class AttendanceService {
    @SuppressWarnings("unchecked")
    public static void saveOrUpdate(AttendanceRecordDto[] recordDtos)
    {
        Realm realm= Realm.getDefaultInstance();



        // All records in the array are written in this single transaction and become visible
        // together at the commit.
        realm.beginTransaction();
        for(AttendanceRecordDto recordDto:recordDtos)
        {
            // A record whose date is already stored is updated in place rather than duplicated.
            AttendanceRecord record=realm.where(AttendanceRecord.class).equalTo("date",recordDto.getDate()).findFirst();
            if(record==null){
                // The count is read again for each new record, so ids follow on from each other.
                // For example, with 5 stored records the next new one gets id 6 and the one after
                // it gets id 7.
                long count=realm.where(AttendanceRecord.class).count();
                record = new AttendanceRecord();
                record.setId(count+1);
            }
            record.setDate(recordDto.getDate());
            record.setDateText(recordDto.getDateText());
            record.setWorking(recordDto.getWorking());
            record.setDescription(recordDto.getDescription());
            record.setWorkTimePart1(recordDto.getWorkTimePart1());
            record.setWorkTimePart2(recordDto.getWorkTimePart2());
            record.setWorkStartTime(recordDto.getWorkStartTime());
            record.setWorkEndTime(recordDto.getWorkEndTime());
            record.setWorkStartTime2(recordDto.getWorkStartTime2());
            record.setWorkEndTime2(recordDto.getWorkEndTime2());
            record.setType(recordDto.getType());
            record.setBeLateMinute(recordDto.getLateMinute());
            record.setBeLateMinute2(recordDto.getLateMinute2());
            record.setLeaveEarlyMinute(recordDto.getLeaveEarlyMinute());
            record.setLeaveEarlyMinute2(recordDto.getLeaveEarlyMinute2());
            record.setOverTimeMinute(recordDto.getOverTimeMinute());
            record.setOverTimeMinute2(recordDto.getOverTimeMinute2());
            record.setStatusForApp(recordDto.getStatus());
            record.setLessPunchCard(recordDto.getLessPunchCard());
            record.setLateText(recordDto.getLateText());
            record.setLeaveEarlyText(recordDto.getLeaveEarlyText());
            record.setLateText2(recordDto.getLateText2());
            record.setLeaveEarlyText2(recordDto.getLeaveEarlyText2());
            // Every record saved here is marked PARENT_ITEM, whatever view type it had before.
            record.setViewType(AttendanceRecord.PARENT_ITEM);
            realm.copyToRealmOrUpdate(record);
        }
        // Commit comes before close so that the writes are kept.
        realm.commitTransaction();
        realm.close();
    }

}
