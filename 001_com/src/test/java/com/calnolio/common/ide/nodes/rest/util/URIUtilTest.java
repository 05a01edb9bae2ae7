package com.calnolio.common.ide.nodes.rest.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ln.base_data.uri.URI;

import org.junit.jupiter.api.Test;

/**
 * The version segment of a REST URI: a positive number as the third of three path segments is cut off, any other
 * third segment is kept.
 */
class URIUtilTest {

	@Test
	void onlyANumericThirdSegmentIsCutOff() {
		assertEquals(URI.valueOf("http://server/kunden/liste"),
				URIUtil.truncateVersionFromURI(URI.valueOf("http://server/kunden/liste/2")));
		assertEquals(URI.valueOf("http://server/kunden/liste/aktiv"),
				URIUtil.truncateVersionFromURI(URI.valueOf("http://server/kunden/liste/aktiv")));
	}
}
