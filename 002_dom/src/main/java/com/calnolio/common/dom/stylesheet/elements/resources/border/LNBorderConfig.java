package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_util.Util;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration of a border, including style and all edges and corners.
 */
public class LNBorderConfig {

  /**
   * Mapping between the constants of {@link BorderPart} and the configurations for each part.
   */
  private final Map<BorderPart, BorderPartConfig> parts = new HashMap<BorderPart, BorderPartConfig>();

  /**
   * Creates the default configuration for a border.
   */
  public LNBorderConfig() {
    // create edges
      final EdgeConfigElement top = new EdgeConfigElement(EdgeConfigElement.EdgeType.LINE_1);
      final EdgeConfigElement right = new EdgeConfigElement(EdgeConfigElement.EdgeType.LINE_1);
      final EdgeConfigElement bottom = new EdgeConfigElement(EdgeConfigElement.EdgeType.LINE_1);
      final EdgeConfigElement left = new EdgeConfigElement(EdgeConfigElement.EdgeType.LINE_1);
      parts.put(BorderPart.TOP, top);
      parts.put(BorderPart.RIGHT, right);
      parts.put(BorderPart.BOTTOM, bottom);
      parts.put(BorderPart.LEFT, left);
    // create corners
      parts.put(BorderPart.TOP_RIGHT, new CornerConfigElement(right, top, CornerConfigElement.CornerType.STANDARD));
      parts.put(BorderPart.BOTTOM_RIGHT, new CornerConfigElement(right, bottom, CornerConfigElement.CornerType.STANDARD));
      parts.put(BorderPart.BOTTOM_LEFT, new CornerConfigElement(left, bottom, CornerConfigElement.CornerType.STANDARD));
      parts.put(BorderPart.TOP_LEFT, new CornerConfigElement(left, top, CornerConfigElement.CornerType.STANDARD));
  }

  /**
   * Creates a border configuration from XML.
   * @param domExportHandler Needed for creation
   * @param xml The XML
   */
  public LNBorderConfig(DOMImportExportHandler domExportHandler, LNElement xml) {
    importXML(domExportHandler, xml);
  }

  public LNBorderConfig cloneConfig() {
    // The clone starts from defaults, which gives it its own edge objects and freshly linked
    // corners. Values are then copied part by part, so it shares no part objects with this config.
    final LNBorderConfig clone = new LNBorderConfig();

    clone.getEdgeTop().copyValues(this.getEdgeTop());
    clone.getEdgeRight().copyValues(this.getEdgeRight());
    clone.getEdgeBottom().copyValues(this.getEdgeBottom());
    clone.getEdgeLeft().copyValues(this.getEdgeLeft());

    clone.getCornerTopLeft().copyValues(this.getCornerTopLeft());
    clone.getCornerTopRight().copyValues(this.getCornerTopRight());
    clone.getCornerBottomLeft().copyValues(this.getCornerBottomLeft());
    clone.getCornerBottomRight().copyValues(this.getCornerBottomRight());

    return clone;
  }

  /**
   * Gets the configuration for the given part, or <code>null</code> if no part with the given key exists.
   * @param part The part to get config for
   * @return A configuration, maybe <code>null</code>
   */
  public BorderPartConfig getPartConfig(BorderPart part) {
    // Returns null for a part that is not in the map.
    return parts.get(part);
  }

  /**
   * Sets the paint for a number of parts. A <code>null</code> paint is not applied. Non-edge parts are ignored.
   * Does <b>not</b> modify an adaption, use {@link #setPaintAdaption(Set, PaintAdaption)} for that.
   * Contrary to the mass-properties in other config elements, the paint will not be automatically set on corners, but
   * if you set it on all parts, it is the same.
   * @param parts The parts to set the paint on
   * @param paint The paint to set
   * @return <code>true</code> if any parts were modified
   */
  public boolean setPaint(Set<BorderPart> parts, PaintConfigElement paint) {
    return setProperty(new PaintProperty(paint, parts));
  }

  /**
   * Sets the adaption for a number of parts. Non-edge parts are ignored.
   * Contrary to the mass-properties in other config elements, the adaption will not be automatically set on corners,
   * but if you set it on all parts, it is the same.
   * @param parts The parts to set the adaption on
   * @param adaption The adaption to set
   * @return <code>true</code> if any parts were modified
   */
  public boolean setPaintAdaption(Set<BorderPart> parts, PaintAdaption adaption) {
    return setProperty(new PaintAdaptionProperty(adaption, parts));
  }

