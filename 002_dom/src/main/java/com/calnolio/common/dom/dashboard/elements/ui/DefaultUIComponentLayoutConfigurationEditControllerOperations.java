/*
 * Provides one shared, stateless edit operation for each layout property of a dashboard UI
 * component. Each operation reads or writes one aspect of the
 * DefaultUIComponentLayoutConfiguration that it gets from a holder, and every write returns the
 * keys it reports as changed. Most operations inherit from a common base whose setValue lets the
 * subclass apply the value and then calls layoutChanged only when the returned key list is
 * non-empty. The look-and-feel operation bypasses that base: it also clears local style values on
 * stylable holders and always notifies.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMEditController.AbstractEditControllerOperation;
import com.calnolio.common.dom.base.section.AbstractDOMEditController.EditControllerOperation;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.UIElement.LookAndFeelType;
import com.calnolio.common.dom.dashboard.elements.UIElement.TitleType;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.ComponentStateType;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.HorizontalAlignment;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.LayoutType;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.VerticalAlignment;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each static field below is one instance shared by all holders. This works because no operation
 * keeps fields of its own; all state lives in the holder's configuration.
 */
public final class DefaultUIComponentLayoutConfigurationEditControllerOperations {

  /**
   * Implemented by elements that own a layout configuration. The operations never cache the
   * configuration; they fetch it from the holder on every read and every write.
   */
  public static interface DefaultUIComponentLayoutConfigurationHolder {

    /**
     * Called once per setValue and once per getValue. The operations mutate the returned object in
     * place, so edits only take effect if this is the configuration the holder actually uses.
     */
    public DefaultUIComponentLayoutConfiguration getLayoutConfiguration();

    /**
     * The shared base calls this only after a write that reported at least one changed key, while
     * the look-and-feel operation calls it after every write.
     */
    public void layoutChanged(DOMUIContext uiContext);

  }

  /**
   * Private, so the class serves only as a container for the operation instances and nested types.
   */
  private DefaultUIComponentLayoutConfigurationEditControllerOperations() {
  }

  /** Applies values to the holder's layout configuration and notifies the holder only if something changed. */
  private abstract static class AbstractLayoutOperation<V> extends
      AbstractEditControllerOperation<DefaultUIComponentLayoutConfigurationHolder, V> {

    /**
     * Writes the value into the configuration and returns the keys it changed; an empty list
     * suppresses layoutChanged. Subclasses that return a fixed singleton list therefore notify on
     * every write, even when the new value equals the old one. Subclasses that delegate to update*
     * methods, or to setComponentStateType, pass on whatever list the configuration returns.
     */
    abstract List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, V value);

