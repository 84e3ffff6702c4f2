package one.widebox.smartimemo.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A file attached to a leave, kept in Realm by its own id and found by leaveId.
 */
public class LeaveFile extends RealmObject {
    /**
     * One row per file id. Inserting a second file with an id already stored fails in Realm, so a
     * refresh must update the row instead.
     */
    @PrimaryKey
    private Long id;
    /**
     * A plain id rather than a Realm link, so Realm ties the file's row to no leave object.
     */
    private Long leaveId;
    private String fileName;
    private String filePath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(Long leaveId) {
        this.leaveId = leaveId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
