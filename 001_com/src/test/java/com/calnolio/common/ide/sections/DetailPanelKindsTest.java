/*
 * Lists several node kinds, each with a name, a parent found by name, and property-value pairs.
 * Inside one event-thread task it creates each node, makes it the current node, and writes its
 * pairs through a DefaultIDEDPSectionModel. The project is then saved and closed and reopened from
 * the same directory. Each node is found again by name and made current, and every value is read
 * back through a new model and compared with equals.
 */
package com.calnolio.common.ide.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.documentation.IDEDescriptionNode;
import com.calnolio.common.ide.nodes.service.DefaultIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;

import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Nodes whose detail panels failed to open: each opens as the current node, takes a value through its panel's model,
 * and the value is there again after the project is closed and reopened.
 */
class DetailPanelKindsTest {

	/**
	 * The project is saved in this temporary directory and reopened from it.
	 */
	@TempDir
	Path dir;

	/** A node of the kind named {@code name} under {@code parent}, with the properties and values set in order. */
	private record Kind(String name, NodeID kind, String parent, Object... propertiesAndValues) {
	}

	@Test
	void detailPanelsOpenAndKeepTheirValues() throws Exception {
		// Parents are looked up by node name, so each parent appears earlier in the list, with
		// Daten before Anlegen and Szene before Oeffnen. Every name must be unique in the tree.
		// Daten and Szene carry no pairs and only have to open and be found again.
		List<Kind> kinds = List.of(
			new Kind("Kunden", IDENodeMetaInfo.NODE_ID_CSV_FILE_PROVIDER, "paket", "useByteOrderMark", Bool.TRUE),
			new Kind("Hinweis", IDENodeMetaInfo.NODE_ID_DESCRIPTION_NODE, "paket",
					IDEDescriptionNode.createCaptionKey(LanguageTag.NIL), Name.valueOf("Kundenliste")),
			new Kind("zaehler", IDENodeMetaInfo.NODE_ID_VARIABLE_NODE, "paket", IDEVariableNode.PROPERTY_VALUE, Text.valueOf("7")),
			new Kind("Adresse", IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE, "paket", IDEDataStructureNode.PROPERTY_RQL_SUPPORTED,
					Bool.TRUE),
			new Kind("Daten", DefaultIDENodeMetaInfoService.NODE_ID_JAVA_PROVIDER_NODE, "paket"),
			new Kind("Anlegen", DefaultIDENodeMetaInfoService.NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE, "Daten",
					"resourceTransformerAllColumns", Bool.FALSE),
			new Kind("Schreiben", DefaultIDENodeMetaInfoService.NODE_ID_CSV_FILE_TRANSFORMER, "Daten",
					"propertyIncludeColumnNameRow", Bool.TRUE),
			new Kind("Szene", DefaultIDENodeMetaInfoService.NODE_ID_IDE_SCENE_NODE, "paket"),
			new Kind("Oeffnen", IDENodeMetaInfo.NODE_ID_IDE_ACTION_NODE, "Szene", "keySelectedActionType",
					ActionType.THEATER_DIALOG));

		// The module Modul1 exists from the start, and the package "paket" is created first, since
		// most kinds hang below it.
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		SwingUtilities.invokeAndWait(() -> {
			ide.create((AbstractIDENode) IDETestStart.node(ide.panel, "Modul1"), IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			for (Kind kind : kinds) {
				AbstractIDENode node = ide.create((AbstractIDENode) IDETestStart.node(ide.panel, kind.parent()), kind.kind(), kind.name());
				// Making the node current before its model is built matches opening its detail
				// panel in the IDE.
				ide.panel.propCurrentNode().set(node);
				DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(ide.ctx, node);
				Object[] values = kind.propertiesAndValues();
				// Entries are read in pairs of property key and value, so an odd count would throw
				// ArrayIndexOutOfBoundsException on the last key.
				for (int i = 0; i < values.length; i += 2) {
					model.set((String) values[i], values[i + 1]);
				}
			}
		});
		// Closing with a save writes the project, which the reopen reads back.
		ide.closeAndSave();

		IDETestProject reopened = IDETestProject.of(IDETestStart.reopen(dir));
		SwingUtilities.invokeAndWait(() -> kinds.forEach(kind -> {
			AbstractIDENode node = (AbstractIDENode) IDETestStart.node(reopened.panel, kind.name());
			reopened.panel.propCurrentNode().set(node);
			DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(reopened.ctx, node);
			Object[] values = kind.propertiesAndValues();
			for (int i = 0; i < values.length; i += 2) {
				// The message names the node and the property, so a lost value points straight to
				// its kind.
				assertEquals(values[i + 1], model.get((String) values[i]), kind.name() + " " + values[i]);
			}
		}));
		reopened.close();
	}
}
