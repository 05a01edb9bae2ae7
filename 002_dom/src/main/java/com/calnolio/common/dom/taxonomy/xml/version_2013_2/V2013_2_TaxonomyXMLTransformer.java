/*
 * Sets up the taxonomy XML transformer for the 2013_2 step. It uses the 2013_2
 * DefaultElementConverter and DOMVersion.V2013_2, plus one converter for concept separators.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2013_2;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

public class V2013_2_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

	public V2013_2_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext executionContext) {
		super(new DefaultElementConverter<>(), executionContext, DOMVersion.V2013_2);
		// Registered after super returns, so the base transformer already holds the default
		// converter when the separator converter is added.
		addConverter(new ConceptSeparatorElementConverter());
	}

}
