/*
 * Builds the "Konfiguration" tab of a reconciliation detail section, a scrollable form that binds
 * its widgets to keys of a shared DOMDPSectionModel. The constructor wires models and listeners
 * first and then builds the layout, and a subclass supplies the top field panel through
 * initFieldPanel. Three radio buttons in one ButtonGroup edit the "detailType" key, and each
 * change is passed to a confirmation before it is stored. A single listener runs updateVisibility
 * whenever the watched model keys or the differences check box change, so labels and editors show
 * or hide to match the current data.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

abstract class ReconciliationConfigurationPanel extends ReconciliationDPSectionTabBase {

    private static final long serialVersionUID = -5863775769451999802L;

    /**
     * One listener instance is registered for every watched key, so any of those changes leads to
     * the same full visibility refresh.
     */
    private final PropertyChangeListener changeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            updateVisibility();
        }
    };
    private final LNRadioButton valuePerTransactionRadio = new LNRadioButton(DE("Wert je Transaktionswährung (TW)"));
    private final LNRadioButton singleDocumentRadio = new LNRadioButton(DE("Einzelbelege je Transaktionswährung (TW)"));
    private final LNRadioButton valuePerGroupCurrencyRadio = new LNRadioButton(DE("Wert in Konzernwährung (KW)"));
    private final MultiLineLabel noCommonDimensionLabel = new MultiLineLabel(
            DE("Die abzustimmenden Felder haben keine gemeinsame Aufrissdimension, auf die die IC-Abstimmung "
                    + "eingeschränkt werden kann."));
    private final LNLabel warningLabel = LNLabel.createEmptyText();
    private final ListEditor dimensionRestrictionEditor = new ListEditor();

    private final PanelCheckBox differencesAllowedCheckBox = new PanelCheckBox(
            DE("Abstimmdifferenzen erlauben"));
    private final MultiLineLabel differencesLabel = new MultiLineLabel(
            DE("Zwischen Leistungserbringer und Leistungsempfänger sind Differenzen bis zu der folgenden Höhe erlaubt:"));
    private final ListEditor differencesEditor = new ListEditor();

    private final DOMDPSectionModel sectionModel;
    private final DOMUIContext uiContext;

    /**
     * Both init steps run inside this constructor, before any subclass constructor body, so the
     * overridden initFieldPanel and any override of initMembersAndListeners must not rely on
     * subclass fields.
     */
    ReconciliationConfigurationPanel(final DOMDPSectionModel sectionModel, final DOMUIContext uiContext) {
        this.sectionModel = sectionModel;
        this.uiContext = uiContext;

        initMembersAndListeners();
        initLayout();
    }

    @NotNull
    @Override
    public Data getTabName() {
        return DE("Konfiguration");
    }

    /**
     * All three radio models share the "detailType" key and differ only in the enum value they
     * stand for, so a radio reads as selected when the model value equals its own value.
     */
    protected void initMembersAndListeners() {
        this.valuePerTransactionRadio.setModel(new DetailTypeRadioButtonModel(sectionModel, uiContext,
                "detailType", AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION));
        this.singleDocumentRadio.setModel(new DetailTypeRadioButtonModel(sectionModel, uiContext,
                "detailType", AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT));
        this.valuePerGroupCurrencyRadio.setModel(new DetailTypeRadioButtonModel(sectionModel, uiContext,
                "detailType", AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY));

        final ButtonGroup detailTypeButtonGroup = new ButtonGroup();
        detailTypeButtonGroup.add(valuePerTransactionRadio);
        detailTypeButtonGroup.add(singleDocumentRadio);
        detailTypeButtonGroup.add(valuePerGroupCurrencyRadio);

        dimensionRestrictionEditor.setModel(new DimensionRestrictionListModel(sectionModel, uiContext));
        dimensionRestrictionEditor.setAddAndRemoveAvailable(false);
        dimensionRestrictionEditor.setMoveAvailable(false);
        dimensionRestrictionEditor.setPrintAvailable(true);

        differencesAllowedCheckBox.setModelAndKey(sectionModel, "differencesAllowed");
        // The flag is read once here, from the detail type the model holds at construction, and
        // the editor model is not rebuilt when the detail type changes later.
        differencesEditor.setModel(new CurrencyDifferenceEditorModel(sectionModel, !valuePerGroupCurrencyRadio.isSelected()));
        differencesEditor.setAddAndRemoveAvailable(false);
        differencesEditor.setMoveAvailable(false);
        differencesEditor.setPrintAvailable(false);

        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                "detailType",
                changeListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                "drilldownDimensionRestrictions",
                changeListener);
        // The node type is checked once at construction, so the field keys watched depend on the
        // node shown when the panel was built.
        if (sectionModel.getCurrentNode() instanceof ReconciliationElement) {
            sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                    "receiverFields",
                    changeListener);
            sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                    "suppliereFields",
                    changeListener);
        }
        if (sectionModel.getCurrentNode() instanceof PairRelationshipReconciliationElement) {
            sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                    "pairFields",
                    changeListener);
        }
        differencesAllowedCheckBox.getPropertyChangeFacade().addPropertyChangeListener(
            "property/selected",
                changeListener);

        // Runs once at the end so the initial visibility matches the loaded data before any change
        // event arrives.
        updateVisibility();
    }

    /**
     * Makes column 0 of the given panel take spare width and puts a new, empty inner panel at cell
     * (0,0) with horizontal fill.
     */
    void addInnerFormPanel(final FormPanel formPanel) {
        final InnerFormPanel innerFormPanel = new InnerFormPanel();
        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.add(0, 0, innerFormPanel, FormAlignment.HORIZONTAL_FILL);
    }

    /**
     * The outer layout holds only the scroll pane, and the inner form stacks the field panel, the
     * detail level panel and the differences panel in rows 0, 1 and 2. Only row 2 takes spare
     * height, so extra vertical space goes to the differences panel.
     */
    private void initLayout() {
        differencesAllowedCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);

        final FormLayout.ColumnWidthController columnWidth = new FormLayout.ColumnWidthController();

        final FormLayout layout = FormLayout.createDefault(this);

        final InnerFormPanel configFormPanel = new InnerFormPanel();
        // Keeps the form at its own width instead of squeezing it to the viewport width, so a
        // narrow viewport scrolls sideways.
        configFormPanel.setScrollableTracksViewPortWidth(false);

        final FormLayout formLayout = FormLayout.createEmbeddedDefault(configFormPanel);
        formLayout.setColumnWidthController(0, columnWidth);

        final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(configFormPanel);

        addSubFormPanel(formLayout, 0, initFieldPanel(), FormAlignment.BOTH_FILL);
        addSubFormPanel(formLayout, 1, createDetailLevelPanel(), FormAlignment.BOTH_FILL);
        addSubFormPanel(formLayout, 2, createDifferencesPanel(), FormAlignment.BOTH_FILL);

        layout.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(2);
    }

    protected abstract FormPanel initFieldPanel();

    /**
     * The toggle key is built from the encoded panel title, for example "ConfigurationPanel."
     * followed by the encoded "Abstimmdifferenzen". Two sub panels with the same title would
     * therefore share one toggle key.
     */
    private void addSubFormPanel(final FormLayout formLayout, final int row, final FormPanel subFormPanel,
        final FormAlignment alignment) {
        subFormPanel.setFormPanelType(FormPanel.FormPanelType.BORDER_SUB_FORM_PANEL);
        subFormPanel.enableToggling("ConfigurationPanel." + subFormPanel.getTitle().encode());
        formLayout.add(0, row, subFormPanel, alignment);
    }

    /**
     * The label and the editor for differences follow the check box state. The no-common-dimension
     * hint shows only when the "drilldownDimensionRestrictions" list is empty. This cast assumes
     * that key always holds a non-null List. The warning label shows the current node's message
     * and hides when that message is NIL.
     */
    private void updateVisibility() {
        differencesLabel.setVisible(differencesAllowedCheckBox.isSelected());
        differencesEditor.setVisible(differencesAllowedCheckBox.isSelected());
        final boolean isEmpty =
                ((List<?>)sectionModel.get("drilldownDimensionRestrictions"))
                        .isEmpty();
        noCommonDimensionLabel.setVisible(isEmpty);
        final Data warningMessage = sectionModel.getCurrentNode().getWarningMessage();
        warningLabel.setText(warningMessage);
        warningLabel.setVisible(!warningMessage.isNIL());
    }

    @NotNull
    private FormPanel createDetailLevelPanel() {
        // Column 0 holds captions and column 1 the widgets: the three radios in rows 0 to 2, with
        // the group currency option first, then the dimension editor, the hint and the warning in
        // rows 3 to 5.
        warningLabel.setIcon(IconService.get().createIcon(Symbol.WARNING_16));
        final FormPanel formPanel = new FormPanel(DE("Detaillierungsgrad der IC-Abstimmung"), true);
        addInnerFormPanel(formPanel);
        final InnerFormPanel subFormPanel = new InnerFormPanel();
        final FormLayout subFormLayout = FormLayout.createEmbeddedDefault(subFormPanel);

        subFormLayout.add(0, 0, LNLabel.createCaption(DE("Abstimmebene:")), FormAlignment.LABEL_WEST);
        subFormLayout.add(1, 0, valuePerGroupCurrencyRadio);
        subFormLayout.add(1, 1, valuePerTransactionRadio);
        subFormLayout.add(1, 2, singleDocumentRadio);
        subFormLayout.setVerticalGapBefore(valuePerTransactionRadio, FormGap.MINOR_GAP);
        subFormLayout.setVerticalGapBefore(singleDocumentRadio, FormGap.MINOR_GAP);

        subFormLayout.add(0, 3, LNLabel.createCaption(DE("Aufrissdimensionen berücksichtigen:")),
                FormAlignment.NORTHWEST);
        subFormLayout.add(1, 3, dimensionRestrictionEditor);
        subFormLayout.add(1, 4, noCommonDimensionLabel, FormAlignment.HORIZONTAL_FILL);
        subFormLayout.add(1, 5, warningLabel, FormAlignment.HORIZONTAL_FILL);
        subFormLayout.addColumnToFillIfSpaceAvailable(1);
        subFormLayout.addRowToFillIfSpaceAvailable(0);
        formPanel.add(0, 0, subFormPanel, FormAlignment.BOTH_FILL);

        return formPanel;
    }

    @NotNull
    private FormPanel createDifferencesPanel() {
        // The check box sits in row 0. The label and the editor span two columns in rows 1 and 2,
        // and updateVisibility hides both rows while differences are not allowed.
        final FormPanel formPanel = new FormPanel(DE("Abstimmdifferenzen"), true);
        addInnerFormPanel(formPanel);
        final InnerFormPanel subFormPanel = new InnerFormPanel();
        final FormLayout subFormLayout = FormLayout.createEmbeddedDefault(subFormPanel);
        subFormLayout.add(0, 0, differencesAllowedCheckBox);
        subFormLayout.add(0, 1, 2, 1, differencesLabel, FormAlignment.BOTH_FILL);
        subFormLayout.add(0, 2, 2, 1, differencesEditor);

        subFormLayout.addColumnToFillIfSpaceAvailable(0);
        subFormLayout.addRowToFillIfSpaceAvailable(0);
        formPanel.add(0, 0, subFormPanel, FormAlignment.BOTH_FILL);

        return formPanel;
    }

    // -----------------------------------[ DetailTypeRadioButtonModel ]----

    private static final class DetailTypeRadioButtonModel extends PanelRadioButtonModel {

        private final DOMUIContext uiContext;
        private static boolean changing = false;

        private DetailTypeRadioButtonModel(final PanelModel panelModel, final DOMUIContext uiContext, final String key,
            final Object buttonValue) {
            super(panelModel, key, buttonValue);
            this.uiContext = uiContext;
        }

        /**
         * Calls with false are dropped, so deselection by the ButtonGroup never reaches the base
         * model. A call with true is passed on only when confirmDataLoss returns true. The flag is
         * static, so while a confirmation is open any nested setSelected on any detail-type model
         * returns at once. The flag is cleared after the confirmation, whatever it returned.
         */
        @Override
        public void setSelected(final boolean b) {
            if (changing) {
                return;
            }
            if (b) {
                if (confirmDetailTypeChange()) {
                    super.setSelected(b);
                }
                changing = false;
            }
        }

        /**
         * Sets the shared flag before asking, so re-entrant selection calls made during the
         * confirmation are ignored.
         */
        private boolean confirmDetailTypeChange() {
            changing = true;
            return ReconciliationDPSection.confirmDataLoss(uiContext);
        }

    }
}
