package one.widebox.smartimemo.dtos;

import java.util.Date;

/**
 * The signed-in staff member as the server sends it (login, findStaffProfile, updateBase32Secret
 * and the web sign-in page); read by Gson, so the JSON keys are the field names. The dates come
 * as ISO-8601 text.
 */
public class UserDto {
    private Long staffId;
    private String staffNo;
    private String name;
    private Long companyId;
    /**
     * The token issued at sign-in; tokenValidTime is the time until which it holds.
     */
    private String token;
    private Date tokenValidTime;
    /**
     * Boxed, so a key missing from the JSON leaves the field null rather than false; unboxing it
     * in a plain if throws.
     */
    private Boolean enable;
    private Boolean manager;
    private Boolean approvalLeave;
    private String deviceId;
    private Date birthdate;
    /**
     * The secret that Totp.code turns into the user's one-time code.
     */
    private String base32Secret;

    public Long getStaffId() {
        return staffId;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public String getName() {
        return name;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getToken() {
        return token;
    }

    public Date getTokenValidTime() {
        return tokenValidTime;
    }

    public Boolean getEnable() {
        return enable;
    }

    public Boolean getManager() {
        return manager;
    }

    public Boolean getApprovalLeave() {
        return approvalLeave;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public String getBase32Secret() {
        return base32Secret;
    }
}
