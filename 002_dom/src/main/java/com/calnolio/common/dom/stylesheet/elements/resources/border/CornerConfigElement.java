/*
 * Holds the configuration of one border corner: a CornerType that selects a radius of 0, 1, 5, 10
 * or 15, plus the two edges that meet at the corner. It takes pixel width, dashing and line count
 * from the primary edge, and reports that it can be rounded only when both edges share an edge
 * type. It is built either from a given type or from an XML element's cornerType attribute, and
 * fillXMLElement writes that attribute back. copyValues and createAdaption accept only another
 * corner, and createAdaption records the new type only when it differs.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderPartAdaption;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public final class CornerConfigElement implements BorderPartConfig {

  /**
   * STANDARD has radius 0, and the rounded constants carry the radius their labels show. toString
   * returns the localised label through DisplayDataFormatContextManager.
   */
  public enum CornerType {
    STANDARD(UIText.DE("[Standard]"), 0),
    ROUNDED_1(UIText.DE("1 Pixel"), 1),
    ROUNDED_5(UIText.DE("5 Pixel"), 5),
    ROUNDED_10(UIText.DE("10 Pixel"), 10),
    ROUNDED_15(UIText.DE("15 Pixel"), 15);

    private final UIText displayText;
    private final int radius;

    CornerType(@NotNull UIText displayText, int radius) {
      this.displayText = displayText;
      this.radius = radius;
    }

    @Override
    public String toString() {
      return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }

    public int getRadius() {
      return radius;
    }
  }

  /**
   * The constructors store the given edge objects themselves, so isDashed, getPixel, getNumber and
   * canBeRounded all see later changes to those edges.
   */
  private final EdgeConfigElement primaryEdge;
  private final EdgeConfigElement secondaryEdge;

  /**
   * Not final, because copyValues and setCornerType replace it.
   */
  private CornerType cornerType;

  public CornerConfigElement(EdgeConfigElement primaryEdge, EdgeConfigElement secondaryEdge,
                             CornerType cornerType) {
    this.primaryEdge = primaryEdge;
    this.secondaryEdge = secondaryEdge;
    this.cornerType = cornerType;
  }

  public CornerConfigElement(EdgeConfigElement primaryEdge, EdgeConfigElement secondaryEdge,
                             LNElement xml) {
    this.primaryEdge = primaryEdge;
    this.secondaryEdge = secondaryEdge;

    // If the cornerType attribute holds a name that matches no constant, CornerType.valueOf throws
    // an IllegalArgumentException.
    readCornerType(xml);
  }

  @Override
  public void copyValues(@NotNull BorderPartConfig other) {
    // Only the corner type is copied; the edge references stay as they were set at construction.
    if (other instanceof CornerConfigElement) {
      setCornerType(((CornerConfigElement) other).getCornerType());
    } else {
      throw new IllegalArgumentException(
              "Only CornerConfigElements are allowed for these operation - not this " + other);
    }
  }

  @Override
  public BorderPartAdaption createAdaption(BorderPartConfig newComponent) {
    if (newComponent instanceof CornerConfigElement) {
      CornerConfigElement newCornerType = (CornerConfigElement) newComponent;

      BorderPartAdaption adaption = new BorderPartAdaption();

      try {
        // If the type is unchanged, this method sets nothing on the adaption, so comparing two
        // corners of the same type returns an adaption without an adapted corner type.
        if (cornerType != newCornerType.getCornerType()) {
          adaption.setAdaptedCornerType(newCornerType.getCornerType());
        }
      } catch (IllegalArgumentException iae) {
        throw unwrapCornerException(iae);
      }

      return adaption;
    } else {
      throw new IllegalArgumentException(
              "Only CornerConfigElements are allowed for these operation - not this " + newComponent.getClass());
    }
  }

  /**
   * isDashed, getPixel and getNumber all follow the primary edge; only canBeRounded consults the
   * secondary edge.
   */
  public boolean isDashed() {
    return primaryEdge.getEdgeType().isDashed();
  }

  public int getPixel() {
    return primaryEdge.getEdgeType().getPixel();
  }

  public int getNumber() {
    return primaryEdge.getEdgeType().getLineNumber();
  }

  public boolean canBeRounded() {
    // Rounding needs both edges to have the same EdgeType. For example, LINE_2 with LINE_2 gives
    // true, while LINE_2 with DOUBLE_LINE gives false.
    return Util.equals(primaryEdge.getEdgeType(), secondaryEdge.getEdgeType());
  }

  @Override
  public boolean equals(Object o) {
    try {
      if (this == o) return true;
      if (!(o instanceof CornerConfigElement)) return false;

      CornerConfigElement that = (CornerConfigElement) o;

      // The edges are not compared, so two corners between different edges are equal whenever
      // their types match.
      if (cornerType != that.cornerType) return false;
    } catch (IllegalArgumentException iae) {
      throw unwrapCornerException(iae);
    }

    return true;
  }

  @Override
  public int hashCode() {
    // equal elements only share the corner type, so the hash depends on it alone
    return cornerType.hashCode();
  }

  @Override
  public void register(Set<DOMNodeListener.Subject> properties) {
    // do nothing because CornerConfigElement don't have nodes
  }

  @Override
  public void nodeKilled(AbstractDOMNode node) {
    // do nothing because CornerConfigElement don't have nodes
  }

  /**
   * Returns true only when the type actually changes; setting the current type again returns false
   * and leaves the object as it was.
   */
  boolean setCornerType(CornerType cornerType) {
    try {
      if (this.cornerType != cornerType) {
        this.cornerType = cornerType;
        return true;
      } else {
        return false;
      }
    } catch (IllegalArgumentException iae) {
      throw unwrapCornerException(iae);
    }
  }

  CornerType getCornerType() {
    return cornerType;
  }

  @Override
  public LNElement fillXMLElement(String edgeTag) {
    LNElement edgeElement = new LNElement(edgeTag);

    // The constant's name is stored rather than its display text, so readCornerType can restore it
    // with valueOf.
    edgeElement.setAttribute("cornerType", XMLUtil.toString(cornerType.name()));
    return edgeElement;
  }

  private void readCornerType(LNElement xml) {
    cornerType = CornerType.valueOf(
            XMLUtil.getString(xml, "cornerType")
    );
  }

  private static IllegalArgumentException unwrapCornerException(IllegalArgumentException exception) {
    return exception;
  }
}
