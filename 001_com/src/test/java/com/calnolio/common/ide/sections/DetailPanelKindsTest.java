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
import java.util.LinkedHashMap;
import java.util.Map;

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

	@TempDir
	Path dir;

	/** Node name → {kind, parent name, property, value}, the properties set in order. */
	private final Map<String, Object[]> kinds = new LinkedHashMap<>();

	@Test
	void detailPanelsOpenAndKeepTheirValues() throws Exception {
		kind("Kunden", IDENodeMetaInfo.NODE_ID_CSV_FILE_PROVIDER, "paket", "useByteOrderMark", Bool.TRUE);
		kind("Hinweis", IDENodeMetaInfo.NODE_ID_DESCRIPTION_NODE, "paket",
				IDEDescriptionNode.createCaptionKey(LanguageTag.NIL), Name.valueOf("Kundenliste"));
		kind("zaehler", IDENodeMetaInfo.NODE_ID_VARIABLE_NODE, "paket", IDEVariableNode.PROPERTY_VALUE, Text.valueOf("7"));
		kind("Adresse", IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE, "paket", IDEDataStructureNode.PROPERTY_RQL_SUPPORTED,
				Bool.TRUE);
		kind("Daten", DefaultIDENodeMetaInfoService.NODE_ID_JAVA_PROVIDER_NODE, "paket");
		kind("Anlegen", DefaultIDENodeMetaInfoService.NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE, "Daten",
				"resourceTransformerAllColumns", Bool.FALSE);
		kind("Schreiben", DefaultIDENodeMetaInfoService.NODE_ID_CSV_FILE_TRANSFORMER, "Daten",
				"propertyIncludeColumnNameRow", Bool.TRUE);
		kind("Szene", DefaultIDENodeMetaInfoService.NODE_ID_IDE_SCENE_NODE, "paket");
		kind("Oeffnen", IDENodeMetaInfo.NODE_ID_IDE_ACTION_NODE, "Szene", "keySelectedActionType",
				ActionType.THEATER_DIALOG);

		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		SwingUtilities.invokeAndWait(() -> {
			ide.create((AbstractIDENode) IDETestStart.node(ide.panel, "Modul1"), IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			kinds.forEach((name, kind) -> {
				AbstractIDENode node = ide.create((AbstractIDENode) IDETestStart.node(ide.panel, (String) kind[1]), (NodeID) kind[0], name);
				ide.panel.propCurrentNode().set(node);
				DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(ide.ctx, node);
				for (int i = 2; i < kind.length; i += 2) {
					model.set((String) kind[i], kind[i + 1]);
				}
			});
		});
		ide.closeAndSave();

		IDETestProject reopened = IDETestProject.of(IDETestStart.reopen(dir));
		SwingUtilities.invokeAndWait(() -> kinds.forEach((name, kind) -> {
			AbstractIDENode node = (AbstractIDENode) IDETestStart.node(reopened.panel, name);
			reopened.panel.propCurrentNode().set(node);
			DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(reopened.ctx, node);
			for (int i = 2; i < kind.length; i += 2) {
				assertEquals(kind[i + 1], model.get((String) kind[i]), name + " " + kind[i]);
			}
		}));
		reopened.close();
	}

	private void kind(String name, NodeID kind, String parent, Object... propertiesAndValues) {
		Object[] entry = new Object[propertiesAndValues.length + 2];
		entry[0] = kind;
		entry[1] = parent;
		System.arraycopy(propertiesAndValues, 0, entry, 2, propertiesAndValues.length);
		kinds.put(name, entry);
	}
}
