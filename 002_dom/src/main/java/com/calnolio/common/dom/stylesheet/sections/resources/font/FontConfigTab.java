/*
 * A Swing tab that edits font settings held in a PanelModel and shows a live preview of them. The
 * constructor binds each widget to a model key, builds the form, registers a property listener and
 * then draws the first preview. The preview reads the LNFontConfig stored under "fontConfig". A
 * change to "fonts" rebuilds the preview labels and then restyles them. Any other key accepted by
 * LNFontConfig.handlesKey only restyles the existing labels. kill reverses the field activation
 * and the listener registration done in the constructor, so the model stops calling into a
 * discarded tab.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.font;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.stylesheet.elements.resources.font.LNFontConfig;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ScrollPaneLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * UI to configure font rendering, displays preview of rendered text
 *
 */
public class FontConfigTab extends DOMDPSectionTab {
  /**
   * Every preview label shows this same sentence, one label per configured font.
   */
  public static final String PREVIEW_TEXT = "The quick brown fox jumps over the lazy dog.";
  public static final UIText INFO_TEXT = UIText.DE("Geben Sie hier die Schriftart(en) an, die bei der Darstellung von " +
      "Texten verwendet werden soll(en). Sie können z. B. eine Schriftart für lateinische Schriftzeichen und weitere " +
      "für chinesische oder japanische Schriftzeichen angeben. Für jedes Zeichen, das eingefügt werden soll, werden " +
      "die Schriftarten in der hier definierten Reihenfolge durchsucht, bis eine Schriftart gefunden wurde, die " +
      "dieses Zeichen unterstützt.");

  /**
   * Shared by every bound widget and read by both preview methods, which take "fontConfig" from
   * it.
   */
  private final PanelModel model;

  // preview panel
  private final List<LNLabel> previewLabels = new ArrayList<>();
  private final InnerFormPanel previewPanel = new InnerFormPanel();
  // font list editor, default font and font size fields
  private final ListEditor fontListEditor = new ListEditor();
  /**
   * Offers every LNFontConfig.Type value and is bound to "fontType"; defaultFontField shows it.
   */
  private final PanelComboBoxModel fontTypeModel = new PanelComboBoxModel();
  private final ListSelectionField defaultFontField = new ListSelectionField(fontTypeModel);
  private final PanelFormattedNumberField fontSizeField = new PanelFormattedNumberField(LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 1.0, 100.0);
  // font styles fields
  private final PanelCheckBox boldCheckBox = new PanelCheckBox(UIText.DE("Fett"));
  private final PanelCheckBox italicCheckBox = new PanelCheckBox(UIText.DE("Kursiv"));
  private final PanelCheckBox underlinedCheckBox = new PanelCheckBox(UIText.DE("Unterstrichen"));
  private final PanelCheckBox strikeThroughCheckBox = new PanelCheckBox(UIText.DE("Durchgestrichen"));

