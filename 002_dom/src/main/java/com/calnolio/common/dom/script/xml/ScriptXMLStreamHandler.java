/*
 * Picks the XMLTransformer that converts a script document of a given DOMVersion to or from XML,
 * and supplies the result object that carries each transform's context. getTransformer handles
 * V8_0 and V8_1 itself because their transformers take the built version string, and passes every
 * other version to selectTransformer. selectTransformer builds a new transformer on each call, so
 * converter state is never shared between two reads or writes. Several versions fall through to
 * one shared transformer.
 */
package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.io.AbstractDOMXMLStreamHandler;
import com.calnolio.common.dom.base.io.DOMApplicationType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.script.xml.version_103.V103_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_104.V104_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_105.V105_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_111_2.V111_2_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_112.V112_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_1801.V1801_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_1806_0.V1806_0_ScriptXmlTransformer;
import com.calnolio.common.dom.script.xml.version_1808.V1808_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_1811.V1811_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_1909.V1909_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_1911.V1911_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_2013_10.V2013_10_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_2013_12.V2013_12_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_2014_02.V2014_02_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_2111.V2111ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_8_0.V8_0_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_8_1.V8_1_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_9_0.V9_0_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_9_1.V9_1_ScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.version_9_2.V9_2_ScriptXMLTransformer;

import ln.xml.LNElement;

/**
 * This class can read and write script documents from and to up-to-date and historic format XML data.
 */
public class ScriptXMLStreamHandler extends AbstractDOMXMLStreamHandler<ScriptXMLTransformerResult,
		ScriptXMLTransformerContext> {

	/**
	 * Constructor.
	 */
	public ScriptXMLStreamHandler() {
		// Passes DOMApplicationType.ScriptDesigner to the base handler as the application type of
		// this handler.
		super(DOMApplicationType.ScriptDesigner);
	}

	/**
	 * Selects the correct transformer for the given {@link DOMVersion}
	 *
	 * @param version the version to transform
	 * @return the correct XMLTransformer to read or write this version
	 */
	static XMLTransformer<ScriptXMLTransformerResult, ScriptXMLTransformerContext> selectTransformer(
			DOMVersion version) {
		// A null version throws a NullPointerException here, because switching on an enum
		// dereferences it. V8_0 and V8_1 have no case, so called directly they reach the default
		// and throw; only getTransformer handles them.
		switch (version) {
			case V103:
				return new V103_ScriptXMLTransformer();
			case V104:
				return new V104_ScriptXMLTransformer();
			case V105:
				return new V105_ScriptXMLTransformer();
			// V111_3 and V111_4 fall through to the V111_2 transformer.
			case V111_2:
			case V111_3:
			case V111_4:
				return new V111_2_ScriptXMLTransformer();
			case V112:
				return new V112_ScriptXMLTransformer();
			// V1806 shares the V1801 transformer, while V1806_0 below gets its own.
			case V1801:
			case V1806:
				return new V1801_ScriptXMLTransformer();
			case V1806_0:
				return new V1806_0_ScriptXmlTransformer();
			case V1808:
				return new V1808_ScriptXMLTransformer();
			case V1811:
				return new V1811_ScriptXMLTransformer();
			case V1908:
				// 1908 only uses the default element conversion
				return new AbstractDefaultScriptXMLTransformer(new DefaultElementConverter<>(),
						DOMVersion.V1908) {};
			case V1909:
				return new V1909_ScriptXMLTransformer();
			// V1910 is read and written with the V1911 transformer.
			case V1910:
			case V1911:
				return new V1911_ScriptXMLTransformer();
			// The five versions from V1911_2 to V2111 all map to one V2111 transformer.
			case V1911_2:
			case V2004:
			case V2010:
			case V2106:
			case V2111:
				return new V2111ScriptXMLTransformer();
			case V2014_02:
				return new V2014_02_ScriptXMLTransformer();
			case V2013_12:
				return new V2013_12_ScriptXMLTransformer();
			case V2013_10:
				return new V2013_10_ScriptXMLTransformer();
			case V2013_2:
				return new V2013_2_ScriptXMLTransformer();
			case V9_0:
				return new V9_0_ScriptXMLTransformer();
			case V9_1:
				return new V9_1_ScriptXMLTransformer();
			case V9_2:
				return new V9_2_ScriptXMLTransformer();
			// Any DOMVersion without a case ends here with an IllegalArgumentException that names
			// it.
			default:
				throw new IllegalArgumentException("Unsupported version " + version);
		}
	}

	@Override
	protected ScriptXMLTransformerResult createTransformerResult(LNElement rootElement) {
		// Each result builds its own new ScriptXMLTransformerContext, so additional data and
		// properties start empty for every result.
		return new ScriptXMLTransformerResult(rootElement);
	}

	@Override
	protected XMLTransformer<ScriptXMLTransformerResult, ScriptXMLTransformerContext> getTransformer(
			DOMVersion version, String builtVersion) {
		// V8_0 and V8_1 are tested first because only their transformers take builtVersion; for
		// every other version builtVersion is ignored.
		if (version == DOMVersion.V8_0) {
			return new V8_0_ScriptXMLTransformer(builtVersion);
		} else if (version == DOMVersion.V8_1) {
			return new V8_1_ScriptXMLTransformer(builtVersion);
		} else {
			return selectTransformer(version);
		}
	}

}
