/*
 * Sets up the taxonomy XML transformer for the 2014_02 step. It uses the 2013_2
 * DefaultElementConverter and DOMVersion.V2014_02, plus the 2014_02 concept converter.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2014_02;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

public class V2014_02_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

	public V2014_02_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext executionContext) {
		super(new DefaultElementConverter<>(), executionContext, DOMVersion.V2014_02);
		// This is the only element-specific converter for this step. All other elements go through
		// the default converter passed to super.
		addConverter(new ConceptElementConverter());
	}
}
