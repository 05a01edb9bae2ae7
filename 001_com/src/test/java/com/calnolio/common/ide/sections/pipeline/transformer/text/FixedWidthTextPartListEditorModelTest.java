/*
 * Builds a fixed-width text transformer below an SQL query provider in a module. Its field rows
 * are edited through a FixedWidthTextPartListEditorModel that writes into the transformer's
 * DefaultIDEDPSectionModel. Field A is given a length of five, and field B is inserted after it
 * and given an end of 3, before its start of 6. Reading the row list back from the section model
 * shows that A stayed five characters long and B was clamped to one character instead of a
 * negative length.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.pipeline.provider.SQLQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.FixedWidthTextTransformerNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;

import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fields of a fixed width text transformer: entering an end before a field's start keeps the field one
 * character long, as the length and start columns do.
 */
class FixedWidthTextPartListEditorModelTest {

	@TempDir
	Path dir;

	@Test
	@SuppressWarnings("unchecked")
	void endBeforeStartKeepsFieldLengthOne() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		SQLQueryProviderNode query = ide.create(module, IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE, "Abfrage");
		FixedWidthTextTransformerNode text = ide.create(query, IDENodeMetaInfo.NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE, "Text");
		DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(ide.ctx, text);
		// The row editor writes its changes through the section model, and the rows are read back
		// from that model later.
		FixedWidthTextPartListEditorModel rows = new FixedWidthTextPartListEditorModel(ide.ctx, model);

		SwingUtilities.invokeAndWait(() -> {
			rows.insertRow(0, Name.valueOf("A"));
			// The assertion below expects field A to be five characters long after this call,
			// which places field B, inserted next, at start 6.
			rows.setValue(0, 4, 5);
			rows.insertRow(1, Name.valueOf("B"));
			// field B starts at 6; an end of 3 lies before it
			rows.setValue(1, 3, 3);
		});
		// The row list is read straight from the section model under its property key, which is
		// why the cast is unchecked.
		List<TextPartRow> parts = (List<TextPartRow>) model.get("propFixedWidthTextTextPartRowListKey");
		assertEquals(5, parts.get(0).getFieldLength().intValue());
		// An end of 3 with a start of 6 would give a negative length, so a length of 1 shows the
		// value was clamped.
		assertEquals(1, parts.get(1).getFieldLength().intValue());
		ide.close();
	}
}
