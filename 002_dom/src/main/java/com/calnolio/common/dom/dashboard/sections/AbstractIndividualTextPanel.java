/*
 * Builds a form where a combo box chooses how an element's title is given, and below it shows
 * either a free-text component or a reference picker, depending on that choice. The combo box is
 * bound to the model property named by propertyName, and a listener on the same property re-runs
 * the visibility update whenever it changes, so the model alone decides what is shown. Subclasses
 * supply the text component, how to show or hide it, and the allowed title types. All three hooks
 * are called from this constructor, before any subclass field initializer or constructor body has
 * run.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReferenceValidator;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

/**
 * A group of widgets (ListSelectionField, InputFieldReferencePanel and another
 * component for individual text input) for selecting the title display type of
 * an UIElement
 */
public abstract class AbstractIndividualTextPanel extends InnerFormPanel {

    private final DOMDPSectionModel sectionModel;
    private final String propertyName;
    private final String individualKey;

    private final ListSelectionField titleTypeField = new ListSelectionField();
    private final InputFieldReferencePanel referencePanel;

    /**
     * Acts only on events for the title-type property, so other properties of the shared model
     * never change the visibility.
     */
    private final PropertyChangeListener visibilityListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(propertyName)) {
                updateIndividualTextAreaFieldVisibility();
            }
        }
    };

    /**
     *
     * @param ctx
     *            the UIContext
     * @param model
     *            the DPSectionModel
     * @param propertyName
     *            the property name of the title type
     * @param individualKey
     *            the key of the individual title property
     * @param referenceKey
     *            the key of the reference property
     */
    public AbstractIndividualTextPanel(final DOMUIContext ctx,
                                       final DOMDPSectionModel model,
                                       final String propertyName,
                                       final String individualKey,
                                       final String referenceKey) {
        this.sectionModel = model;
        this.propertyName = propertyName;
        this.individualKey = individualKey;
        // The reference panel must exist before buildLayout runs, because the layout places it in
        // row 1 of the outer form.
        referencePanel = InputFieldReferencePanel.createInputFieldReferencePanel(model, referenceKey, ctx, UIText.DE("Feld:"), new TextReferenceValidator(model),
                new FormLayout.ColumnWidthController());

        // The combo items come from the subclass hook, which runs while the subclass is still
        // being constructed, so the hook must not rely on subclass instance state.
        final PanelComboBoxModel titleTypeModel = new PanelComboBoxModel(model, this.propertyName);
        titleTypeModel.setItemList(getAvailableTitleTypes().toArray());
        this.titleTypeField.setModel(titleTypeModel);
        this.titleTypeField.activate();

        // buildLayout calls getIndividualTextComponent, so subclasses must create their component
        // inside that call rather than in their own constructor.
        buildLayout();

        // Runs after buildLayout because setTextComponentVisible uses the component created there;
        // it makes the initial state match the model value already stored.
        updateIndividualTextAreaFieldVisibility();

        // Registered last, so no change event can reach the panel before its widgets exist.
        model.getPropertyChangeFacade().addPropertyChangeListener(this.propertyName, this.visibilityListener);
    }

    /**
     * Called once, from buildLayout during construction; the returned component is placed in
     * column 1 next to the combo box and stretched horizontally.
     */
    protected abstract JComponent getIndividualTextComponent(DOMDPSectionModel model, String individualKey);

    /**
     * Called once during construction after getIndividualTextComponent, and again on every change
     * of the title-type property.
     */
    protected abstract void setTextComponentVisible(boolean visible);

    /**
     * Read once in the constructor to fill the combo box; a set returned later is never consulted.
     */
    protected abstract EnumSet<UIElement.TitleType> getAvailableTitleTypes();

    /**
     * The outer layout has one column: row 0 holds an inner panel with the combo box at the top
     * left and the text component filling column 1, and row 1 holds the reference panel filling
     * both directions.
     */
    private void buildLayout() {
        final FormLayout formLayout = FormLayout.createEmbeddedDefault(this);

        final InnerFormPanel innerPanel = new InnerFormPanel();
        final FormLayout innerFormLayout = FormLayout.createEmbeddedDefault(innerPanel);

        innerFormLayout.add(0, 0, this.titleTypeField, FormLayout.NORTHWEST);
        innerFormLayout.add(1, 0, this.getIndividualTextComponent(this.sectionModel, this.individualKey),
                FormAlignment.HORIZONTAL_FILL);
        innerFormLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        innerFormLayout.addColumnToFillIfSpaceAvailable(1);
        innerFormLayout.addRowToFillIfSpaceAvailable(0);

        formLayout.add(0, 0, innerPanel, FormAlignment.HORIZONTAL_FILL);
        formLayout.add(0, 1, this.referencePanel, FormAlignment.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
    }

    /**
     * Individual shows only the text component, Reference shows only the reference panel, and any
     * other value, including null, hides both.
     */
    protected final void updateIndividualTextAreaFieldVisibility() {

        final UIElement.TitleType type = (UIElement.TitleType) this.sectionModel.get(this.propertyName);
        setTextComponentVisible(type == UIElement.TitleType.Individual);
        this.referencePanel.setVisible(type == UIElement.TitleType.Reference);

    }

    /**
     * Deactivates the two bound widgets.
     */
    public void deactivate() {
        this.titleTypeField.deactivate();
        this.referencePanel.deactivate();
    }
}
