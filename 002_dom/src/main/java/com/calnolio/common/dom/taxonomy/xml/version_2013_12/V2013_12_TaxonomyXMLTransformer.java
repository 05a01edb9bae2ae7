/*
 * Sets up the taxonomy XML transformer for the 2013_12 step. It passes the 2013_2
 * DefaultElementConverter, the import context and DOMVersion.V2013_12 to the base, and adds no
 * element-specific converters.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2013_12;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

public class V2013_12_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

	public V2013_12_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext executionContext) {
		super(new DefaultElementConverter<>(), executionContext, DOMVersion.V2013_12);
	}

}
