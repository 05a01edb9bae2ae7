package com.calnolio.common.ide.nodes.rest.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.URIPathSegment;
import ln.base_data.uri.URI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The version segment of a REST URI: a positive number as the third of three path segments is cut off, any other
 * third segment is kept. The URI path of a resource holds the segments of all its dynamic ancestors.
 */
class URIUtilTest {

	@Test
	void onlyANumericThirdSegmentIsCutOff() {
		assertEquals(URI.valueOf("http://server/kunden/liste"),
				URIUtil.truncateVersionFromURI(URI.valueOf("http://server/kunden/liste/2")));
		assertEquals(URI.valueOf("http://server/kunden/liste/aktiv"),
				URIUtil.truncateVersionFromURI(URI.valueOf("http://server/kunden/liste/aktiv")));
	}

	@Test
	void everyDynamicAncestorOfDynamicSegmentsInARowIsInThePath(@TempDir Path dir) throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		try {
			AbstractIDENode pkg = ide.create(ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul"),
					IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			List<RQLObjectNode> objects = new ArrayList<>();
			for (String name : List.of("Kunden", "Auftraege", "Posten")) {
				objects.add(((RQLObjectClassNode) ide.create(pkg, IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE, name)).getObjectNode());
			}
			// each object lies right below the one before it
			URIContext context = URIContext.createURIContext(node -> objects.indexOf(node) > 0 ? objects.get(objects.indexOf(node) - 1) : null,
					resource -> URIPathSegment.valueOf(((AbstractIDENode) resource).getNodeName().stringValue()));
			assertEquals("Kunden/Auftraege/Posten", URIUtil.getURIPath(objects.get(2), context).stringValue());
		} finally {
			ide.close();
		}
	}
}
