package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

import com.calnolio.lisa.util.FormattedNumber;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J37: values entered into the fields of an instance document (fields that took their data type from their position
 * when they were made) are summed up in the position.
 */
class ValueManagerTest {

	@Test
	void positionSumsItsFields() throws Exception {
		Object sum = withEditor(DOMMain.Kind.TAXONOMY, section -> {
			DOMUIContext ctx = section.getUIContext();
			Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
			ConceptElement position = add(ctx, taxonomy.getRootElementUI(),
					new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.POSITION), "Umsatz");
			position.getEditController().setValue(ctx, "keyDataType", DataType.DECIMAL_NUMBER);
			ConceptElement inland = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Inland");
			ConceptElement abroad = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Ausland");
			// a document not stored (as the designer's preview has it), no currencies of its own
			InstanceDocumentValueManager values = new InstanceDocumentValueManager(new TaxonomyDependencyCache(taxonomy),
					Collections.emptyMap(), Collections.emptyMap(), null, Collections.emptyMap(), true, false, 0L, 0L, true, true) {
				@Override
				public InstanceDocumentCurrency getLocalCurrency() {
					return null;
				}

				@Override
				public List<InstanceDocumentCurrency> getTransactionCurrencies() {
					return Collections.emptyList();
				}
			};
			values.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(inland), new FormattedNumber(2.5, 2, true));
			values.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(abroad), new FormattedNumber(4.0, 2, true));
			return values.read().getCalculationValue(InstanceDocumentValueManager.createFieldKey(position));
		});
		assertEquals(6.5, ((Number) sum).doubleValue());
	}
}
