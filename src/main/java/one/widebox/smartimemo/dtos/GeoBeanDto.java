/*
 * Holds a named place with its latitude, longitude and address, all as strings, plus an id. The
 * constructor leaves the id null until setId assigns it. Coordinates are never parsed or
 * range-checked here, so callers must convert them to numbers themselves.
 */
package one.widebox.smartimemo.dtos;

public class GeoBeanDto {
  private Long id;

  private String geoName;
  private String geoLatitude;
  private String geoLontitude;
  private String geoAddress;

  /**
   * As the only constructor, it means there is no no-arg construction, and id is not among its
   * arguments.
   */
  public GeoBeanDto(String geoName, String geoLatitude, String geoLontitude, String geoAddress) {
    this.geoName = geoName;
    this.geoLatitude = geoLatitude;
    this.geoLontitude = geoLontitude;
    this.geoAddress = geoAddress;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getGeoName() {
    return geoName;
  }

  public void setGeoName(String geoName) {
    this.geoName = geoName;
  }

  public String getGeoLatitude() {
    return geoLatitude;
  }

  public void setGeoLatitude(String geoLatitude) {
    this.geoLatitude = geoLatitude;
  }

  public String getGeoLontitude() {
    return geoLontitude;
  }

  public void setGeoLontitude(String geoLontitude) {
    this.geoLontitude = geoLontitude;
  }

  public String getGeoAddress() {
    return geoAddress;
  }

  public void setGeoAddress(String geoAddress) {
    this.geoAddress = geoAddress;
  }
}