  /**
   * Sets the edge type for a number of parts. Non-edge parts are ignored.
   * @param parts The parts to set the edge type on
   * @param type The type to set
   * @return <code>true</code> if any parts were modified
   */
  public boolean setEdgeType(Set<BorderPart> parts, EdgeConfigElement.EdgeType type) {
    return setProperty(new EdgeTypeProperty(type, parts));
  }

  /**
   * Sets the corner type for a number of parts. Non-corner parts are ignored.
   * @param parts The parts to set the corner type on
   * @param type The type to set
   * @return <code>true</code> if any parts were modified
   */
  public boolean setCornerType(Set<BorderPart> parts, CornerConfigElement.CornerType type) {
    return setProperty(new CornerTypeProperty(type, parts));
  }

  /**
   * Sets a property on a number of parts. A <code>null</code> value is only applied if the property allows it.
   * @param property The property to set
   * @return <code>true</code> if any parts were changed
   */
  public boolean setProperty(BorderProperty property) {
    // For a property that allows null, a null value is applied as well. This is how
    // setPaintAdaption can clear an adaption. Any other property with a null value returns false
    // and leaves all parts unchanged.
    if (property.nullIsAllowed())
    {
      return applyProperty(property);
    }
    else if (property.getProperty() != null)
    {
      return applyProperty(property);
    }
    else
    {
      return false;
    }
  }


  /**
   * Gets the paint shared by all of the given parts, or <code>null</code> if the paint is empty for any or all parts.
   * <br><i>Note on renderer code:</i> The extra results that this function can return compared to all other getters
   * mean that you should check for at least one colorable part being present in order to select one of three different
   * ways in which to paint, <code>this.getEdgeType(parts).getPixel() > 0</code> is a good condition for that.
   * @param parts The parts to get the paint for
   * @return The paint shared by the given parts, may be <code>null</code>
   */
  public PaintConfigElement getPaint(Set<BorderPart> parts) {
    return (PaintConfigElement)getProperty(new PaintProperty(parts), true);
  }

  /**
   * Gets the corner type shared by all of the given parts, or <code>null</code> if the corner type is different for any
   * or all parts.
   * @param parts The parts to get the corner type for
   * @return The corner type shared by the given parts or <code>null</code>
   */
  public CornerConfigElement.CornerType getCornerType(Set<BorderPart> parts) {
    return (CornerConfigElement.CornerType) getProperty(new CornerTypeProperty(parts), false);
  }

  /**
   * Gets the edge type shared by all of the given parts, or <code>null</code> if the edge type is different for any or
   * all parts.
   * @param parts The parts to get the edge type for
   * @return The edge type shared by the given parts or <code>null</code>
   */
  public EdgeConfigElement.EdgeType getEdgeType(Set<BorderPart> parts) {
    return (EdgeConfigElement.EdgeType) getProperty(new EdgeTypeProperty(parts), false);
  }

  /**
   * Gets the adaption shared by all of the given parts. If the given parts have no shared paint, the empty adaption of
   * the given paint is returned, or an empty color adaption if no paint is given.
   * @param parts The parts to get the adaption for
   * @param defaultPaint The default paint element to get the empty adaption from, may be <code>null</code>
   * @return The adaption shared by the given parts or an empty adaption
   */
  public PaintAdaption getPaintAdaption(Set<BorderPart> parts, @Nullable PaintConfigElement defaultPaint) {
    // Without a shared paint there is no adaption to compare, so an empty adaption is returned
    // directly. It comes from the default paint when one is given, otherwise it is a color
    // adaption.
    if (getPaint(parts) == null)
    {
      return emptyAdaption(defaultPaint);
    }
    else
    {
      // Only reached when the colorable parts share one non-null paint, so the default paint is
      // only used for non-edge parts and for the many-value. Both of those use the empty adaption
      // of the default paint, or an empty color adaption if no default was passed in.
      return (PaintAdaption)getProperty(new PaintAdaptionProperty(parts, defaultPaint), true);
    }
  }

