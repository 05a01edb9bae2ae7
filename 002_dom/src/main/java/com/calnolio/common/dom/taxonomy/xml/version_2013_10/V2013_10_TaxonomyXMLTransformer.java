/*
 * Sets up the taxonomy XML transformer for the 2013_10 step. It hands the base transformer a
 * MoveClassXMLElementConverter, the import context and DOMVersion.V2013_10, and registers no
 * element-specific converters.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2013_10;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_10.MoveClassXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;

public class V2013_10_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

	public V2013_10_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext executionContext) {
		super(new MoveClassXMLElementConverter<>(), executionContext, DOMVersion.V2013_10);
	}

}
