/*
 * Stores department leave records and the files attached to them in Realm. The work runs through
 * an async transaction on a temporary Looper of the calling thread. The array overload and the
 * single overload both match leaves by leaveId and files by file id, create missing rows, and copy
 * the DTO fields. The outcome is sent to the given Handler as message what REQUEST_SUCCESSFUL or
 * ADDITIONAL. Each callback then quits the Looper so that the blocked Looper.loop call returns.
 */
package one.widebox.smartimemo.service;

import static one.widebox.smartimemo.internal.ApplicationConstants.ADDITIONAL;
import static one.widebox.smartimemo.internal.ApplicationConstants.REQUEST_SUCCESSFUL;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.realm.Realm;

import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.dtos.LeaveFileResponseDto;
import one.widebox.smartimemo.dtos.LeaveOfDepartmentRequestDto;
import one.widebox.smartimemo.entity.LeaveFile;
import one.widebox.smartimemo.entity.LeaveOfDepartment;

public class LeaveOfDepartmentService {
    /**
     * Must run on a thread without a Looper; calling prepare twice throws. Looper.loop blocks this
     * thread until the save has reported, and the year and month arguments go unused.
     */
    public static void saveOrUpdate(final LeaveOfDepartmentRequestDto[] leaveOfDepartmentRequestDtos,int year, int month,final Handler handler)
    {
        // executeTransactionAsync delivers its onSuccess and onError callbacks through the Looper
        // of the calling thread, so one is prepared here.
        Looper.prepare();
        Realm realm= Realm.getDefaultInstance();
        // The body runs on a Realm background thread with its own Realm instance, which the realm
        // parameter names; it shadows the outer one.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (LeaveOfDepartmentRequestDto leaveOfDepartmentRequestDto:leaveOfDepartmentRequestDtos)
                {
                    // An existing leave with the same leaveId is updated. Otherwise a new one is
                    // created, and only at that point is its leaveId set.
                    LeaveOfDepartment leaveOfDepartment=realm.where(LeaveOfDepartment.class).equalTo("leaveId",leaveOfDepartmentRequestDto.getLeaveId()).findFirst();
                    if(leaveOfDepartment==null){
                        leaveOfDepartment=new LeaveOfDepartment();
                        leaveOfDepartment.setLeaveId(leaveOfDepartmentRequestDto.getLeaveId());
                    }

                    leaveOfDepartment.setDepartmentName(leaveOfDepartmentRequestDto.getDepartmentName());
                    leaveOfDepartment.setStaffNo(leaveOfDepartmentRequestDto.getStaffNo());
                    leaveOfDepartment.setStaffName(leaveOfDepartmentRequestDto.getStaffName());
                    leaveOfDepartment.setDateRange(leaveOfDepartmentRequestDto.getDateRange());
                    leaveOfDepartment.setDaysText(leaveOfDepartmentRequestDto.getDaysText());
                    // Begin and end dates arrive as strings and are turned into Date values by
                    // StringHelper.parseDate.
                    leaveOfDepartment.setBeginDate(StringHelper.parseDate(leaveOfDepartmentRequestDto.getBeginDate()));
                    leaveOfDepartment.setEndDate(StringHelper.parseDate(leaveOfDepartmentRequestDto.getEndDate()));
                    leaveOfDepartment.setDay(leaveOfDepartmentRequestDto.getDay());
                    leaveOfDepartment.setType(leaveOfDepartmentRequestDto.getType());
                    leaveOfDepartment.setBalance(leaveOfDepartmentRequestDto.getBalance());
                    leaveOfDepartment.setStatus(leaveOfDepartmentRequestDto.getStatus());
                    leaveOfDepartment.setRemark(leaveOfDepartmentRequestDto.getRemark());
                    leaveOfDepartment.setRejectReason(leaveOfDepartmentRequestDto.getRejectReason());

                    realm.copyToRealmOrUpdate(leaveOfDepartment);
                    // A leave without a file list is saved and the loop moves on to the next DTO.
                    if (leaveOfDepartmentRequestDto.getLeaveFileResponseDtos() == null)
                    {
                        continue;
                    }
                    for (LeaveFileResponseDto leaveFileResponseDto : leaveOfDepartmentRequestDto.getLeaveFileResponseDtos())
                    {
                        // Files are matched by their own id, and each one is tied to its leave
                        // through leaveId on the next lines.
                        LeaveFile leaveFile = realm.where(LeaveFile.class).equalTo("id",leaveFileResponseDto.getLeaveFileId()).findFirst();
                        if (leaveFile == null)
                        {
                            leaveFile = new LeaveFile();
                            leaveFile.setId(leaveFileResponseDto.getLeaveFileId());
                        }
                        leaveFile.setLeaveId(leaveOfDepartmentRequestDto.getLeaveId());
                        // This overload stores only the file path; the single-DTO overload also
                        // stores the file name.
                        leaveFile.setFilePath(leaveFileResponseDto.getFilePath());

                        realm.copyToRealmOrUpdate(leaveFile);
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                //Transaction was a success.
                Message msg=new Message();
                // The value 0 tells the handler that every leave and file in the batch was
                // written.
                msg.what=REQUEST_SUCCESSFUL;
                handler.sendMessage(msg);
                // Quitting the Looper lets the Looper.loop call below return, so the method can
                // finish.
                Looper.myLooper().quit();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                //Transaction failed and was automatically canceled.
                Message msg=new Message();
                // The error path sends ADDITIONAL (4), which differs from REQUEST_SUCCESSFUL (0). The
                // handler must tell the two apart by that value.
                msg.what=ADDITIONAL;
                handler.sendMessage(msg);
                Looper.myLooper().quit();
            }
        });
        // Blocks here until onSuccess or onError quits the Looper. The Realm is then closed after
        // the transaction has reported.
        Looper.loop();
        realm.close();
    }

    /**
     * Same save and the same handler messages as the array overload, but for one leave. It also
     * stores each file's name.
     */
    public static void saveOrUpdate(final LeaveOfDepartmentRequestDto leaveOfDepartmentRequestDto,final Handler handler)
    {
        Looper.prepare();
        Realm realm= Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LeaveOfDepartment leaveOfDepartment=realm.where(LeaveOfDepartment.class).equalTo("leaveId",leaveOfDepartmentRequestDto.getLeaveId()).findFirst();
                if(leaveOfDepartment==null){
                    leaveOfDepartment=new LeaveOfDepartment();
                    leaveOfDepartment.setLeaveId(leaveOfDepartmentRequestDto.getLeaveId());
                }

                leaveOfDepartment.setDepartmentName(leaveOfDepartmentRequestDto.getDepartmentName());
                leaveOfDepartment.setStaffNo(leaveOfDepartmentRequestDto.getStaffNo());
                leaveOfDepartment.setStaffName(leaveOfDepartmentRequestDto.getStaffName());
                leaveOfDepartment.setDateRange(leaveOfDepartmentRequestDto.getDateRange());
                leaveOfDepartment.setDaysText(leaveOfDepartmentRequestDto.getDaysText());
                leaveOfDepartment.setBeginDate(StringHelper.parseDate(leaveOfDepartmentRequestDto.getBeginDate()));
                leaveOfDepartment.setEndDate(StringHelper.parseDate(leaveOfDepartmentRequestDto.getEndDate()));
                leaveOfDepartment.setDay(leaveOfDepartmentRequestDto.getDay());
                leaveOfDepartment.setType(leaveOfDepartmentRequestDto.getType());
                leaveOfDepartment.setBalance(leaveOfDepartmentRequestDto.getBalance());
                leaveOfDepartment.setStatus(leaveOfDepartmentRequestDto.getStatus());
                leaveOfDepartment.setRemark(leaveOfDepartmentRequestDto.getRemark());
                leaveOfDepartment.setRejectReason(leaveOfDepartmentRequestDto.getRejectReason());

                realm.copyToRealmOrUpdate(leaveOfDepartment);
                // Files are written only when the DTO carries a file list.
                if (leaveOfDepartmentRequestDto.getLeaveFileResponseDtos() != null)
                {
                    for (LeaveFileResponseDto leaveFileResponseDto : leaveOfDepartmentRequestDto.getLeaveFileResponseDtos())
                    {
                        LeaveFile leaveFile = realm.where(LeaveFile.class).equalTo("id", leaveFileResponseDto.getLeaveFileId()).findFirst();
                        if (leaveFile == null)
                        {
                            leaveFile = new LeaveFile();
                            leaveFile.setId(leaveFileResponseDto.getLeaveFileId());
                        }
                        leaveFile.setLeaveId(leaveOfDepartmentRequestDto.getLeaveId());
                        leaveFile.setFileName(leaveFileResponseDto.getFileName());
                        leaveFile.setFilePath(leaveFileResponseDto.getFilePath());
                        realm.copyToRealmOrUpdate(leaveFile);
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                //Transaction was a success.
                Message msg=new Message();
                msg.what=REQUEST_SUCCESSFUL;
                handler.sendMessage(msg);
                Looper.myLooper().quit();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                //Transaction failed and was automatically canceled.
                Message msg=new Message();
                msg.what=ADDITIONAL;
                handler.sendMessage(msg);
                Looper.myLooper().quit();
            }
        });
        // This overload closes its Realm before entering the loop, the reverse order of the array
        // version.
        if (realm != null)
        {
            realm.close();
        }
        // Returns only after one of the two callbacks has quit the Looper.
        Looper.loop();
    }

}
