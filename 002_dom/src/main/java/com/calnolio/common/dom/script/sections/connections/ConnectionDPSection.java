/*
 * Base for connection detail panels: in detail-panel mode it inserts a settings tab first where
 * radio buttons bound to "isLocalConnection" choose between the current database and a connection
 * held in a field. For the remote case a tree selection field bound to "selectedField" offers the
 * variable folders of the current root, restricted by ConnectionValidator to CalnoLio connection
 * fields, and a hyperlink navigates to the chosen field. Property listeners keep the link visible
 * only while a field is selected and the selector visible only in the remote case. Subclasses
 * supply the caption and value component of the tab's third row.
 */
package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;

abstract class ConnectionDPSection extends DefaultDOMDPSection {
	/**
	 * Inner (non-static) class, because its layout calls the outer section's abstract
	 * getCaptionLabel and getValueComponent.
	 */
	private class ConnectionSettingsTab extends ConfigurationDPSectionTab {
		
		private LNRadioButton localRadio = new LNRadioButton((Data) UIText.DE("Aktuelle Datenbank"));
		private LNRadioButton remoteRadio = new LNRadioButton((Data) UIText.DE("Datenbank gem\u00E4\u00DF Verbindungsinformation"));
		private final TreeSelectionField fieldSelector;
		private final LNHyperlink gotoFieldLink;
		private final PanelCheckBox readOnlyCheckBox;
		private final DOMDPSectionModel model;

