package one.widebox.smartimemo.dtos;

/**
 * A public holiday, read by Gson from listHoliday's holidayResponseDtos. amOrPm may be null or
 * blank for a whole day.
 */
public class PublicHolidayDto {
    /**
     * Gson fills these fields by name, so renaming one stops it matching its key.
     */
    private String dateText;
    private String amOrPm;
    private String description;

    public String getDateText() {
        return dateText;
    }

    public String getAmOrPm() {
        return amOrPm;
    }

    public String getDescription() {
        return description;
    }
}
