/*
 * Defines converter stage prototypes, each holding event names derived from its base name, and a
 * constructor that starts a timed instance of a prototype. A prototype has startTime 0 and is its
 * own origin. A timed instance copies the prototype's names, records the current time and points
 * origin at the prototype, so elapsedMillis measures from that moment.
 */
package app.analytics.events;

import com.fenlerel.android.ui.Debug;

public final class ConverterStages {
  public static final ConverterStages NONE;
  public static final Stage FORMATS;
  public static final Stage CREATE;
  public static final Stage START;
  public static final Stage UPLOAD;
  public static final Stage JOB;
  public static final Stage DOWNLOAD;

  static {
    // NONE is always null.
    NONE = null;
    FORMATS = new ConverterStages.Stage("formats");
    CREATE = new ConverterStages.Stage("create");
    START = new ConverterStages.Stage("start");
    UPLOAD = new ConverterStages.Stage("upload");
    JOB = new ConverterStages.Stage("job");
    DOWNLOAD = new ConverterStages.Stage("download");
  }

  public static final class Stage {
    public final long startTime;
    public final ConverterStages.Stage origin;
    public final String errorName;
    public final String cancelledName;
    public final String successName;
    public final String baseName;

    public Stage(String baseName) {
      this.baseName = baseName;
      // For "upload" this gives upload_error, upload_cancelled and converter_upload_success.
      this.errorName = baseName + "_error";
      this.cancelledName = baseName + "_cancelled";
      this.successName = "converter_" + baseName + "_success";
      this.startTime = 0L;
      this.origin = this;
    }

    public final long elapsedMillis() {
      // A zero startTime, as on any prototype, leads to -1. Otherwise, a start at 1000 read at
      // 3500 gives 2500.
      return Debug.checkSilently(this.startTime == 0L) ? -1L : System.currentTimeMillis() - this.startTime;
    }

    @Override
    public String toString() {
      return "Stage{" + this.baseName + '}';
    }

    // Starts a timed instance of the given stage.
    public Stage(ConverterStages.Stage prototype) {
      this.startTime = System.currentTimeMillis();
      this.origin = prototype;
      this.errorName = prototype.errorName;
      this.cancelledName = prototype.cancelledName;
      this.successName = prototype.successName;
      this.baseName = prototype.baseName;
    }
  }
}