  /**
   * The empty adaption of the given paint, or an empty color adaption if no paint is given.
   */
  private static PaintAdaption emptyAdaption(@Nullable PaintConfigElement paint) {
    return paint == null ? ColorAdaption.createEmptyAdaption() : paint.getEmptyAdaption();
  }

  /**
   * A generic way of getting a value shared by all of the given parts.
   * @param property The property to get
   * @param onlyColorable Only use colorable parts
   * @return The value shared by the given parts, or the property's many-value if the value is different for two or more
   * parts or <code>null</code>
   */
  public Object getProperty(BorderProperty property, boolean onlyColorable) {
    // collect
    Object collected = null;
    boolean invalid = false;
    boolean firstProperty = true;
    for (BorderPart part : property.getParts()) {
      // With onlyColorable set, parts that are not ColorableBorderPartConfig are skipped before
      // reading. This happens for paint and adaption reads, so a missing paint on such a part
      // cannot count as a conflict.
      if (onlyColorable && !(parts.get(part) instanceof ColorableBorderPartConfig))
      {
        continue;
      }
      Object read = property.read(parts.get(part));
      // A sentinel means the part lacks this property. It is skipped without becoming the first
      // value, so a set that mixes edges and corners is judged only on the parts that carry the
      // property.
      if (!(read instanceof Sentinel))
      {
        if (firstProperty)
        {
          collected = read;
          firstProperty = false;
        }
        else if (collected != null && !collected.equals(read))
        {
          // a different property than before
          invalid = true;
          break;
        }
      }
    }
    // Yields the many-value both when two parts disagree and when every read part gave null or a
    // sentinel. A null from the first part also turns off the comparison for all later parts,
    // because the comparison only runs while collected is non-null. For example, reading paints
    // null then red returns the many-value, but red then null counts as a conflict.
    return (invalid || collected == null) ? property.getManyValue() : collected;
  }

  /**
   * Checks the state of all corners and resets those whose connected edges differ to the standard corner type.
   * @return <code>true</code> if any corner was changed.
   */
  public boolean checkAllCornerState() {
    // The non-short-circuit | makes every corner get normalized, even after an earlier corner
    // already reported a change.
    return
      normalizeCorner(BorderPart.BOTTOM_LEFT) |
      normalizeCorner(BorderPart.BOTTOM_RIGHT) |
      normalizeCorner(BorderPart.TOP_RIGHT) |
      normalizeCorner(BorderPart.TOP_LEFT);
  }

  /**
   * Helper method to normalize a corner, i.e. make it standard in case its two edges have different types.
   * @param corner The corner
   * @return <code>true</code> if the corner was changed
   */
  private boolean normalizeCorner(BorderPart corner) {
    boolean modified = false;
    // The corner resolves its two edge types through this config, so the edges must already be in
    // parts. If either type differs, the corner is forced back to STANDARD.
    if (!Util.equals(corner.getEndEdgeType(this), corner.getStartEdgeType(this)))
    {
      modified |= setCornerType(Collections.singleton(corner), CornerConfigElement.CornerType.STANDARD);
    }
    return modified;
  }

  public EdgeConfigElement getEdgeTop() {
    return (EdgeConfigElement)parts.get(BorderPart.TOP);
  }

  public EdgeConfigElement getEdgeRight() {
    return (EdgeConfigElement)parts.get(BorderPart.RIGHT);
  }

  public EdgeConfigElement getEdgeBottom() {
    return (EdgeConfigElement)parts.get(BorderPart.BOTTOM);
  }

  public EdgeConfigElement getEdgeLeft() {
    return (EdgeConfigElement)parts.get(BorderPart.LEFT);
  }

  public CornerConfigElement getCornerTopLeft() {
    return (CornerConfigElement)parts.get(BorderPart.TOP_LEFT);
  }

  public CornerConfigElement getCornerBottomLeft() {
    return (CornerConfigElement)parts.get(BorderPart.BOTTOM_LEFT);
  }

  public CornerConfigElement getCornerBottomRight() {
    return (CornerConfigElement)parts.get(BorderPart.BOTTOM_RIGHT);
  }

  public CornerConfigElement getCornerTopRight() {
    return (CornerConfigElement)parts.get(BorderPart.TOP_RIGHT);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final LNBorderConfig that = (LNBorderConfig)o;

    // Equality and the hash code depend only on the part map, so two configs with equal parts are
    // equal.
    return parts.equals(that.parts);
  }