    @Override
    public final List<String> setValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfigurationHolder holder,
        V value) {
      // Every subclass dereferences this object, so a holder returning null fails here with a
      // NullPointerException before anything is applied.
      DefaultUIComponentLayoutConfiguration layoutConfig = holder.getLayoutConfiguration();
      // If applyValue throws, for example when a subclass unboxes a null Boolean or Number, the
      // holder is not notified and the exception reaches the caller.
      List<String> changes = applyValue(uiContext, layoutConfig, value);
      // Example: a toggle write returning [keyTogglable] triggers one layoutChanged call, while an
      // update* call returning an empty list triggers none.
      if (!changes.isEmpty()) {
        holder.layoutChanged(uiContext);
      }
      // Returned as is. Most subclasses return a Collections.singletonList or Arrays.asList
      // result, so callers must not add to or remove from this list.
      return changes;
    }

    /**
     * Reads the current value from the configuration; the read path involves no notification.
     */
    abstract V readValue(DefaultUIComponentLayoutConfiguration layoutConfig);

    @Override
    public final V getValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfigurationHolder holder) {
      DefaultUIComponentLayoutConfiguration layoutConfig = holder.getLayoutConfiguration();
      // The uiContext argument is not used when reading.
      return readValue(layoutConfig);
    }
  }

  /**
   * The layout type goes through updateLayoutType, so whether the holder is notified depends
   * entirely on the list that method returns.
   */
  static final EditControllerOperation layoutTypeOperation = new LayoutTypeOperation();

  private static class LayoutTypeOperation extends
      AbstractLayoutOperation<UIComponentLayoutConfiguration.LayoutType> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      LayoutType layoutType) {
      return layoutConfig.updateLayoutType(layoutType);
    }

    @Override
    LayoutType readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getSelectedLayoutType();
    }

  }

  /**
   * Shared toggle operation. A write always reports one key and so always notifies the holder.
   */
  static final EditControllerOperation toggableOperation = new ToggableOperation();

  private static class ToggableOperation extends AbstractLayoutOperation<Boolean> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        Boolean toggable) {
      // The Boolean is handed over as received, with no unboxing in this class.
      layoutConfig.setToggable(toggable);
      return Collections.singletonList("keyTogglable");
    }

    @Override
    Boolean readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return Boolean.valueOf(layoutConfig.isToggable());
    }
  }

  /**
   * Caption type is one of several TitleType-typed properties. All of them go through update*
   * methods, while their matching reference and individual-string operations are separate plain
   * setters.
   */
  static final EditControllerOperation captionTypeOperation = new CaptionTypeOperation();

  private static class CaptionTypeOperation extends AbstractLayoutOperation<UIElement.TitleType> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      TitleType titleType) {
      // The configuration decides which keys changed; an empty result means the holder is not
      // notified.
      return layoutConfig.updateCaptionType(titleType);
    }

    @Override
    TitleType readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getSelectedCaptionType();
    }
  }

  /**
   * Enabling or disabling editable column widths also resets both scrollbar flags.
   */
  static final EditControllerOperation columnWidthEditableOperation = new ColumnWidthEditableOperation();

  private static class ColumnWidthEditableOperation extends AbstractLayoutOperation<Boolean> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, Boolean columnWidthEditable) {
      // A null Boolean throws a NullPointerException here, before any field is changed.
      layoutConfig.setColumnWidthEditable(columnWidthEditable.booleanValue());
      // Both scrollbar flags are cleared whether column widths were just enabled or disabled, so
      // setting false also turns the scrollbars off. The scrollbar operations further down can
      // switch them on again afterwards.
      layoutConfig.setUseVerticalScrollbar(false);
      layoutConfig.setUseHorizontalScrollbar(false);
      // Arrays.asList over the three-element array gives a fixed-size list that names every field
      // touched above, in the order column width, horizontal scrollbar, vertical scrollbar.
      return Arrays.asList(new String[] { "keyColumnWidthEditable", "keyHorizontalScrollbar", "keyVerticalScrollbar" });
    }

    @Override
    Boolean readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return Boolean.valueOf(layoutConfig.isColumnWidthEditable());
    }
  }


  static final EditControllerOperation componentStateReferenceOperation = new ComponentStateReferenceOperation();

  /**
   * Stores the text reference used for the component state.
   */
  private static class ComponentStateReferenceOperation extends AbstractLayoutOperation<TextReference> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        TextReference valueReference) {
      // The reference is handed to the configuration unchanged, and the key is reported on every
      // call.
      layoutConfig.setComponentStateReference(valueReference);
      return Collections.singletonList("keyComponentStateReference");
    }

    @Override
    TextReference readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getComponentStateReference();
    }
  }

  /**
   * Selects the kind of component state; it pairs with the state reference operation above.
   */
  static final EditControllerOperation componentStateTypeOperation = new ComponentStateTypeOperation();

  private static class ComponentStateTypeOperation extends
      AbstractLayoutOperation<UIComponentLayoutConfiguration.ComponentStateType> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      ComponentStateType stateType) {
      // Unlike the other plain setters, setComponentStateType returns the changed-key list itself,
      // so an empty result skips notification.
      return layoutConfig.setComponentStateType(stateType);
    }

    @Override
    ComponentStateType readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getComponentStateType();
    }
  }

  static final EditControllerOperation dividerLocationSavableOperation = new DividerLocationSavableOperation();

  private static class DividerLocationSavableOperation extends AbstractLayoutOperation<Boolean> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, Boolean dividerLocationSavable) {
      // Unboxes with booleanValue, so a null value fails before the flag is touched.
      layoutConfig.setDividerLocationSavable(dividerLocationSavable.booleanValue());
      return Collections.singletonList("keyDividerLocationSavable");
    }

    @Override
    Boolean readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return Boolean.valueOf(layoutConfig.isDividerLocationSavable());
    }
  }

  /**
   * The stored height is independent of the shown flag: setting the height here does not change
   * isFixedPreferredHeightSet.
   */
  static final EditControllerOperation fixedHeightOperation = new FixedHeightOperation();

  private static class FixedHeightOperation extends AbstractLayoutOperation<Number> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        Number height) {
      // intValue drops any fraction; for a Double, 12.9 is stored as 12. Out-of-range values
      // follow the narrowing rules of the concrete Number type.
      layoutConfig.setFixedPreferredHeight(height.intValue());
      return Collections.singletonList("keyHight");
    }

    @Override
    Number readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      // The int is wrapped in NaturalFormattedNumber, with false as the second argument, so
      // readers receive a Number rather than a primitive.
      return new NaturalFormattedNumber(layoutConfig.getFixedPreferredHeight(), false);
    }
  }

  static final EditControllerOperation fixedWidthOperation = new FixedWidthOperation();

  private static class FixedWidthOperation extends AbstractLayoutOperation<Number> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, Number width) {
      // The same truncation as for height applies, for example 300.5 becomes 300.
      layoutConfig.setFixedPreferredWidth(width.intValue());
      return Collections.singletonList("keyWidth");
    }

    @Override
    Number readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      // Read back through the same wrapper as the height.
      return new NaturalFormattedNumber(layoutConfig.getFixedPreferredWidth(), false);
    }
  }

  static final EditControllerOperation fixedHeightShownOperation = new FixedHeightShownOperation();

  /**
   * Toggles whether a fixed preferred height is in effect, separately from the height value
   * itself.
   */
  private static class FixedHeightShownOperation extends AbstractLayoutOperation<Boolean> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        Boolean heightShown) {
      // Unlike the width counterpart, the Boolean is passed on without an explicit booleanValue
      // call.
      layoutConfig.setFixedPreferredHeightSet(heightShown);
      return Collections.singletonList("keyShowHight");
    }

    @Override
    Boolean readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return Boolean.valueOf(layoutConfig.isFixedPreferredHeightSet());
    }
  }

  static final EditControllerOperation fixedWidthShownOperation = new FixedWidthShownOperation();

  private static class FixedWidthShownOperation extends AbstractLayoutOperation<Boolean> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        Boolean widthShown) {
      // A null value throws a NullPointerException here, before the flag is set.
      layoutConfig.setFixedPreferredWidthSet(widthShown.booleanValue());
      return Collections.singletonList("keyShowWidth");
    }

    @Override
    Boolean readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return Boolean.valueOf(layoutConfig.isFixedPreferredWidthSet());
    }
  }

  static final EditControllerOperation horizontalAlignmentOperation = new HorizontalAlignmentOperation();

  private static class HorizontalAlignmentOperation extends
      AbstractLayoutOperation<UIComponentLayoutConfiguration.HorizontalAlignment> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      HorizontalAlignment horizontalAlignment) {
      // Any HorizontalAlignment, including the one already set, reports the key and notifies the
      // holder.
      layoutConfig.setHorizontalAlignment(horizontalAlignment);
      return Collections.singletonList("keyHorizontalAlignmentType");
    }

    @Override
    HorizontalAlignment readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getHorizontalAlignment();
    }
  }

  static final EditControllerOperation horizontalScrollbarOperation = new HorizontalScrollbarOperation();

  /**
   * Can re-enable the horizontal scrollbar after the column-width operation has cleared it; it
   * does not touch column-width editing in turn.
   */
  private static class HorizontalScrollbarOperation extends AbstractLayoutOperation<Boolean> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        Boolean horizontalScrollbar) {
      // A null Boolean fails on unboxing, before the flag changes.
      layoutConfig.setUseHorizontalScrollbar(horizontalScrollbar.booleanValue());
      return Collections.singletonList("keyHorizontalScrollbar");
    }

    @Override
    Boolean readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return Boolean.valueOf(layoutConfig.isUseHorizontalScrollbar());
    }
  }

  static final EditControllerOperation individualCaptionOperation = new IndividualCaptionOperation();

  private static class IndividualCaptionOperation extends AbstractLayoutOperation<String> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, String individualCaption) {
      // The caption string is stored as received; this class does no trimming or null check.
      layoutConfig.setIndividualCaption(individualCaption);
      return Collections.singletonList("keyIndividualCaption");
    }

    @Override
    String readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getIndividualCaption();
    }
  }

  static final EditControllerOperation individualTextOperation = new IndividualTextOperation();

  private static class IndividualTextOperation extends AbstractLayoutOperation<String> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, String individualText) {
      // Same pattern as the individual caption: a plain setter that always reports its key.
      layoutConfig.setIndividualText(individualText);
      return Collections.singletonList("keyIndividualText");
    }

    @Override
    String readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getIndividualText();
    }
  }

  static final EditControllerOperation individualTitleOperation = new IndividualTitleOperation();

  private static class IndividualTitleOperation extends AbstractLayoutOperation<String> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, String individualTitle) {
      // The individual title is stored without validation, and every call notifies the holder.
      layoutConfig.setIndividualTitle(individualTitle);
      return Collections.singletonList("keyIndividualTitle");
    }

    @Override
    String readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getIndividualTitle();
    }
  }

  static final EditControllerOperation individualTooltipOperation = new IndividualTooltipOperation();

  private static class IndividualTooltipOperation extends AbstractLayoutOperation<String> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, String individualTooltip) {
      // The tooltip string is stored as given, and keyIndividualTooltip is always reported.
      layoutConfig.setIndividualTooltip(individualTooltip);
      return Collections.singletonList("keyIndividualTooltip");
    }

    @Override
    String readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getIndividualTooltip();
    }
  }

  static final EditControllerOperation lineWidthOperation = new LineWidthOperation();

  private static class LineWidthOperation extends AbstractLayoutOperation<Number> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        Number width) {
      // Fractional widths are truncated by intValue, so 2.7 becomes 2.
      layoutConfig.setLineWidth(width.intValue());
      return Collections.singletonList("keyLineWidth");
    }

    @Override
    Number readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      // Wrapped like the fixed sizes, so every numeric property reads back as a
      // NaturalFormattedNumber.
      return new NaturalFormattedNumber(layoutConfig.getLineWidth(), false);
    }
  }

  static final EditControllerOperation nodeToFillOperation = new NodeToFillOperation();

  private static class NodeToFillOperation extends AbstractLayoutOperation<AbstractDOMNode> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, AbstractDOMNode nodeToFill) {
      // keyNodeToFill is reported on every call, including when the same node is set again.
      layoutConfig.setNodeToFill(nodeToFill);
      return Collections.singletonList("keyNodeToFill");
    }

    @Override
    AbstractDOMNode readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getNodeToFill();
    }
  }

  static final EditControllerOperation lookAndFeelOperation = new LookAndFeelOperation();

  /**
   * Extends the generic operation base directly rather than AbstractLayoutOperation, because it
   * works on the holder itself and not only on its configuration.
   */
  private static class LookAndFeelOperation extends
      AbstractEditControllerOperation<DefaultUIComponentLayoutConfigurationHolder, UIElement.LookAndFeelType> {

    @Override
    protected List<String> setValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfigurationHolder holder,
        LookAndFeelType lookAndFeel) {
      // A mutable ArrayList is used because a second key may be appended below.
      List<String> changedKeys = new ArrayList<String>();

      DefaultUIComponentLayoutConfiguration layoutConfig = holder.getLayoutConfiguration();
      // The new look and feel is set before any local values are discarded, so both edits are done
      // before the single notification below.
      layoutConfig.setSelectedLookAndFeelType(lookAndFeel);
      changedKeys.add("keyLookAndFeel");

      // Only holders that are also StylableElement have local property values. Switching look and
      // feel discards all of them, and the extra key tells the caller so. Example: a stylable
      // holder gets [keyLookAndFeel, keyLocalPropertyValues], a plain holder gets
      // [keyLookAndFeel].
      if (holder instanceof StylableElement) {
        ((StylableElement)holder).getLocalPropertyValues().clear();
        changedKeys.add("keyLocalPropertyValues");
      }

      // Called unconditionally, unlike the base class path, and only after both edits, so the
      // holder sees the final state in one notification.
      holder.layoutChanged(uiContext);

      return changedKeys;
    }

    @Override
    protected LookAndFeelType getValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfigurationHolder holder) {
      // Reads through the holder directly, as the base getValue does for the other operations.
      return holder.getLayoutConfiguration().getSelectedLookAndFeelType();
    }
  }

  static final EditControllerOperation radioButtonIndividualTextOperation = new RadioButtonIndividualTextOperation();

  private static class RadioButtonIndividualTextOperation extends AbstractLayoutOperation<String> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        String indivudualText) {
      // The radio button text is stored as received, and its key is always reported.
      layoutConfig.setRadioButtonIndividualText(indivudualText);
      return Collections.singletonList("keyRadioButtonIndividualText");
    }

    @Override
    String readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getRadioButtonIndividualText();
    }
  }

  static final EditControllerOperation radioButtonTextReferenceOperation = new RadioButtonTextReferenceOperation();

  private static class RadioButtonTextReferenceOperation extends AbstractLayoutOperation<TextReference> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, TextReference reference) {
      // Stores the reference without checks; the matching type is set separately by the next
      // operation.
      layoutConfig.setRadioButtonTextReference(reference);
      return Collections.singletonList("keyRadioButtonTextReference");
    }

    @Override
    TextReference readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getRadioButtonTextReference();
    }
  }

  static final EditControllerOperation radioButtonTextTypeOperation = new RadioButtonTextTypeOperation();

  private static class RadioButtonTextTypeOperation extends AbstractLayoutOperation<UIElement.TitleType> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig, TitleType titleType) {
      // Like the other TitleType properties, the changed keys come from the configuration, and an
      // empty list skips notification.
      return layoutConfig.updateRadioButtonTextType(titleType);
    }

    @Override
    TitleType readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getSelectedRadioButtonTextType();
    }
  }

  static final EditControllerOperation textReferenceOperation = new TextReferenceOperation();

  private static class TextReferenceOperation extends AbstractLayoutOperation<TextReference> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        TextReference valueReference) {
      // Plain setter: the text reference is stored and keyTextReference is always reported,
      // whatever the current text type.
      layoutConfig.setTextReference(valueReference);
      return Collections.singletonList("keyTextReference");
    }

    @Override
    TextReference readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getTextReference();
    }
  }

  static final EditControllerOperation textTypeOperation = new TextTypeOperation();

  private static class TextTypeOperation extends AbstractLayoutOperation<UIElement.TitleType> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      TitleType titleType) {
      // Changing the text type delegates to updateTextType and returns its key list unchanged.
      return layoutConfig.updateTextType(titleType);
    }

    @Override
    TitleType readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getSelectedTextType();
    }
  }

  static final EditControllerOperation titleReferenceOperation = new TitleReferenceOperation();

  private static class TitleReferenceOperation extends AbstractLayoutOperation<TextReference> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        TextReference valueReference) {
      // The title reference is stored as given; each call notifies the holder.
      layoutConfig.setTitleReference(valueReference);
      return Collections.singletonList("keyTitleReference");
    }

    @Override
    TextReference readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getTitleReference();
    }
  }

  static final EditControllerOperation titleTypeOperation = new TitleTypeOperation();

  private static class TitleTypeOperation extends AbstractLayoutOperation<UIElement.TitleType> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      TitleType titleType) {
      // Notification depends on whether updateTitleType reports any changed keys.
      return layoutConfig.updateTitleType(titleType);
    }

    @Override
    TitleType readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getSelectedTitleType();
    }
  }

  static final EditControllerOperation verticalAlignmentOperation = new VerticalAlignmentOperation();

  private static class VerticalAlignmentOperation extends
      AbstractLayoutOperation<UIComponentLayoutConfiguration.VerticalAlignment> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      VerticalAlignment verticalAlignment) {
      // Any VerticalAlignment value reports the key and notifies the holder.
      layoutConfig.setVerticalAlignment(verticalAlignment);
      return Collections.singletonList("keyVerticalAlignmentType");
    }

    @Override
    VerticalAlignment readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getVerticalAlignment();
    }
  }

  static final EditControllerOperation verticalScrollbarOperation = new VerticalScrollbarOperation();

  private static class VerticalScrollbarOperation extends AbstractLayoutOperation<Boolean> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        Boolean verticalScrollbar) {
      // Can re-enable the vertical scrollbar after the column-width operation has cleared it. A
      // null Boolean fails on unboxing.
      layoutConfig.setUseVerticalScrollbar(verticalScrollbar.booleanValue());
      return Collections.singletonList("keyVerticalScrollbar");
    }

    @Override
    Boolean readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return Boolean.valueOf(layoutConfig.isUseVerticalScrollbar());
    }
  }

  static final EditControllerOperation tooltipReferenceOperation = new TooltipReferenceOperation();

  private static class TooltipReferenceOperation extends AbstractLayoutOperation<TextReference> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        TextReference valueReference) {
      // The tooltip reference is stored without checks, and the key is always reported.
      layoutConfig.setTooltipReference(valueReference);
      return Collections.singletonList("keyTooltipReference");
    }

    @Override
    TextReference readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getTooltipReference();
    }
  }

  static final EditControllerOperation tooltipTypeOperation = new TooltipTypeOperation();

  private static class TooltipTypeOperation extends AbstractLayoutOperation<UIElement.TitleType> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
                                      TitleType titleType) {
      // Delegates to updateTooltipType, whose returned list decides whether layoutChanged is
      // called.
      return layoutConfig.updateTooltipType(titleType);
    }

    @Override
    TitleType readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getSelectedTooltipType();
    }
  }

  static final EditControllerOperation captionReferenceOperation = new CaptionReferenceOperation();

  private static class CaptionReferenceOperation extends AbstractLayoutOperation<TextReference> {

    @Override
    List<String> applyValue(DOMUIContext uiContext, DefaultUIComponentLayoutConfiguration layoutConfig,
        TextReference valueReference) {
      // Pairs with captionTypeOperation: the reference is stored here, while the caption type is
      // chosen through updateCaptionType.
      layoutConfig.setCaptionReference(valueReference);
      return Collections.singletonList("keyCaptionReference");
    }

    @Override
    TextReference readValue(DefaultUIComponentLayoutConfiguration layoutConfig) {
      return layoutConfig.getCaptionReference();
    }
  }

}
