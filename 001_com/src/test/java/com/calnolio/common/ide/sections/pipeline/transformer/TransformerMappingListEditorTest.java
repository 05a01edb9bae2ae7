/*
 * Both tests use a module with an SQL query node whose output metadata has a text column NAME and
 * a binary column DATEI, and they create their transformers as children of that query. The first
 * test drives FixedOutputToInputMappingListEditorModel directly and reads the mapping list back
 * through the section model's property. The second builds the email transformer's configuration
 * tab on the event thread and drives the list editor found in it. The IDE is started before each
 * test and closed after it.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.provider.SQLQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.SendEmailTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.drilldown.FixedOutputToInputMapping;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.other.Binary;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The list editors of transformers that map columns: a value entered in the empty row adds a row that reads the
 * input column of that name, and the column cells store the column chosen in their editor.
 */
class TransformerMappingListEditorTest {

	@TempDir
	Path dir;

	private IDETestProject ide;
	private SQLQueryProviderNode query;

	@BeforeEach
	void start() throws Exception {
		// Points user.home at the temporary directory for this test's IDE.
		System.setProperty("user.home", dir.toString());
		ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		query = ide.create(module, IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE, "Abfrage");
		// NAME serves as the input column in the mapping test, and DATEI as the attachment's file
		// column.
		ide.set(query, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)),
				new ColumnConfiguration(Name.valueOf("DATEI"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Binary.TYPE))));
	}

	@AfterEach
	void close() throws Exception {
		ide.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void identifierEnteredInEmptyRowAddsFixedOutputMapping() throws Exception {
		// The XML transformer is created as a child of the query, and its section model is the one
		// edited here.
		AbstractPipelineEntryNode xml = ide.create(query, IDENodeMetaInfo.NODE_ID_XML_TRANSFORMER_NODE, "XML");
		DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(ide.ctx, xml);
		FixedOutputToInputMappingListEditorModel mappings =
				new FixedOutputToInputMappingListEditorModel(ide.ctx, model, "xmlTransformerColumnMappingList");

		// Inserting at the current row count targets the empty row after the existing mappings.
		int fixed = mappings.getRowCount();
		SwingUtilities.invokeAndWait(() -> mappings.insertRow(fixed, Identifier.valueOf("Betrag")));
		List<FixedOutputToInputMapping> list = (List<FixedOutputToInputMapping>) model.get("xmlTransformerColumnMappingList");
		assertEquals(fixed + 1, list.size());
		// "Betrag" is not a column of the query, so only the output side is named by it.
		assertEquals(Identifier.valueOf("Betrag"), list.get(fixed).getOutputIdentifier());
		assertEquals(Name.valueOf("Betrag"), list.get(fixed).getOutputColumn());

		// "NAME" is an output column of the query, so this time the input column is set as well.
		SwingUtilities.invokeAndWait(() -> mappings.insertRow(fixed + 1, Identifier.valueOf("NAME")));
		list = (List<FixedOutputToInputMapping>) model.get("xmlTransformerColumnMappingList");
		assertEquals(Name.valueOf("NAME"), list.get(fixed + 1).getInputColumn());
	}

	@Test
	void attachmentFileColumnStoresChosenColumnName() throws Exception {
		SendEmailTransformerNode email = ide.create(query, IDENodeMetaInfo.NODE_ID_SEND_EMAIL_TRANSFORMER_NODE, "Mail");
		DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(ide.ctx, email);
		Object[] shown = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			SendEmailTransformerConfigurationTab tab = new SendEmailTransformerConfigurationTab(ide.ctx, model);
			// The first ListEditor found inside the tab's panel is taken as the attachment list.
			ListEditorModel attachments = IDETestStart.find(tab.getPanel(), ListEditor.class).getListEditorModel();
			// Adds an attachment row whose first cell names NAME.
			attachments.insertRow(0, Identifier.valueOf("NAME"));
			// a new attachment has no file column yet
			attachments.getValue(0, 1);
			attachments.setValue(0, 1, Identifier.valueOf("DATEI"));
			shown[0] = attachments.getValue(0, 1);
		});
		// The file column is stored as a Name, while the editor reads it back as the Identifier it
		// was given.
		assertEquals(Name.valueOf("DATEI"), email.getAttachmentEntryList().get(0).getBinaryColumn());
		assertEquals(Identifier.valueOf("DATEI"), shown[0]);
	}
}