  @Override
  public int hashCode() {
    return parts.hashCode();
  }

  void nodeKilled(AbstractDOMNode node) {
    // The node is passed on to every part, edges and corners alike.
    for (BorderPartConfig borderPartConfig : parts.values())
    {
      borderPartConfig.nodeKilled(node);
    }
  }

  void register(Set<DOMNodeListener.Subject> nodes) {
    // Each part adds its own subjects to the given set.
    for (BorderPartConfig borderPartConfig : parts.values())
    {
      borderPartConfig.register(nodes);
    }
  }

  /**
   * Creates a warning in case the border is meant to be visible but no paint is set.
   * @param warnings The list of warnings to add to
   */
  void collectPaintWarnings(List<Data> warnings) {
    // find all edges that are styled but missing paint
    final List<String> edgeNames = new ArrayList<String>();
    for (Map.Entry<BorderPart, BorderPartConfig> entry : parts.entrySet())
    {
      final BorderPartConfig partConfig = entry.getValue();
      final PaintConfigElement paint = (partConfig instanceof ColorableBorderPartConfig)
                                       ? ((ColorableBorderPartConfig)partConfig).getPaintElement()
                                       : null;
      // Only edges that are visible, meaning their edge type's pixel count is above 0, and that
      // have no paint are reported. Corners are never reported.
      if (partConfig instanceof ColorableBorderPartConfig && paint == null && partConfig instanceof EdgeConfigElement && ((EdgeConfigElement)partConfig).getEdgeType().getPixel() > 0)
      {
        edgeNames.add(DisplayDataFormatContextManager.toDisplayString(entry.getKey().getName()));
      }
    }

    // add warning text
    addPaintWarning(warnings,
                    joinNames(edgeNames),
                    edgeNames.size());
  }

  /**
   * Helper method to join a list of strings into a single {@link UITextBlock}.
   * @param strings The strings to join
   * @return A {@link UITextBlock} that joins all strings
   */
  @NotNull
  private UITextBlock joinNames(List<String> strings) {
    final UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
    for (int i = 0; i < strings.size(); i++) {
      builder.append("'" + strings.get(i) + "'");
      // Separators depend on the position. Every name except the last two is followed by ", ", and
      // the second-to-last name is followed by " und ". For example, three names give 'a', 'b' und
      // 'c', and a single name gets no separator.
      if (i + 2 < strings.size())
      {
        builder.append(", ");
      }
      if (i + 2 == strings.size())
      {
        builder.appendSpace().append(UIText.DE("und")).appendSpace();
      }

    }
    return builder.toUITextBlock();
  }

  /**
   * Helper method to create the warning if necessary.
   * @param warnings The list to warn to
   * @param joinedNames The edges to warn for, as a single textblock
   * @param edgeCount The number of edges to warn for
   */
  private void addPaintWarning(List<Data> warnings, @NotNull UITextBlock joinedNames, int edgeCount) {
    // No warning is added when the count is 0. One edge uses the singular message and more than
    // one uses the plural, with the joined names filled in for %1.
    if (edgeCount == 1)
    {
      warnings.add(UITextBlock.textDE("Bitte wählen Sie eine Farbe oder einen Farbverlauf für die Kante %1!").param("%1", joinedNames).build());
    }
    else if (edgeCount > 1)
    {
      warnings.add(UITextBlock.textDE("Bitte wählen Sie eine Farbe oder einen Farbverlauf für die Kanten %1!").param("%1", joinedNames).build());
    }
  }

  /**
   * Applies a property to multiple parts.
   * @param property The property to apply (a single property may be applied to as many parts as possible)
   * @return <code>true</code> if the property was applied to any part
   */
  private boolean applyProperty(BorderProperty property) {
    boolean validPart = false;
    for (BorderPart part : property.getParts()) {
      // The apply runs before the ||, so every listed part gets the property even after an earlier
      // part reported success. Parts whose key is missing from the map reach apply as null. Every
      // apply here tests instanceof first, so a null part counts as not applied.
      validPart = property.apply(parts.get(part)) || validPart;
    }
    return validPart;
  }

