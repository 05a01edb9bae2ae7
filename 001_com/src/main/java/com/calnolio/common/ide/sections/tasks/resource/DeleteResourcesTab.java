/*
 * Builds the "Konfiguration" tab for a task that works on a resource over a connection, using four
 * widgets bound to keys of the section model. The widgets are a mandatory connection reference, a
 * resource chooser switching between a URI-path field reference and typed text, an
 * error-suppression checkbox, and a lock-key chooser switching between a text field reference and
 * typed text. The constructor creates every widget before addRows places them, and the widgets
 * write straight into the model, so activate and deactivate have nothing to do.
 */
package com.calnolio.common.ide.sections.tasks.resource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class DeleteResourcesTab extends AbstractIDEDetailPanelTab {
	
	/**
	 * Constructor reference used as the tab factory; it compiles because TabMetaInfo's single
	 * method takes the same context and model arguments as the constructor.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = DeleteResourcesTab::new;
	
	private final NodeReferencePanel connectionPanel;
	private final PanelDataField errorSuppressionField;
	private final ResourcePanel resourcePanel;
	private final ResourcePanel headerLockKeyPanel;
	
	public DeleteResourcesTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));

		// Mandatory reference; only CalnoLioRQLConnectionNode nodes can be picked as the
		// connection.
		connectionPanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.CONNECTION)
				.modelAndKey(dpSectionModel, "keyConnectionReferenceProperty")
				.nodeClasses(CalnoLioRQLConnectionNode.class)
				.build(ideContext);
		
		// Checkbox for a Bool value; the rendering hint below supplies its label text, which is
		// why its row at the end of addRows has no separate caption.
		errorSuppressionField = new PanelDataField(ideContext,
				UserDefinedDataType.valueOf(Bool.TYPE)
		);
		BoolCheckBoxRenderingHint.setLabelText(errorSuppressionField, UIText.DE("Fehlermeldung unterdr\u00fccken, wenn Ressource nicht vorhanden ist"));
		errorSuppressionField.setModelAndKey(getDPSectionModel(), "propErrorSuppression");
		
		// Resource chooser: "individualInput" holds the Bool toggle, "individualElementKey" the
		// typed text and "elementToDelete" the reference, which is limited to fields of URIPath
		// type.
		resourcePanel = ResourcePanel.createForURIPathField(ideContext, dpSectionModel,
				"individualInput",
				"individualElementKey",
				"elementToDelete"
				);
		
		// Same chooser pattern for the HTTP lock key, but the reference is limited to fields of
		// Text type.
		headerLockKeyPanel = ResourcePanel.createForTextField(ideContext, dpSectionModel,
				"headerLockKeyIsIndividualInput",
				"headerLockKeyText",
				"headerLockKeyReference"
				);
		
		// Must stay after all field assignments, because addRows reads every widget field.
		addRows();
	}
	
	private void addRows() {
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Verbindung:")), connectionPanel, FormAlignment.WEST);
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Ressource:")), resourcePanel, FormAlignment.WEST);
		addRow(errorSuppressionField, FormAlignment.WEST);
		// Only this row fills horizontally; the other rows align west.
		addRowWithLabel(LNLabel.createCaption(UIText.DE("HTTP Header Lock-Key:")), headerLockKeyPanel, FormAlignment.HORIZONTAL_FILL); 
	}
	
	@Override
	public void activate() {	
	}
	
	@Override
	public void deactivate() {
	}

}
