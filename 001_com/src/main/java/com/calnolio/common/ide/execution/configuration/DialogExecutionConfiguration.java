/*
 * Holds whether and where a dialog window is placed and sized: two master flags, each with
 * per-axis flags, plus the stored coordinates and a restart task. The same ten values are copied
 * to and from three stores under identical property names: a PanelModel, a persisted data map and
 * an IDE file header. setWindowLocationAndSize applies them to an XWindow, and updateFromRectangle
 * captures current bounds back into the values that are flagged. The width keys are spelled
 * "propDefineWidht" and "propWidht" in every store, and readers and writers must keep matching
 * literals.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.awt.Rectangle;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.ui_data.geom.Point;
import ln.ui_x.XWindow;

public class DialogExecutionConfiguration {

  /**
   * Panel keys. The map and header methods repeat these strings as literals, so renaming a
   * constant alone would make the panel disagree with stored data.
   */
  static final String definePositionKey = "propDefinePosition";
  static final String defineXPositionKey = "propDefineXPosition";
  static final String defineYPositionKey = "propDefineYPosition";
  static final String defineSizeKey = "propDefineSize";
  static final String defineWidthKey = "propDefineWidht";
  static final String defineHeightKey = "propDefineHeight";
  static final String xKey = "propX";
  static final String yKey = "propY";
  static final String widthKey = "propWidht";
  static final String heightKey = "propHeight";
  /**
   * The initializers give FALSE or NIL, but every constructor overwrites all ten fields.
   */
  private Bool definePosition = Bool.FALSE;
  private Bool defineXPosition = Bool.FALSE;
  private Bool defineYPosition = Bool.FALSE;
  private Bool defineSize = Bool.FALSE;
  private Bool defineWidth = Bool.FALSE;
  private Bool defineHeight = Bool.FALSE;
  private Int32 xPosition = Int32.NIL;
  private Int32 yPosition = Int32.NIL;
  private Int32 width = Int32.NIL;
  private Int32 height = Int32.NIL;

  /**
   * Is kept only in memory; none of the three write methods stores it.
   */
  private Runnable restartTask;

  /**
   * Unlike the field initializers, every flag here becomes Bool.NIL rather than FALSE.
   */
  public DialogExecutionConfiguration() {
    this.definePosition = Bool.NIL;
    this.defineXPosition = Bool.NIL;
    this.defineYPosition = Bool.NIL;
    this.defineSize = Bool.NIL;
    this.defineWidth = Bool.NIL;
    this.defineHeight = Bool.NIL;
    this.xPosition = Int32.NIL;
    this.yPosition = Int32.NIL;
    this.width = Int32.NIL;
    this.height = Int32.NIL;
  }

  /**
   * Reads the ten values under the keys that writeToPanel sets.
   */
  DialogExecutionConfiguration(PanelModel panelModel) {
    this.definePosition = panelModel.getValue(definePositionKey);
    this.defineXPosition = panelModel.getValue(defineXPositionKey);
    this.defineYPosition = panelModel.getValue(defineYPositionKey);
    this.defineSize = panelModel.getValue(defineSizeKey);
    this.defineWidth = panelModel.getValue(defineWidthKey);
    this.defineHeight = panelModel.getValue(defineHeightKey);
    this.xPosition = panelModel.getValue(xKey);
    this.yPosition = panelModel.getValue(yKey);
    this.width = panelModel.getValue(widthKey);
    this.height = panelModel.getValue(heightKey);
  }

  /**
   * Reads the ten keys that writeToBuilder injects, with the same spellings.
   */
  DialogExecutionConfiguration(ReadableDataMap<Text, Data> map) {
    this.definePosition = map.get(Text.valueOf("propDefinePosition"));
    this.defineXPosition = map.get(Text.valueOf("propDefineXPosition"));
    this.defineYPosition = map.get(Text.valueOf("propDefineYPosition"));
    this.defineSize = map.get(Text.valueOf("propDefineSize"));
    this.defineWidth = map.get(Text.valueOf("propDefineWidht"));
    this.defineHeight = map.get(Text.valueOf("propDefineHeight"));
    this.xPosition = map.get(Text.valueOf("propX"));
    this.yPosition = map.get(Text.valueOf("propY"));
    this.width = map.get(Text.valueOf("propWidht"));
    this.height = map.get(Text.valueOf("propHeight"));
  }

  /**
   * Each optional header value is cast to Bool or Int32, matching what writeToHeader stores.
   */
  public DialogExecutionConfiguration(IDEFileHeader fileHeader) {
    this.definePosition = (Bool) fileHeader.getOptionalData("propDefinePosition");
    this.defineXPosition = (Bool) fileHeader.getOptionalData("propDefineXPosition");
    this.defineYPosition = (Bool) fileHeader.getOptionalData("propDefineYPosition");
    this.defineSize = (Bool) fileHeader.getOptionalData("propDefineSize");
    this.defineWidth = (Bool) fileHeader.getOptionalData("propDefineWidht");
    this.defineHeight = (Bool) fileHeader.getOptionalData("propDefineHeight");
    this.xPosition = (Int32) fileHeader.getOptionalData("propX");
    this.yPosition = (Int32) fileHeader.getOptionalData("propY");
    this.width = (Int32) fileHeader.getOptionalData("propWidht");
    this.height = (Int32) fileHeader.getOptionalData("propHeight");
  }

  public void setWindowLocationAndSize(XWindow xWindow) {
    // Location is applied before size.
    applyLocation(xWindow);
    applySize(xWindow);
  }

  public void setRestartTask(Runnable restartTask) {
    this.restartTask = restartTask;
  }

  public Runnable getRestartTask() {
    return restartTask;
  }

  /**
   * A coordinate is captured only when both its master flag and its axis flag are true. For
   * example, with position and X defined but Y not, only xPosition becomes rectangle.x, and the
   * size stays as stored.
   */
  void updateFromRectangle(Rectangle rectangle) {
    if (definePosition.isTrue()) {
      if (defineXPosition.isTrue()) {
        this.xPosition = Int32.valueOf(rectangle.x);
      }
      if (defineYPosition.isTrue()) {
        this.yPosition = Int32.valueOf(rectangle.y);
      }
    }
    if (defineSize.isTrue()) {
      if (defineWidth.isTrue()) {
        this.width = Int32.valueOf(rectangle.width);
      }
      if (defineHeight.isTrue()) {
        this.height = Int32.valueOf(rectangle.height);
      }
    }
  }

  void writeToPanel(PanelModel panelModel) {
    panelModel.set(definePositionKey, this.definePosition);
    panelModel.set(defineXPositionKey, this.defineXPosition);
    panelModel.set(defineYPositionKey, this.defineYPosition);
    panelModel.set(defineSizeKey, this.defineSize);
    panelModel.set(defineWidthKey, this.defineWidth);
    panelModel.set(defineHeightKey, this.defineHeight);
    panelModel.set(xKey, this.xPosition);
    panelModel.set(yKey, this.yPosition);
    panelModel.set(widthKey, this.width);
    panelModel.set(heightKey, this.height);
  }

  void writeToHeader(IDEFileHeader fileHeader) {
    fileHeader.putOptionalData("propDefinePosition", this.definePosition);
    fileHeader.putOptionalData("propDefineXPosition", this.defineXPosition);
    fileHeader.putOptionalData("propDefineYPosition", this.defineYPosition);
    fileHeader.putOptionalData("propDefineSize", this.defineSize);
    fileHeader.putOptionalData("propDefineWidht", this.defineWidth);
    fileHeader.putOptionalData("propDefineHeight", this.defineHeight);
    fileHeader.putOptionalData("propX", this.xPosition);
    fileHeader.putOptionalData("propY", this.yPosition);
    fileHeader.putOptionalData("propWidht", this.width);
    fileHeader.putOptionalData("propHeight", this.height);
  }

  void writeToBuilder(ILinkedMapBuilder<Text, Data> builder) {
    builder.inject(Text.valueOf("propDefinePosition"), this.definePosition)
        .inject(Text.valueOf("propDefineXPosition"), this.defineXPosition)
        .inject(Text.valueOf("propDefineYPosition"), this.defineYPosition)
        .inject(Text.valueOf("propDefineSize"), this.defineSize)
        .inject(Text.valueOf("propDefineWidht"), this.defineWidth)
        .inject(Text.valueOf("propDefineHeight"), this.defineHeight)
        .inject(Text.valueOf("propX"), this.xPosition)
        .inject(Text.valueOf("propY"), this.yPosition)
        .inject(Text.valueOf("propWidht"), this.width)
        .inject(Text.valueOf("propHeight"), this.height);
  }

  private void applyLocation(XWindow xWindow) {
    // When definePosition is false, the window is not moved.
    if (definePosition.booleanValue()) {
      // Starts from the current location and replaces only flagged axes. For example, a window at
      // (100, 200) with only X defined and xPosition 50 moves to (50, 200).
      Point currentLocation = xWindow.getLocation();
      int x = currentLocation.x;
      int y = currentLocation.y;
      if (defineXPosition.booleanValue()) {
        x = this.xPosition.intValue();
      }
      if (defineYPosition.booleanValue()) {
        y = this.yPosition.intValue();
      }
      xWindow.setLocation(x, y);
    }
  }

  private void applySize(XWindow xWindow) {
    // Flagged dimensions replace the current ones: an 800x600 window with only height defined as
    // 400 becomes 800x400. Without defineSize, the window is packed instead.
    if (defineSize.booleanValue()) {
      int width = xWindow.getWidth();
      int height = xWindow.getHeight();
      if (defineWidth.booleanValue()) {
        width = this.width.intValue();
      }
      if (defineHeight.booleanValue()) {
        height = this.height.intValue();
      }
      xWindow.setSize(width, height);
    } else {
      xWindow.pack();
    }
  }
}
