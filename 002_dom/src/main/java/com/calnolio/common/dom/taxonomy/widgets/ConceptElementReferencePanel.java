/*
 * Edits the reference of a concept element in a detail panel section. A tree selection field bound
 * to keyReference lists the nodes under the current DOM root's ConceptRootElement and accepts only
 * concept elements. A link navigates to the chosen element. Two checkboxes bound to
 * keyUseReferenceName and keyReferenceValueNegated appear only for numeric data types. One
 * listener on keyReference and keyDataType refreshes both the link and the checkbox visibility.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

public class ConceptElementReferencePanel extends InnerFormPanel {

	private static final long serialVersionUID = -4973425502270948640L;

	/**
	 * Kept so the visibility updates can read keyReference and keyDataType each time one of these
	 * properties changes.
	 */
	private final DOMDPSectionModel sectionModel;

	private final LNHyperlink goToReferenceLink;

	private final PanelCheckBox useReferenceNameCheckBox = new PanelCheckBox((Data) UIText.DE("Name des Bezugs verwenden"));

	private final PanelCheckBox negateValueCheckBox = new PanelCheckBox((Data) UIText.DE("Wert mit -1 multiplizieren"));

	/**
	 * Controls both whether the link may show and whether the self-reference check runs.
	 */
	private final DOMGUIController.Mode mode;

	private TreeSelectionField referenceField;

	/**
	 * @param context per DOM context
	 * @param dpSectionModel The DOM detail panel section model of the {@link ConceptElement}
	 * @param mode DP mode
	 */
	public ConceptElementReferencePanel(final DOMUIContext context,	final DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode) {

        this.sectionModel = dpSectionModel;
        this.mode = mode;

        // CheckBoxes

        useReferenceNameCheckBox.setModelAndKey(dpSectionModel, "keyUseReferenceName");
        negateValueCheckBox.setModelAndKey(dpSectionModel, "keyReferenceValueNegated");

        // Selection

        final AbstractDOMNode   root = context.getCurrentDOMSection().getCurrentDOMRoot().getChildByClassType(ConceptRootElement.class);
        // The validator first rejects anything that is not a ConceptElement; only in DP section
        // mode does it also reject the node being edited, so there a concept cannot refer to
        // itself.
        this.referenceField = new DOMTreeSelectionField(dpSectionModel, "keyReference", new DOMTreeSelectionField.AbstractValidator() {

            @Override
            public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
                Object  object = path.getTreePath().getLastPathComponent();
                if (!(object instanceof ConceptElement))
                    throw new SelectionException((Data) UIText.DE("Bitte wählen Sie ein Feld aus!"));
                if (!mode.isDPSection())
                	return;
                if (object.equals(dpSectionModel.getCurrentNode()))
					throw new SelectionException((Data) UIText.DE("Sie können kein Bezug auf sich selbst setzen!"));
            }

        }, root);

        // Goto Button

        goToReferenceLink = new LNHyperlink((Data) UIText.DE("Gehe zu Bezug"));
		goToReferenceLink.addActionListener(evt -> {
				// The link reads the selection from the field itself and does nothing when nothing
				// is selected or the last path part is not a DOM node; otherwise it navigates by
				// that node's element ID.
				TreeSelectionFieldTreePath selectedTreePath = (TreeSelectionFieldTreePath)referenceField.getSelectedItem();
				if (selectedTreePath == null)
					return;
				Object selectedElem = selectedTreePath.getTreePath().getLastPathComponent();
				if (!(selectedElem instanceof AbstractDOMNode))
					return;
				context.navigateTo(new DOMNavigationPoint(((AbstractDOMNode)selectedElem).getElementID(), context));
		});

		// Listeners

        dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyReference", updateListener);
        dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyDataType", updateListener);

        // The listeners only react to later changes, so the initial visibility is set here once.
        updateLinkVisibility();
        updateCheckBoxVisibility();

        layoutComponents();
    }

    /** Deactivates the reference selection field.
     */
    public void kill() {
        referenceField.deactivate();
	}


    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private final PropertyChangeListener updateListener = evt -> {
			updateLinkVisibility();
			updateCheckBoxVisibility();
	};


    private void layoutComponents() {
        FormLayout  contentLayout = FormLayout.createEmbeddedDefault(this);

        contentLayout.add(0, 0, referenceField, FormAlignment.HORIZONTAL_FILL);
        contentLayout.add(1, 0, goToReferenceLink);

        InnerFormPanel checkBoxes = new InnerFormPanel();
        FormLayout  checkBoxLaout = FormLayout.createEmbeddedDefault(checkBoxes);

        checkBoxLaout.add(0, 0, useReferenceNameCheckBox);
        checkBoxLaout.add(0, 1, negateValueCheckBox);
        // The checkboxes go into their own nested panel, with no horizontal gap before the negate
        // box.
        checkBoxLaout.setHorizontalGapBefore(negateValueCheckBox, FormGap.NO_GAP);

        contentLayout.add(0, 2, checkBoxes);
    }


    /** Updates visible state of the link to the reference. Only visible if a reference
     * is set and {@link #mode} is a DP section.
     */
    private void updateLinkVisibility() {
        Object  reference = this.sectionModel.get("keyReference");
    	// Example: a reference that is set while mode is not a DP section still leaves the link
    	// hidden.
    	goToReferenceLink.setVisible(reference != null && mode.isDPSection());
    }

    /** Updates visible state of checkboxes
     */
    private void updateCheckBoxVisibility() {
        DataType        dataType = (DataType)this.sectionModel.get("keyDataType");
        // A missing data type counts as non-numeric, so both checkboxes stay hidden until a type
        // from the NUMBER group is set.
        boolean numeric = (dataType != null && Util.equals(DataType.DataTypeGroup.NUMBER, dataType.getGroup()));

        negateValueCheckBox.setVisible(numeric);
        useReferenceNameCheckBox.setVisible(numeric);
    }
}