  public void fillXMLElement(LNElement xml) {
    // One child element is written per part, under that part's key. Map order is not fixed, but
    // import looks children up by key, so order does not matter.
    for (Map.Entry<BorderPart, BorderPartConfig> entry : parts.entrySet())
    {
      xml.addChild(entry.getValue().fillXMLElement(entry.getKey().getKey()));
    }
  }

  private void importXML(DOMImportExportHandler domExportHandler, LNElement xml) {
    // Every part is rebuilt from its child element, looked up under the part's key, which is the
    // same key fillXMLElement writes under. The edges are created first because each corner is
    // built around its two edges, the vertical one first.
    final EdgeConfigElement top = new EdgeConfigElement(domExportHandler, xml.getChild(BorderPart.TOP.getKey()));
    final EdgeConfigElement bottom = new EdgeConfigElement(domExportHandler, xml.getChild(BorderPart.BOTTOM.getKey()));
    final EdgeConfigElement left = new EdgeConfigElement(domExportHandler, xml.getChild(BorderPart.LEFT.getKey()));
    final EdgeConfigElement right = new EdgeConfigElement(domExportHandler, xml.getChild(BorderPart.RIGHT.getKey()));

    final CornerConfigElement topLeft = new CornerConfigElement(left, top, xml.getChild(BorderPart.TOP_LEFT.getKey()));
    final CornerConfigElement topRight = new CornerConfigElement(right, top, xml.getChild(BorderPart.TOP_RIGHT.getKey()));
    final CornerConfigElement bottomLeft = new CornerConfigElement(left, bottom, xml.getChild(BorderPart.BOTTOM_LEFT.getKey()));
    final CornerConfigElement bottomRight = new CornerConfigElement(right, bottom, xml.getChild(BorderPart.BOTTOM_RIGHT.getKey()));

    parts.put(BorderPart.TOP_LEFT, topLeft);
    parts.put(BorderPart.TOP, top);
    parts.put(BorderPart.TOP_RIGHT, topRight);
    parts.put(BorderPart.RIGHT, right);
    parts.put(BorderPart.BOTTOM_RIGHT, bottomRight);
    parts.put(BorderPart.BOTTOM, bottom);
    parts.put(BorderPart.BOTTOM_LEFT, bottomLeft);
    parts.put(BorderPart.LEFT, left);
  }

  /**
   * A property of a part of a border. Each part has more than one property.
   */
  private static abstract class BorderProperty
  {
    private Object                  value;
    private final Set<BorderPart>   parts;
    private final boolean           nullAllowed;

    /**
     * Creates a property given the value to set and the parts to set the value on.
     * @param value The value
     * @param parts The parts to set the value on
     */
    protected BorderProperty(Object value, Set<BorderPart> parts, boolean nullAllowed) {
      this.value = value;
      this.parts = parts;
      this.nullAllowed = nullAllowed;
    }

    /**
     * Creates a property with no value, used for reading.
     * @param parts The parts to read the value from
     */
    protected BorderProperty(Set<BorderPart> parts, boolean nullAllowed) {
      // The value stays null, so a reading property is never applied. setProperty would return
      // false for it unless null is allowed.
      this.parts = parts;
      this.nullAllowed = nullAllowed;
    }

    /**
     * Gets the property that is set sometimes.
     * @return The property
     */
    protected Object getProperty() {
      return value;
    }

    /**
     * Gets the parts to apply the property to.
     * @return The parts
     */
    private Set<BorderPart> getParts() {
      return parts;
    }

    /**
     * Gets whether <code>null</code> is allowed as a valid value for this value. Definitely check this before applying
     * this property.
     * @return <code>true</code> if <code>null</code> is a valid value for this property, <code>false</code> if not
     */
    public boolean nullIsAllowed() {
      return nullAllowed;
    }

    /**
     * Gets the value for the property in the case of reading that was valid for more than one part.
     * @return The value to return when the value is valid for more than one part
     */
    @Nullable
    protected Object getManyValue() {
      return null;
    }

    /**
     * Applies the property to the given part.
     * @param part The part to apply to, never <code>null</code>
     * @return <code>true</code> if the property was applied, that is if the part is not <code>null</code> and if the
     * part could actually hold the property. If the part doesn't hold the property, it is simply ignored
     */
    abstract boolean apply (BorderPartConfig part);