  private final Data tabName;
  private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      // A new font list can change how many labels are needed, so the labels are rebuilt before
      // updateLabelFonts, which only restyles labels that already exist.
      if (event.getPropertyName().equals("fonts")) {
        rebuildPreviewLabels();
        updateLabelFonts();
      } else if (LNFontConfig.handlesKey(event.getPropertyName())) {
        updateLabelFonts();
      }
    }
  };

  public FontConfigTab(PanelModel model, @NotNull Data tabName) {
    this.model = model;
    this.tabName = tabName;

    this.bindModels();
    // Passing Text.NIL makes buildLayout skip its "Name:" row, so the form starts with the font
    // list.
    this.buildLayout(Text.NIL);

    // Paired with deactivate in kill.
    defaultFontField.activate();
    model.getPropertyChangeFacade().addPropertyChangeListener(propertyListener);
    // The listener only reports later changes, so the initial preview is built here, rebuilding
    // before restyling as the listener does.
    rebuildPreviewLabels();
    updateLabelFonts();
  }

  @Override
  public Data getTabName() {
    return tabName;
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.NIL;
  }

  @Override
  protected Data getTooltip() {
    return Text.NIL;
  }

  @Override
  protected void kill() {
    // Undoes the constructor's activation and listener registration in reverse order.
    defaultFontField.deactivate();
    model.getPropertyChangeFacade().removePropertyChangeListener(propertyListener);
  }

  private void bindModels() {
    this.fontTypeModel.setItemList(Arrays.asList(LNFontConfig.Type.values()));
    this.fontTypeModel.setModelAndKey(this.model, "fontType");
    this.fontSizeField.setModelAndKey(this.model, "fontSize");
    this.boldCheckBox.setModelAndKey(this.model, "bold");
    this.italicCheckBox.setModelAndKey(this.model, "italic");
    this.underlinedCheckBox.setModelAndKey(this.model, "underlined");
    this.strikeThroughCheckBox.setModelAndKey(this.model, "strikeThrough");

    // The font list cells are edited with a FontSelectionField, set on a format cloned from a
    // factory constant.
    LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    format.setCellEditor(new FontSelectionField());
    // The list editor writes the "fonts" key, which is the key that makes the listener rebuild the
    // preview labels.
    fontListEditor.setModel(new SimplePanelModelListEditorModel(model, "fonts", UIText.DE("Schriftart"), format));
  }

  private void buildLayout(@NotNull Data name) {
    PreviewScrollPane previewScrollPane = new PreviewScrollPane(this.previewPanel);
    // With width tracking off, the panel keeps its preferred width, so long preview lines make the
    // scroll pane show a horizontal bar instead of being squeezed.
    this.previewPanel.setScrollableTracksViewPortWidth(false);
    // Lets the list editor widen freely but caps its height at 200.
    this.fontListEditor.setMaximumSize(new Dimension(Integer.MAX_VALUE, 200));

    MultiLineLabel infoText = new MultiLineLabel(INFO_TEXT);
    infoText.setFakePreferredSize(true, false);

    // font styles (align 2x2 in same row)
    InnerFormPanel stylePanel = new InnerFormPanel();
    FormLayout formLayout = FormLayout.createEmbeddedDefault(stylePanel);
    formLayout.add(0, 0, this.boldCheckBox);
    formLayout.add(1, 0, this.underlinedCheckBox);
    formLayout.add(0, 1, this.italicCheckBox);
    formLayout.add(1, 1, this.strikeThroughCheckBox);
    formLayout.setVerticalGapBefore(1, FormGap.MINOR_GAP);

    // font config layout
    int row = 0;
    // The variable is reused for the main form. row goes up only on each column-1 add, so each
    // caption shares a row with its field.
    formLayout = FormLayout.createDefault(this);
    if (!name.isNIL()) {
      formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST);
      formLayout.add(1, row++, new LNLabel(name));
    }
    formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Schriftart:")), FormAlignment.NORTHWEST);
    formLayout.add(1, row++, fontListEditor, FormAlignment.WEST);
    // The info text spans both columns on a row of its own.
    formLayout.add(0, row++, 2, 1, infoText, FormAlignment.HORIZONTAL_FILL);
    formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Standard:")), FormAlignment.LABEL_WEST);
    formLayout.add(1, row++, defaultFontField, FormAlignment.WEST);
    formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Schriftstil:")), FormAlignment.LABEL_WEST);
    formLayout.add(1, row++, stylePanel, FormAlignment.WEST);
    formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Schriftgrad:")), FormAlignment.LABEL_WEST);
    formLayout.add(1, row++, fontSizeField, FormAlignment.WEST);
    formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Vorschau:")), FormAlignment.NORTHWEST);
    // This is the last row, so row is not incremented.
    formLayout.add(1, row, previewScrollPane, FormAlignment.NORTHWEST);
    // Column 1 takes any spare width, so the fields and the preview grow with the tab.
    formLayout.addColumnToFillIfSpaceAvailable(1);
  }

  private void updateLabelFonts() {
    LNFontConfig fontConfig = (LNFontConfig) model.get("fontConfig");
    for (int i = 0; i < previewLabels.size(); i++) {
      // Label i gets the attribute map the config builds for font index i. With an empty font list
      // the single fallback label is asked for index 0.
      previewLabels.get(i).setFont(new Font(fontConfig.createTextAttributeMap(i)));
    }
    // Revalidates so size changes caused by the new fonts reach the layout.
    LNSwingUtilities.validateAndRepaint(this);
  }

  /**
   * Rebuilds labels used to show preview
   */
  private void rebuildPreviewLabels() {
    // Both the list and the panel are cleared so labels do not pile up across rebuilds.
    previewLabels.clear();
    previewPanel.removeAll();

    LNFontConfig fontConfig = (LNFontConfig) model.get("fontConfig");
    VerticalFormFlowLayout layout = VerticalFormFlowLayout.createDefault(previewPanel);
    // An empty font list still gets one label, so the preview is never blank: 3 fonts give 3
    // labels, 0 fonts give 1.
    if (fontConfig.getFontContainerList().isEmpty()) {
      LNLabel label = new LNLabel(Text.valueOf(PREVIEW_TEXT));
      previewLabels.add(label);
      layout.addRow(label);
    } else {
      for (int i = 0; i < fontConfig.getFontContainerList().size(); i++) {
        LNLabel label = new LNLabel(Text.valueOf(PREVIEW_TEXT));
        previewLabels.add(label);
        layout.addRow(label);
      }
    }
  }

  /**
   * Adds the width or height of each currently visible scroll bar to the preferred size, then
   * passes it through calcPreferredSize. For example, a visible horizontal bar with preferred
   * height 15 adds 15 to the height.
   */
  public static class PreviewScrollPane extends LNScrollPane {
    public PreviewScrollPane(InnerFormPanel previewPanel) {
      super(previewPanel);
      this.setLayout(new PreviewScrollPaneLayout(this));
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      if (this.getHorizontalScrollBar().isVisible()) {
        size.height += this.getHorizontalScrollBar().getPreferredSize().height;
      }
      if (this.getVerticalScrollBar().isVisible()) {
        size.width += this.getVerticalScrollBar().getPreferredSize().width;
      }

      return LNSwingUtilities.calcPreferredSize(this, size);
    }
  }

  /**
   * Preferred size depends on whether the horizontal bar is visible, so a layout pass that changes
   * that visibility must trigger a revalidation.
   */
  private static class PreviewScrollPaneLayout extends ScrollPaneLayout.UIResource {
    private final LNScrollPane scrollPane;

    private PreviewScrollPaneLayout(LNScrollPane scrollPane) {
      this.scrollPane = scrollPane;
    }

    @Override
    public void layoutContainer(Container parent) {
      // Read before the superclass layout, which may show or hide the bar.
      boolean horizontalScrollBarVisible = scrollPane.getHorizontalScrollBar().isVisible();
      super.layoutContainer(parent);

      // Revalidates only when visibility actually flipped, so an unchanged layout does not cause
      // another validation.
      if (horizontalScrollBarVisible != scrollPane.getHorizontalScrollBar().isVisible()) {
        LNSwingUtilities.validateAndRepaint(scrollPane);
      }
    }
  }
}
