/*
 * Reads and writes dashboard documents by choosing a version-specific XML transformer from the
 * DOMVersion the base stream handler passes in. The static createTransformer builds a new
 * transformer on every call and caches nothing. getTransformer hands straight to it, and
 * createTransformerResult wraps the element the base class supplies. Some transformers are shared
 * by several adjacent versions, and every version from V1908 onward uses one generic transformer.
 */
package com.calnolio.common.dom.dashboard.xml;

import com.calnolio.common.dom.base.io.AbstractDOMXMLStreamHandler;
import com.calnolio.common.dom.base.io.DOMApplicationType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.XMLTransformerResult;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.version_103.V103_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_104.V104_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_105.V105_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_111_2.V111_2_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_112.V112_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_1801.V1801_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_1808.V1808_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_1811.V1811_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_2013_10.V2013_10_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_2013_12.V2013_12_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_2013_2.V2013_2_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_2014_02.V2014_02_DashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_9_1.V9_1_DashboardXMLTransformer;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

public class DashboardXMLStreamHandler extends AbstractDOMXMLStreamHandler<XMLTransformerResult, ScriptXMLTransformerContext> {

	/**
	 * Tells the shared base handler that this handler serves the Dashboard application type.
	 */
	public DashboardXMLStreamHandler() {
		super(DOMApplicationType.Dashboard);
	}

	/**
	 * Maps each supported version to a fresh transformer instance. A version with no case ends up
	 * at the exception below, and a null version makes the enum switch throw NullPointerException.
	 */
	static XMLTransformer<XMLTransformerResult, ScriptXMLTransformerContext> createTransformer(DOMVersion version) {
		switch (version) {
			case V9_1:
				return new V9_1_DashboardXMLTransformer();
			case V2013_2:
				return new V2013_2_DashboardXMLTransformer();
			case V2013_10:
				return new V2013_10_DashboardXMLTransformer();
			case V2013_12:
				return new V2013_12_DashboardXMLTransformer();
			case V2014_02:
				return new V2014_02_DashboardXMLTransformer();
			case V103:
				return new V103_DashboardXMLTransformer();
			case V104:
				return new V104_DashboardXMLTransformer();
			case V105:
				return new V105_DashboardXMLTransformer();
			// These three versions share one transformer, which is constructed with
			// DOMVersion.V111_4.
			case V111_2:
			case V111_3:
			case V111_4:
				return new V111_2_DashboardXMLTransformer();
			case V112:
				return new V112_DashboardXMLTransformer();
			// V1801, V1806 and V1806_0 share one transformer, which is constructed with
			// DOMVersion.V1806_0.
			case V1801:
			case V1806:
			case V1806_0:
				return new V1801_DashboardXMLTransformer();
			case V1808:
				return new V1808_DashboardXMLTransformer();
			case V1811:
				return new V1811_DashboardXMLTransformer();
			case V1908:
			case V1909:
			case V1910:
			case V1911:
			case V1911_2:
			case V2004:
			case V2010:
			case V2106:
			case V2111:
				// The empty body creates an anonymous subclass of the base dashboard transformer.
				// It uses the version_9_1 DefaultElementConverter and is tagged V2111 for all nine
				// listed versions.
				return new AbstractDashboardXMLTransformer(new DefaultElementConverter<>(), DOMVersion.V2111) {};
			default:
				break;
		}

		// The default case only breaks, so every unlisted enum constant reaches this exception.
		throw new IllegalArgumentException("Unsupported version " + version);
	}

	@Override
	protected XMLTransformerResult createTransformerResult(LNElement element) {
		return new XMLTransformerResult(element);
	}

	@Override
	protected XMLTransformer<XMLTransformerResult, ScriptXMLTransformerContext> getTransformer(DOMVersion version, String option) {
		return createTransformer(version);
	}

}
