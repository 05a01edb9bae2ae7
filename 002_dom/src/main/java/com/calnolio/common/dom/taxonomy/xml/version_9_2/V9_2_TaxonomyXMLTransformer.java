/*
 * Builds the taxonomy XML transformer for DOMVersion.V9_2 from a DefaultElementConverter plus
 * converters for taxonomies, tables and concept elements, reusing the table converter from the 9.1
 * package.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_2;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.version_9_1.TableElementConverter;

/**
 * Transforms taxonomy XML to version 9.2.
 */
public final class V9_2_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

	public V9_2_TaxonomyXMLTransformer(final DOMInstanceDocumentImportContext importCtx) {
		super(new DefaultElementConverter<>(), importCtx, DOMVersion.V9_2);
		addConverter(new TaxonomyConverter());
		addConverter(new TableElementConverter());
		addConverter(new ConceptElementConverter());
	}
}
