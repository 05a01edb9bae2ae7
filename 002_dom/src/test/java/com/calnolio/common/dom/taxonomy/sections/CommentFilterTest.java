/*
 * Builds a cube with two input fields in a new taxonomy and opens the comment filter's list editor
 * model on the first field's key. It then sets the second field as the value and reads the
 * MapPanelModel that was handed to the model. The test passes only if the map then holds the
 * second field's key under fieldKey.
 */
package com.calnolio.common.dom.taxonomy.sections;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ValueManagerTest;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.FilterViewerListEditorModel;
import com.calnolio.lisa.panelwidgets.MapPanelModel;

import org.junit.jupiter.api.Test;

/**
 * Choosing another field in the filter of the comment dialog publishes that field's key, not the one chosen
 * before.
 */
class CommentFilterTest {

	@Test
	void chosenFieldIsPublished() throws Exception {
		withEditor(DOMMain.Kind.TAXONOMY, section -> {
			Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
			// Each create nests the next element under the previous one: the Szenen child gets the
			// container, the container gets the cube, and the cube gets both input fields.
			AbstractDOMNode container = create(section, child(taxonomy, "Szenen"), "Container", "Bericht");
			AbstractDOMNode cube = create(section, container, "Cube", "W\u00fcrfel");
			ConceptElement first = (ConceptElement) create(section, cube, "Eingabefeld", "Umsatz");
			ConceptElement second = (ConceptElement) create(section, cube, "Eingabefeld", "Kosten");
			InstanceDocumentValueManager values = ValueManagerTest.documentValues(taxonomy);
			MapPanelModel filter = new MapPanelModel();
			// The model starts with the first field's key, so a map that still held that key after
			// setValue at row 0, column 1 would show that the earlier choice was kept.
			new FilterViewerListEditorModel(filter, values, InstanceDocumentValueManager.createFieldKey(first)).setValue(0, 1, second);
			assertEquals(InstanceDocumentValueManager.createFieldKey(second), filter.get("fieldKey"));
			// The callback must return a value, so it returns null once the assertion inside it
			// has run.
			return null;
		});
	}
}
