/*
 * Adds two mandatory field-reference rows to a task panel: one for the field that holds the binary
 * content and one for the field that holds the file name. Each picker offers only field nodes of
 * one data type, Binary for the first and FileURI for the second. The type is checked through the
 * node resolver taken from the context.
 */
package com.calnolio.common.ide.sections.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.NodeReferencePanel.NodeReferencePanelMode;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.uri.FileURI;

/**
 * This row builder creates the rows that refer to a binary field and to the field holding the
 * respective file name.
 */
public class BinaryFileReferenceRowBuilder implements RowBuilder {

	@Override
	public void create(IDERowPanel detailPanelTab, IDEContext context, IDEDPSectionModel sectionModel) {

		// Both type filters below share this one resolver.
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

		// The model key binds the chosen field to the section model under that key.
		NodeReferencePanel binaryReferencePanel = new NodeReferencePanel.Builder(NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
				.modelAndKey(sectionModel, "keyBinaryNode")
				.nodeClasses(IDEFieldNode.class)
				.nodeConstraint(IDEPredicates.filterDataType(nodeResolver, Binary.TYPE))
				.build(context);

		NodeReferencePanel fileNameReferencePanel = new NodeReferencePanel.Builder(NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
				.modelAndKey(sectionModel, "keyFileNameNode")
				.nodeClasses(IDEFieldNode.class)
				.nodeConstraint(IDEPredicates.filterDataType(nodeResolver, FileURI.TYPE))
				.build(context);

		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("Datei:")), new DefaultMainComponent(binaryReferencePanel), FormAlignment.WEST);
		detailPanelTab.addRow(LNLabel.createCaption(UIText.DE("Dateiname:")), new DefaultMainComponent(fileNameReferencePanel), FormAlignment.WEST);
	}

	/**
	 * Shared instance; create keeps no state in fields, so one builder can serve every tab.
	 */
	public static final RowBuilder ROW_BUILDER = new BinaryFileReferenceRowBuilder();
}
