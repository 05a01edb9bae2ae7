/*
 * Gives the user a way to enter a value either as a reference to another node or as typed text. A
 * combo box offers the factory-chosen reference option plus INDIVIDUAL. Its choice is stored as a
 * Bool under the identifier key, where true means typed text. The reference panel and the text
 * field sit in the same layout cell, and updateVisibility shows only one of them. The three
 * factories differ only in node class type, node filter and the label of the reference option.
 */
package com.calnolio.common.ide.sections.tasks.resource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;

/**
 * Implements IndividualFirstLineOwner by passing on the reference panel's first-line size, so a
 * caption placed next to this panel lines up with that panel.
 */
public class ResourcePanel extends InnerFormPanel implements IndividualFirstLineOwner {
	
	private final ListSelectionField sourceSelector;
	private final NodeReferencePanel referencePanel;
	private final PanelDataField individualField;
	private FormLayout layout;

	//Factory Methods
	public static ResourcePanel createForURIPathField(IDEContext ideContext, IDEDPSectionModel model, String identifierKey,
			String individualKey, String elementToDeleteReferencePropertyKey) {
		// Offers FIELD nodes whose data type is URIPath; the reference option is shown as
		// "Referenz".
		return new ResourcePanel(
				ideContext,
				model,
				identifierKey,
				individualKey,
				elementToDeleteReferencePropertyKey,
				NodeClassType.FIELD,
				IDEPredicates.filterDataType(ideContext.getExternalAccessManager().getNodeResolver(), URIPath.TYPE),
				ResourceSource.REFERENCE
		);
	}
	
	/**
	 * Accepts any REST_OBJECT_CLASS node, since the predicate returns true for every node; the
	 * reference option is shown as "RQL-Klasse".
	 */
	public static ResourcePanel createForRQLClass(IDEContext ideContext, IDEDPSectionModel model, String identifierKey,
			String individualKey, String elementToDeleteReferencePropertyKey) {
		return new ResourcePanel(
				ideContext,
				model,
				identifierKey,
				individualKey,
				elementToDeleteReferencePropertyKey,
				NodeClassType.REST_OBJECT_CLASS,
				node -> true,
				ResourceSource.RQL_CLASS
		);
	}
	
	public static ResourcePanel createForTextField(IDEContext ideContext, IDEDPSectionModel model, String identifierKey,
			String individualKey, String elementToDeleteReferencePropertyKey) {
		// Offers FIELD nodes whose data type is Text.
		return new ResourcePanel(
				ideContext,
				model,
				identifierKey,
				individualKey,
				elementToDeleteReferencePropertyKey,
				NodeClassType.FIELD,
				IDEPredicates.filterDataType(ideContext.getExternalAccessManager().getNodeResolver(), Text.TYPE),
				ResourceSource.REFERENCE
		);
	}
	
	//Constructors
	private ResourcePanel(IDEContext ideContext, IDEDPSectionModel model, String identifierKey, String individualKey,
			String elementToDeleteReferencePropertyKey, NodeClassType nodeClassType,
			Predicate<IDENode> dataTypePredicate, ResourceSource uriPathSource) {	
		// The reference is stored under elementToDeleteReferencePropertyKey, whatever that key is
		// called by the caller.
		referencePanel = NodeReferencePanel.createPanel(
				ideContext, model, elementToDeleteReferencePropertyKey,
				nodeClassType, dataTypePredicate
		);
		
		// The typed-text field always holds Text, whichever factory was used.
		individualField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Text.TYPE));
		individualField.setModelAndKey(model, individualKey);

		// The reference option comes first and INDIVIDUAL second.
		List<ResourceSource> comboBoxModelData = new ArrayList<ResourceSource>();
		comboBoxModelData.add(uriPathSource);
		comboBoxModelData.add(ResourceSource.INDIVIDUAL);
		DefaultLNComboBoxModel comboBoxModel = new DefaultLNComboBoxModel(comboBoxModelData);
		sourceSelector = new ListSelectionField(comboBoxModel);
		// The model must hold a Bool under identifierKey: a missing value throws
		// NullPointerException, and another type throws ClassCastException. This selection is set
		// before the listener is added, so the initial choice is not written back to the model.
		sourceSelector.getOriginalModel().setSelectedItem(
				((Bool)model.get(identifierKey)).isTrue() ? ResourceSource.INDIVIDUAL : uriPathSource
		);

		// On each change, this first swaps the visible widget, then stores true only for
		// INDIVIDUAL. For example, picking "Referenz" stores false. The value kept under the
		// hidden widget's key is left untouched.
		sourceSelector.addActionListener(e -> {
			ResourceSource source = (ResourceSource) sourceSelector.getSelectedItem();
			updateVisibility(source);
			model.set(identifierKey, Bool.valueOf(source.equals(ResourceSource.INDIVIDUAL)));
		});
		
		initLayout();
	}
	
	//IndividualFirstLineOwner
	@Override
	public FirstLineSize getFirstLineSize() {
		return referencePanel.getFirstLineSize();
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Width comes from the layout, but height is always the reference panel's preferred
		// height, so the panel keeps one height whichever widget is showing.
		int w = (int)super.getPreferredSize().getWidth();
		return new Dimension(w, (int)referencePanel.getPreferredSize().getHeight());
	}

	//Helper Methods
	private void initLayout() {
		layout = FormLayout.createEmbeddedDefault(this);
		layout.add(0,0,sourceSelector);
		// Both widgets go into cell (1,0); they overlap, and only visibility decides which one is
		// seen.
		layout.add(1,0,referencePanel);
		layout.add(1,0,individualField);
		// Sets the initial visibility from the selection made in the constructor, which is why the
		// constructor must set that selection before calling initLayout.
		updateVisibility((ResourceSource) sourceSelector.getSelectedItem());
	}
	
	private void updateVisibility(ResourceSource source) {
		layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		// REFERENCE and RQL_CLASS both show the reference panel; only INDIVIDUAL shows the text
		// field.
		referencePanel.setVisible(!source.equals(ResourceSource.INDIVIDUAL));
		individualField.setVisible(source.equals(ResourceSource.INDIVIDUAL));
	}
	
	/**
	 * Each constant's toString returns the localized label that the combo box displays.
	 */
	private enum ResourceSource {
		REFERENCE {
			@Override
			public String toString() {
				return DisplayDataFormatContextManager.toDisplayString(UIText.DE("Referenz"));
			}
		},
		INDIVIDUAL {
			@Override
			public String toString() {
				return DisplayDataFormatContextManager.toDisplayString(UIText.DE("Individuell"));
			}
		},
		RQL_CLASS {
			@Override
			public String toString() {
				return DisplayDataFormatContextManager.toDisplayString(UIText.DE("RQL-Klasse"));
			}
		}
	}
}
