package com.calnolio.common.ide.sections.datamodel.olap;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datamodel.olap.AnalysisServicesDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.olap.cube.AnalysisServicesCubeNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Detail panel tab for an Analysis Services data model: one relational data model reference plus
 * the list of cubes it contains.
 */
public class AnalysisServicesDataModelConfigurationTab extends AbstractIDEDetailPanelTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AnalysisServicesDataModelConfigurationTab::new;
	
	
	public AnalysisServicesDataModelConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));
		
		// The reference is stored under "propDataModelReferenceKey" and only accepts JDBC data
		// model nodes.
		NodeReferencePanel referencePanel = NodeReferencePanel.createPanel(ideContext, dpSectionModel, "propDataModelReferenceKey", NodeClassType.JDBC_DATA_MODEL);
		this.addRow(UIText.DE("Relationales Datenmodell:"), referencePanel, FormAlignment.HORIZONTAL_FILL);
		
		// The builder is static and locked, so every tab instance builds its editor from the same
		// configuration; distinctNodes keeps a cube from being listed twice.
		ListEditor cubeListEditor = cubeListBuilder.buildAsListEditor(ideContext, dpSectionModel, "propertyDataModelCubes");
		this.addRow(UIText.DE("Cubes:"), cubeListEditor, FormAlignment.WEST);
	}
	
	@Override
	public void activate() {	
	}

	@Override
	public void deactivate() {
	}

	/**
	 * Declared after the constructor but still initialised before it runs, because static fields
	 * are set when the class loads.
	 */
	private static final NodeListEditorModel.Builder<AnalysisServicesDataModelNode, AnalysisServicesCubeNode, NodeReferenceComplexProperty<AnalysisServicesCubeNode>> cubeListBuilder = 
			NodeListEditorModel.builder()
			.masterColumnTitle(UIText.DE("Cube"))
			.nodeClassType(NodeClassType.ANALYSIS_CUBE_ELEMENT)
			.nodeClass(AnalysisServicesCubeNode.class)
			.distinctNodes()
			.lock();
}