		private ConnectionSettingsTab(DOMUIContext context, DOMDPSectionModel model) {
			
			gotoFieldLink = new LNHyperlink((Data) UIText.DE("Gehe zu Feld"));
			readOnlyCheckBox = new PanelCheckBox((Data) UIText.DE("Verbindung erlaubt nur Leseoperationen")); //$NON-NLS-1$
			
			this.model = model;
			
			// The cast requires the current DOM root to be an AbstractUIRootNode; any other root
			// type throws ClassCastException while building the tab.
			AbstractUIRootNode rootNode = (AbstractUIRootNode)context.getCurrentDOMSection().getCurrentDOMRoot();
			
			// The selectable fields come from the root's variable folders and are limited to
			// CalnoLio connection fields.
			fieldSelector = new DOMTreeSelectionField(model, "selectedField", new ConnectionValidator(), rootNode.getVariableRootFolderElements());
			
			// The link is visible only while "selectedField" is non-null, so the handler expects a
			// node there and navigates to its element ID.
			gotoFieldLink.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					AbstractDOMNode elem = (AbstractDOMNode)model.get("selectedField");
					context.navigateTo(new DOMNavigationPoint(elem.getElementID(), context, false));
				}
			});
			
			// Re-evaluated on each change of the selected field, so the link appears as soon as a
			// field is chosen and hides when it is cleared.
			model.getPropertyChangeFacade().addPropertyChangeListener("selectedField", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateGoToLinkVisibility();
				}
			});

			model.getPropertyChangeFacade().addPropertyChangeListener("isLocalConnection", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateFieldSelectorVisibility();
				}
			});
			
			localRadio.setModel(new PanelRadioButtonModel(model, "isLocalConnection", true));
			remoteRadio.setModel(new PanelRadioButtonModel(model, "isLocalConnection", false));
			
			readOnlyCheckBox.setModelAndKey(model, "readOnly");

			// Layout runs before the two visibility updates, which then apply the model's current
			// values, because both listeners react only to later changes.
			layoutComponents();
			updateGoToLinkVisibility();
			updateFieldSelectorVisibility();
		}

		@Override
		protected void kill() {
			// Only the field selector is deactivated; the other widgets need no teardown here.
			fieldSelector.deactivate();
		}

		private void layoutComponents(){
			// Both radios write "isLocalConnection", true for local and false for remote, so the
			// group reflects one boolean.
			LNSwingUtilities.groupRadioButtons(new LNRadioButton[] {localRadio, remoteRadio});
			
			InnerFormPanel radioRow = createRadioRow();
			
			this.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Datenbank:")));
			//row 0
			this.add(1, 0, localRadio);
			//row 1
			this.add(1, 1, radioRow, FormAlignment.HORIZONTAL_FILL);
			//row 2
			this.add(0, 2, getCaptionLabel(), FormAlignment.NORTH);
			// These abstract methods are called while ConnectionDPSection's constructor runs,
			// before a subclass constructor body, so an override must not rely on fields that such
			// a body sets.
			this.add(1, 2, getValueComponent(), FormAlignment.HORIZONTAL_FILL);
			//row 3
			this.add(0, 3, 3, 1, readOnlyCheckBox);
			
			//column 1 is the one which can stretch
			this.addColToFillIfSpaceAvailable(1);
			
			//minimizing whitespace
			remoteRadio.setMinimumHeightLike(fieldSelector);
			// The radio row is built from the remote radio, so removing the gap keeps it directly
			// below the local radio.
			setVerticalGapBefore(radioRow, FormGap.NO_GAP);
			setVerticalGapBefore(readOnlyCheckBox, FormGap.GAP_BETWEEN_ROWS);
		}
		
		/**
		 * Puts the remote radio, the field selector and the hyperlink in one horizontal flow; only
		 * the link fills spare width.
		 */
		private InnerFormPanel createRadioRow(){
			//radio option row: radio | combo | link
			InnerFormPanel radioRow = new InnerFormPanel();
			HorizontalFormFlowLayout flowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(radioRow);
			flowLayout.addColumn(remoteRadio);
			flowLayout.addColumn(fieldSelector);
			flowLayout.addColumn(gotoFieldLink, FormAlignment.HORIZONTAL_FILL);
			
			return radioRow;
		}
		
		private void updateGoToLinkVisibility(){
			boolean fieldSelected = model.get("selectedField") != null;
			gotoFieldLink.setVisible(fieldSelected);
		}
		
		private void updateFieldSelectorVisibility(){
			// Unboxing requires a non-null Boolean under "isLocalConnection"; null would throw
			// NullPointerException.
			boolean isRemote = !(Boolean) model.get("isLocalConnection");
			fieldSelector.setVisible(isRemote);
		}
		
	}
	
	public ConnectionDPSection(DOMUIContext context, DOMDPSectionModel model,
			HelpID helpID_, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		super(context, model, helpID_, mode, options);

		if (mode.isDPSection()){
			// Options are passed only to the base section; the tab is inserted at index 0 and only
			// in detail-panel mode.
			insertTab(0, new ConnectionSettingsTab(context, model));
		}
	}
	
	/**
	 * Provides the caption of the value component.
	 * @return a caption
	 */
	abstract LNLabel getCaptionLabel();
	
	/**
	 * Provides the model-aware component shown next to the caption.
	 * @return a component shown as the value
	 */
	abstract JComponent getValueComponent();
	
	/**
	 * A new instance is created for each tab; it accepts a selected FieldValueElement only when
	 * its parameter data type is the same instance, compared with ==, as the one for
	 * CalnoLioConnectionConfig.TYPE.
	 */
	private static class ConnectionValidator extends DOMTreeSelectionField.AbstractValidator{
		@Override
		public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
			Object selection = selectionPath.getTreePath().getLastPathComponent();
			
			if(selection instanceof FieldValueElement){
				FieldValueElement fv = (FieldValueElement)selection;
				ParameterDataType dataType = fv.getParameterDataType();
				if(dataType==ParameterDataType.getParameterDataTypeFor(CalnoLioConnectionConfig.TYPE)){
					return;
				}
			}
			// Any other last path component, including null, rejects the selection with this
			// exception.
			throw new SelectionException((Data) UIText.DE(
					"Bitte w\u00E4hlen Sie eine CalnoLio-Serververbindung!")); //$NON-NLS-1$
		}
	}
}
