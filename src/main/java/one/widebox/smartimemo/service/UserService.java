/*
 * Keeps the single User row in Realm in step with user DTOs from the server. Each method takes the
 * first stored User, or makes a new one that carries only the DTO's staff id. It then copies its
 * chosen set of fields. saveOrUpdate also writes the staff number and the secret. saveOrUpdateOne
 * leaves those two alone. saveOrUpdateOne2 does the same work as saveOrUpdateOne through an async
 * transaction and then posts an event. updateBase32Secret changes the secret alone.
 */
package one.widebox.smartimemo.service;

import android.os.Looper;

import io.realm.Realm;

import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.components.EventFactory;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.dtos.UserDto;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.entity.User;

public class UserService {
    /**
     * A non-null staffNo is stored as the staff number. The name is only filled when the stored one
     * is blank, so later name changes are ignored.
     */
    public static void saveOrUpdate(String staffNo, UserDto userDto)
    {
        Realm realm= Realm.getDefaultInstance();
        //调用beginTransaction()方法后，操作realm数据库的代码都会在一个事务中执行。
        realm.beginTransaction();
        // Only the first User is read, so the staff id is set just when the row is created, and a
        // later DTO with a different staff id does not change it.
        User user=realm.where(User.class).findFirst();
        if(user==null){
            user=new User();
            user.setStaffId(userDto.getStaffId());
        }
        user.setCompanyId(userDto.getCompanyId());
        if (staffNo != null)
        {
            user.setStaffNo(staffNo);
        }
        if (StringHelper.isBlank(user.getName()))
        {
            user.setName(userDto.getName());
        }
        user.setEnable(userDto.getEnable());
        // The secret is written here and in updateBase32Secret; the two saveOrUpdateOne variants
        // never change it.
        user.setBase32Secret(userDto.getBase32Secret());
        user.setManager(userDto.getManager());
        user.setDeviceId(userDto.getDeviceId());
        user.setBirthdate(userDto.getBirthdate());
        user.setApprovalLeave(userDto.getApprovalLeave());
        //copyToRealmOrUpdate——如果已存在则更新，不存在则添加
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
    }
    /**
     * Same as saveOrUpdate, except that the staff number and the secret are left as they are.
     */
    public static void saveOrUpdateOne(UserDto userDto)
    {
        Realm realm= Realm.getDefaultInstance();
        //调用beginTransaction()方法后，操作realm数据库的代码都会在一个事务中执行。
        realm.beginTransaction();
        User user=realm.where(User.class).findFirst();
        if(user==null){
            user=new User();
            user.setStaffId(userDto.getStaffId());
        }
        user.setCompanyId(userDto.getCompanyId());
        // As in saveOrUpdate, a name is only written when the stored one is blank.
        if (StringHelper.isBlank(user.getName()))
        {
            user.setName(userDto.getName());
        }
        user.setEnable(userDto.getEnable());
        user.setManager(userDto.getManager());
        user.setDeviceId(userDto.getDeviceId());
        user.setBirthdate(userDto.getBirthdate());
        user.setApprovalLeave(userDto.getApprovalLeave());
        //copyToRealmOrUpdate——如果已存在则更新，不存在则添加
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * This blocks the calling thread in Looper.loop until the write has ended, so it must be given
     * a thread without a Looper. A failed write is thrown to the caller.
     */
    public static void saveOrUpdateOne2(final UserDto userDto)
    {
        Looper.prepare();
        Realm realm= Realm.getDefaultInstance();
        // A one-element array lets the anonymous onError callback hand its error back, since the
        // callbacks can only capture final locals.
        final Throwable[] failure = new Throwable[1];
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Runs on a Realm background thread with its own Realm instance. It applies the
                // same fields and rules as saveOrUpdateOne.
                User user=realm.where(User.class).findFirst();
                if(user==null){
                    user=new User();
                    user.setStaffId(userDto.getStaffId());
                }
                user.setCompanyId(userDto.getCompanyId());
                if (StringHelper.isBlank(user.getName()))
                {
                    user.setName(userDto.getName());
                }
                user.setEnable(userDto.getEnable());
                user.setManager(userDto.getManager());
                user.setDeviceId(userDto.getDeviceId());
                user.setBirthdate(userDto.getBirthdate());
                user.setApprovalLeave(userDto.getApprovalLeave());
                //copyToRealmOrUpdate——如果已存在则更新，不存在则添加
                realm.copyToRealmOrUpdate(user);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // After a successful write, an event of type "MainActivityToComeBackView" with
                // empty content is posted through EventBusUtils, before the loop is quit.
                BaseEvent baseEvent = EventFactory.getInstance();
                baseEvent.type = "MainActivityToComeBackView";
                baseEvent.content = "";
                EventBusUtils.post(baseEvent);
                Looper.myLooper().quit();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // The error is kept so it can be rethrown on the calling thread once Looper.loop
                // returns.
                failure[0] = error;
                Looper.myLooper().quit();
            }
        });
        Looper.loop();
        // The Realm is closed only after a callback has quit the loop, which means the transaction
        // has finished.
        realm.close();
        if (failure[0] != null) {
            // The failure is wrapped in an unchecked RuntimeException, with the original Throwable
            // kept as its cause.
            throw new RuntimeException(failure[0]);
        }
    }

    /**
     * Changes only the secret. If no User exists yet, it creates a row that holds just the staff
     * id and the secret.
     */
    public static void updateBase32Secret(UserDto userDto)
    {
        Realm realm= Realm.getDefaultInstance();

        //调用beginTransaction()方法后，操作realm数据库的代码都会在一个事务中执行。
        realm.beginTransaction();
        User user=realm.where(User.class).findFirst();
        if(user==null){
            user=new User();
            user.setStaffId(userDto.getStaffId());
        }

        user.setBase32Secret(userDto.getBase32Secret());
        //copyToRealmOrUpdate——如果已存在则更新，不存在则添加
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
    }

}
