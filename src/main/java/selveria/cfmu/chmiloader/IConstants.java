/*
 * Holds shared constants; the release is read once at class load from the chmi.baseline system
 * property, else 1.0.
 */
package selveria.cfmu.chmiloader;

public interface IConstants {
  static final String DEFAULT_RELEASE = "1.0";
  static final String CHMI_BASELINE = "chmi.baseline";
  static final String CHMI_RELEASE = System.getProperty(CHMI_BASELINE, DEFAULT_RELEASE);
  static final String LOCAL_DOWNLOAD = "localdownload";
}