    /**
     * Reads the property from the given part. If the part doesn't hold the property, {@link Sentinel#INSTANCE} may be
     * returned, which must then be ignored.
     * @param part The part to read from
     * @return The value stored by the given part, or {@link Sentinel#INSTANCE} if the part didn't hold the property
     */
    abstract Object read(BorderPartConfig part);
  }

  /**
   * Property for painting parts.
   */
  private static class PaintProperty extends BorderProperty
  {
    private PaintProperty(Set<BorderPart> parts) {
      super(parts, false);
    }

    private PaintProperty(Object value, Set<BorderPart> parts) {
      super(value, parts, false);
    }

    @Override
    boolean apply(BorderPartConfig part) {
      if (part instanceof EdgeConfigElement)
      {
        return ((EdgeConfigElement)part).setPaintElement((PaintConfigElement)getProperty());
      }
      else
      {
        return false;
      }
    }

    @Override
    PaintConfigElement read(BorderPartConfig part) {
      // Parts that cannot be colored read as null instead of a sentinel. getPaint never reads
      // them, because it passes onlyColorable.
      if (part instanceof ColorableBorderPartConfig)
      {
        return ((ColorableBorderPartConfig)part).getPaintElement();
      }
      else
      {
        return null;
      }
    }
  }

  /**
   * Property for edge type parts.
   */
  private static class EdgeTypeProperty extends BorderProperty
  {
    private EdgeTypeProperty(Set<BorderPart> parts) {
      super(parts, false);
    }

    private EdgeTypeProperty(Object value, Set<BorderPart> parts) {
      super(value, parts, false);
    }

    @Override
    boolean apply(BorderPartConfig part) {
      if (part instanceof EdgeConfigElement)
      {
        return ((EdgeConfigElement)part).setEdgeType((EdgeConfigElement.EdgeType)getProperty());
      }
      else
      {
        return false;
      }
    }

    @Override
    Object read(BorderPartConfig part) {
      // Non-edge parts return a sentinel, so getProperty skips them.
      if (part instanceof EdgeConfigElement)
      {
        return ((EdgeConfigElement)part).getEdgeType();
      }
      else
      {
        return Sentinel.INSTANCE;
      }
    }
  }

  /**
   * Property for corner type parts.
   */
  private static class CornerTypeProperty extends BorderProperty
  {
    private CornerTypeProperty(Set<BorderPart> parts) {
      super(parts, false);
    }

    private CornerTypeProperty(Object value, Set<BorderPart> parts) {
      super(value, parts, false);
    }

    @Override
    boolean apply(BorderPartConfig part) {
      if (part instanceof CornerConfigElement)
      {
        return ((CornerConfigElement)part).setCornerType((CornerConfigElement.CornerType)getProperty());
      }
      else
      {
        return false;
      }
    }

    @Override
    Object read(BorderPartConfig part) {
      // Non-corner parts return a sentinel, so getProperty skips them.
      if (part instanceof CornerConfigElement)
      {
        return ((CornerConfigElement)part).getCornerType();
      }
      else
      {
        return Sentinel.INSTANCE;
      }
    }
  }

  /**
   * Property for paint adaption values of edge parts.
   */
  private static class PaintAdaptionProperty extends BorderProperty
  {
    private PaintConfigElement paint;
    private PaintAdaptionProperty(Set<BorderPart> parts, PaintConfigElement paint) {
      super(parts, false);
      this.paint = paint;
    }

    private PaintAdaptionProperty(Object value, Set<BorderPart> parts) {
      // This writing form is the only property that accepts a null value.
      super(value, parts, true);
    }

    @Override
    boolean apply(BorderPartConfig part) {
      return (part instanceof EdgeConfigElement) && ((EdgeConfigElement)part).setPaintAdaption((PaintAdaption)getProperty());
    }

    @Override
    PaintAdaption read(BorderPartConfig part) {
      // edges supply their own adaption, other parts the empty adaption of the paint
      return (part instanceof EdgeConfigElement)
             ? ((EdgeConfigElement)part).getPaintAdaption()
             : emptyAdaption(paint);
    }

    @Nullable
    @Override
    protected Object getManyValue() {
      return emptyAdaption(paint);
    }
  }

  /**
   * Sentinel value for properties that a part does not have.
   */
  private static class Sentinel {
    /**
     * Singleton marker that is compared by type in getProperty. It is never stored in any part.
     */
    static final Sentinel INSTANCE = new Sentinel();
  }
}
