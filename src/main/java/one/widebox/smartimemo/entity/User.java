/*
 * Stores the signed-in staff member's identity, flags, device id, birthdate, one-time-code secret
 * and token expiry as a Realm object, with plain getters and setters and no logic. A managed
 * instance is read and written through Realm's accessors, and its setters work only inside a write
 * transaction.
 */
package one.widebox.smartimemo.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * The signed-in staff member, kept as a single Realm row keyed by staffId.
 */
public class User extends RealmObject {
    /**
     * Boxed Long key: Realm allows null for one row, and the key cannot change once managed, so it
     * is set before saving.
     */
    @PrimaryKey
    private Long staffId;
    private Long companyId;
    private String staffNo;
    private String name;
    /**
     * Boxed flags may be null; they need a null check before unboxing.
     */
    private Boolean enable;
    /**
     * Stored as given in the Realm file; Totp.code later turns this text into the HMAC key.
     */
    private String base32Secret;
    private Boolean manager;
    private String deviceId;
    private Date birthdate;
    /**
     * Only stored here; nothing in this class compares it with the clock.
     */
    private Date tokenValidTime;
    private Boolean approvalLeave;

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getBase32Secret() {
        return base32Secret;
    }

    public void setBase32Secret(String base32Secret) {
        this.base32Secret = base32Secret;
    }

    public Boolean getManager() {
        return manager;
    }

    public void setManager(Boolean manager) {
        this.manager = manager;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public Date getTokenValidTime() {
        return tokenValidTime;
    }

    public void setTokenValidTime(Date tokenValidTime) {
        this.tokenValidTime = tokenValidTime;
    }

    public Boolean getApprovalLeave() {
        return approvalLeave;
    }

    public void setApprovalLeave(Boolean approvalLeave) {
        this.approvalLeave = approvalLeave;
    }
}
