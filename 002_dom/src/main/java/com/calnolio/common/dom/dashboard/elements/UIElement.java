/*
 * Defines the contract for dashboard UI elements: a DOM node that exposes its layout
 * configuration, plus two enums of display options. Each enum constant holds a label, and its
 * toString renders that label through DisplayDataFormatContextManager. Converting a constant to a
 * string therefore yields its label rather than its name.
 */
package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public interface UIElement extends DOMNode {

  /**
   * Diese Enumeration enthält die möglichen Darstellungsarten eines UIElements.
   */
  public enum LookAndFeelType {
    /**
     * The blank lines between constants only group them visually. Declaration order still fixes
     * ordinal() and the order of values().
     */
    BorderAndColorGradient(UIText.DE("Blauer Hintergrund und Titel")),
    BorderAndColorGray(UIText.DE("Grauer Hintergrund")),
    Empty(UIText.DE("leer")),

    Headline(UIText.DE("Überschrift")),
    InnerHeadline(UIText.DE("Zwischenüberschrift")),
    Caption(UIText.DE("Beschriftung")),
    SingleLineText(UIText.DE("einzeiliger Hinweistext")),
    MultiLineText(UIText.DE("mehrzeiliger Hinweistext")),
    CheckBox(UIText.DE("Check Box")),
    ToolBarToggleButton(UIText.DE("ToolBarToggleButton")),

    Standard(UIText.DE("Standard")),

    Feld(UIText.DE("Feld")),
    ChoiseOfList(UIText.DE("Auswahl aus Liste")),
    RadioButtonHorizontal(UIText.DE("Radio Button (horizontal)")),
    RadioButtonVertical(UIText.DE("Radio Button (vertikal)")),
    CheckBoxHorizontal(UIText.DE("Check Box (horizontal)")),
    CheckBoxVertical(UIText.DE("Check Box (vertikal)")),
    Switcher(UIText.DE("Schaltfläche")),

    Hyperlink(UIText.DE("Link")),
    BackButton(UIText.DE("Zurück")),
    NextButton(UIText.DE("Vorwärts")),
    Menu(UIText.DE("Menü")),
    MenuItem(UIText.DE("Menübefehl")),
    MenuItemCaption(UIText.DE("Menübeschriftung")),

    ExplorerDetail(UIText.DE("Strukturansicht/Detail")),
    Pivottabelle(UIText.DE("Pivot-Tabelle")),
    FileChooser(UIText.DE("Dateiauswahl")),
    Directory(UIText.DE("Verzeichnisauswahl")),
    SelectionField(UIText.DE("Selection Field")),

    List(UIText.DE("Liste")),

    black(UIText.DE("schwarz")),
    gray(UIText.DE("grau")),
    blue(UIText.DE("blau")),
    yellow(UIText.DE("gelb")),

    Reflection(UIText.DE("Spiegelung"));

    @NotNull
    private final UIText text;

    private LookAndFeelType(@NotNull UIText text) {
      this.text = text;
    }

    @Override
    public String toString() {
      // Renders the label through the display-format context on every call, so the resulting
      // string follows that context rather than being fixed when the enum is loaded.
      return DisplayDataFormatContextManager.toDisplayString(text);
    }

    @NotNull
    public UIText toData() {
      return text;
    }
  }

  /**
   * Diese Enumeration enthält die möglichen Typen für die Titelanzeige eines UIElements.
   */
  public enum TitleType {

    /**
     * NoTitle uses a plain Text instead of a UIText, which is why the label field is typed as the
     * broader Data.
     */
    NoTitle(Text.valueOf("-")),
    ElementName(UIText.DE("Elementname")),
    Individual(UIText.DE("Individuell")),
    Reference(UIText.DE("Bezug"));

    @NotNull
    private final Data label;

    private TitleType(@NotNull Data label) {
      this.label = label;
    }

    @Override
    public String toString() {
      // Renders the label the same way as LookAndFeelType.toString, so NoTitle shows its plain "-"
      // text.
      return DisplayDataFormatContextManager.toDisplayString(label);
    }
  }

  /**
   *  Gibt die Layout-Definition des DashboardElementes zurück.
   */
  public UIComponentLayoutConfiguration getLayoutConfiguration();
}
