/*
 * Adds a captioned row holding a list editor for node references stored in the model under
 * listKey. The constructors only prepare a NodeListEditorModel.Builder. It is either configured
 * here from a master column title, node class types and allowed node classes, or passed in
 * ready-made. create then builds a fresh editor model from that one builder for each panel it
 * fills.
 */
package com.calnolio.common.ide.sections.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class NodeReferenceListRowBuilder<K extends AbstractIDENode & IDENodeListener, V extends IDENode> implements RowBuilder {
	private final Data caption;
	private final String listKey;
	/**
	 * Shared by every create call. Here it is only used through build, so one builder instance can
	 * serve many panels.
	 */
	private final NodeListEditorModel.Builder<K, V, NodeReferenceComplexProperty<V>> listBuilder;

	public NodeReferenceListRowBuilder(@NotNull Data caption, String listKey, @NotNull Data masterColumnTitle, NodeClassType nodeClassType, NodeClassSet allowedNodeClasses) {
		// The single node class type is wrapped into a one-element list and handed on to the
		// list-based constructor.
		this(caption, listKey, masterColumnTitle, Collections.singletonList(nodeClassType), allowedNodeClasses);
	}

	public NodeReferenceListRowBuilder(@NotNull Data caption, String listKey, @NotNull Data masterColumnTitle, List<NodeClassType> nodeClassTypes, NodeClassSet allowedNodeClasses) {
		this.caption = caption;
		this.listKey = listKey;
		// Configures the editor with the default creator, the master column title and both node
		// filters, and locks the builder as the last step of the chain.
		this.listBuilder = NodeListEditorModel.builder(new NodeListEditorModel.DefaultCreator())
				.masterColumnTitle(masterColumnTitle)
				.nodeClassTypes(nodeClassTypes)
				.nodeClasses(allowedNodeClasses)
				.lock();
	}

	public NodeReferenceListRowBuilder(@NotNull Data caption, String listKey, NodeListEditorModel.Builder<K, V, NodeReferenceComplexProperty<V>> listBuilder) {
		this.caption = caption;
		this.listKey = listKey;
		this.listBuilder = listBuilder;
	}

	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel model) {
		NodeListEditorModel despl = listBuilder.build(ideContext, model, listKey);
		// The same editor model is passed both to the ListEditor and to the activatable wrapper
		// around it.
		rowPanel.addRow(LNLabel.createCaption(caption), new DefaultActivatableComponent(new ListEditor(despl), despl), FormAlignment.WEST);
	}
}
