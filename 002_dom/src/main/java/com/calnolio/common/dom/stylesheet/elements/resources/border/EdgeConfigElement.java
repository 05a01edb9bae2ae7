/*
 * Holds the configuration of one border edge: an EdgeType giving line width in pixels, dashing and
 * line count, on top of the paint state kept by AbstractColorableBorderPartConfig. It is built
 * either from a type with optional paint, or from XML, where the superclass reads its part first
 * and then edgeType is read. fillXMLElement writes the two parts back in the same order.
 * copyValues takes type, paint and paint adaption from another edge. createAdaption lets the
 * superclass record paint differences and then adds the edge type if it changed.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderPartAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EdgeConfigElement extends AbstractColorableBorderPartConfig implements BorderPartConfig {
  public enum EdgeType {
    /**
     * NO_LINE is the only constant with pixel 0, DASHED_LINE is the only dashed one, and
     * DOUBLE_LINE is the only one with two lines.
     */
    NO_LINE(UIText.DE("keine Linie"), 0, false, 1),
    LINE_1(UIText.DE("Volllinie, 1 Pixel"), 1, false, 1),
    LINE_2(UIText.DE("Volllinie, 2 Pixel"), 2, false, 1),
    LINE_3(UIText.DE("Volllinie, 3 Pixel"), 3, false, 1),
    DASHED_LINE(UIText.DE("Strichlinie"), 1, true, 1),
    DOUBLE_LINE(UIText.DE("Doppelte Linie"), 1, false, 2);

    private final UIText displayText;
    private final int pixel;
    private final boolean dashed;
    private final int lineNumber;

    EdgeType(@NotNull UIText displayText, int pixel, boolean dashed, int lineNumber) {
      this.displayText = displayText;
      this.pixel = pixel;
      this.dashed = dashed;
      this.lineNumber = lineNumber;
    }

    @Override
    public String toString() {
      return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }

    public int getPixel() {
      return pixel;
    }

    public boolean isDashed() {
      return dashed;
    }

    public int getLineNumber() {
      return lineNumber;
    }
  }

  private EdgeType edgeType;

  public EdgeConfigElement(EdgeType edgeType) {
    // Passes null for both paint and adaption to the superclass.
    this(edgeType, null, null);
  }

  public EdgeConfigElement(EdgeType edgeType, @Nullable PaintConfigElement paintElement, @Nullable ColorAdaption adaption) {
    super(paintElement, adaption);
    this.edgeType = edgeType;
  }

  public EdgeConfigElement(DOMImportExportHandler handler, LNElement xml) {
    super(handler, xml);

    // The superclass has read the XML first, so only edgeType is left. An attribute value that
    // names no constant makes valueOf throw an IllegalArgumentException.
    readEdgeType(xml);
  }

  @Override
  public void copyValues(@NotNull BorderPartConfig other) {
    if (other instanceof EdgeConfigElement) {
      EdgeConfigElement otherEdge = (EdgeConfigElement) other;

      // All three setters run even when one reports no change, so afterwards this edge matches the
      // other in type, paint and adaption.
      setEdgeType(otherEdge.getEdgeType());
      setPaintElement(otherEdge.getPaintElement());
      setPaintAdaption(otherEdge.getPaintAdaption());
    } else {
      throw new IllegalArgumentException(
              "Only EdgeConfigElements are allowed for these operation - not this " + other.getClass());
    }
  }

  @Override
  public BorderPartAdaption createAdaption(BorderPartConfig newComponent) {
    // Unlike copyValues there is no type check here: a non-edge argument fails at this cast with a
    // ClassCastException before the superclass sees it.
    EdgeConfigElement newEdge = (EdgeConfigElement) newComponent;

    BorderPartAdaption adaption = super.createAdaption(newEdge);

    try {
      if (edgeType != newEdge.getEdgeType()) {
        adaption.setAdaptedEdgeType(newEdge.getEdgeType());
      }
    } catch (IllegalArgumentException iae) {
      throw unwrapEdgeException(iae);
    }

    return adaption;
  }

  public EdgeType getEdgeType() {
    return edgeType;
  }

  @Override
  public boolean equals(Object o) {
    try {
      if (this == o) return true;
      // The superclass compares the paint state first, then the type is compared. This matches
      // hashCode, which combines the superclass hash with the type's hash.
      if (!(o instanceof EdgeConfigElement) || !super.equals(o)) return false;

      EdgeConfigElement that = (EdgeConfigElement) o;

      return edgeType == that.edgeType;
    } catch (IllegalArgumentException iae) {
      throw unwrapEdgeException(iae);
    }
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, a superclass hash of 2 gives 62 plus the type's hash, so both parts affect the
    // result.
    result = 31 * result + edgeType.hashCode();
    return result;
  }

  boolean setEdgeType(EdgeType edgeType) {
    try {
      // Calls equals on the current type, so edgeType must be non-null before this is called.
      // Returns true only on a real change.
      if (!this.edgeType.equals(edgeType)) {
        this.edgeType = edgeType;

        return true;
      } else {
        return false;
      }
    } catch (IllegalArgumentException iae) {
      throw unwrapEdgeException(iae);
    }
  }

  @Override
  public LNElement fillXMLElement(String edgeTag) {
    LNElement edgeElement = super.fillXMLElement(edgeTag);

    // Stores the constant's name next to the superclass attributes, so readEdgeType can restore
    // it.
    edgeElement.setAttribute("edgeType", XMLUtil.toString(edgeType.name()));
    return edgeElement;
  }

  private void readEdgeType(LNElement xml) {
    edgeType = EdgeType.valueOf(
            XMLUtil.getString(xml, "edgeType")
    );
  }

  private static IllegalArgumentException unwrapEdgeException(IllegalArgumentException exception) {
    return exception;
  }
}
