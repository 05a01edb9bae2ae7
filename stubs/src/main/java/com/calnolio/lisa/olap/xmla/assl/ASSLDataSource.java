package com.calnolio.lisa.olap.xmla.assl;

import com.calnolio.lisa.connections.olap.ln.as.SQLDriver;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLDataSource}.
 * <p>
 * The relational database an Analysis Services model reads from.
 */
public class ASSLDataSource extends ASSLElement {
	private final String host;
	private final String userName;
	private final String password;
	private final SQLDriver driver;

	public ASSLDataSource(String database, String host, String userName, String password, SQLDriver driver) {
		super(database);
		this.host = host;
		this.userName = userName;
		this.password = password;
		this.driver = driver;
	}

	/** @return the data source in ASSL with its connection string */
	public LNElement createElement() {
		LNElement element = named("DataSource");
		String provider = driver == SQLDriver.SQLNCLI2005 ? "SQLNCLI.1"
				: driver == SQLDriver.SQLNCLI2012 ? "SQLNCLI11.1" : "SQLNCLI10.1";
		StringBuilder connection = new StringBuilder("Provider=").append(provider).append(";Data Source=")
				.append(host).append(";Initial Catalog=").append(getName());
		if (userName != null && !userName.isEmpty()) {
			connection.append(";User ID=").append(userName);
		}
		element.addChild(text("ConnectionString", connection));
		if (password != null && !password.isEmpty()) {
			element.addChild(text("Password", password));
		}
		return element;
	}
}
