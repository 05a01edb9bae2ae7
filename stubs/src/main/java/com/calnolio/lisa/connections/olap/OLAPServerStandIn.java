package com.calnolio.lisa.connections.olap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ln.xml.LNElement;

/**
 * The OLAP servers (XMLA servers, Microsoft Analysis Services) that the OLAP connections talk to can't be had here.
 * This stand-in keeps, per server URL, the databases created through the connections, the model elements (data
 * sources, views, dimensions, cubes) sent to them as ASSL, and whether they were processed, in memory for the
 * running program. Queries find no cube data.
 */
final class OLAPServerStandIn {
	/** A database on a stand-in server. */
	static final class Database {
		final List<LNElement> elements = new ArrayList<>();
		volatile boolean processed;
	}

	private static final Map<String, Map<String, Database>> SERVERS = new ConcurrentHashMap<>();

	private OLAPServerStandIn() {
	}

	static Map<String, Database> server(String serverUrl) {
		return SERVERS.computeIfAbsent(serverUrl, url -> new ConcurrentHashMap<>());
	}
}
