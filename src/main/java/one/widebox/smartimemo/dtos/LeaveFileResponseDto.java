package one.widebox.smartimemo.dtos;

/**
 * A file attached to a leave, nested in LeaveOfDepartmentRequestDto.
 */
public class LeaveFileResponseDto {
    /**
     * Gson fills these fields by name, so renaming a field stops it matching its JSON key.
     */
    private Long leaveFileId;
    private String fileName;
    private String filePath;

    public Long getLeaveFileId() {
        return leaveFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
