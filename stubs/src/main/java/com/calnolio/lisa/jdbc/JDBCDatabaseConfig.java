package com.calnolio.lisa.jdbc;

import java.io.Serializable;
import java.util.Objects;

import com.calnolio.lisa.util.ValidationException;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.jdbc.JDBCDatabaseConfig}.
 * <p>
 * How to reach a database over JDBC: the driver class, the JDBC URL, user and password, and the catalog and schema
 * to work in (both optional).
 */
public class JDBCDatabaseConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String driverJavaClassName;
	private final String url;
	private final String userName;
	private final String password;
	private String catalogName;
	private final String schemaName;

	public JDBCDatabaseConfig(String driverJavaClassName, String url, String userName) {
		this(driverJavaClassName, url, userName, null);
	}

	public JDBCDatabaseConfig(String driverJavaClassName, String url, String userName, String password) {
		this(driverJavaClassName, url, userName, password, null, null);
	}

	public JDBCDatabaseConfig(String driverJavaClassName, String url, String userName, String password,
			String catalogName, String schemaName) {
		this.driverJavaClassName = driverJavaClassName;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
	}

	public String getDriverJavaClassName() {
		return driverJavaClassName;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/** @return the catalog to work in, or null for the connection's default */
	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	/** @return the schema to work in, or null for the connection's default */
	public String getSchemaName() {
		return schemaName;
	}

	/** @throws ValidationException if the driver class or the URL is missing */
	public void validate() throws ValidationException {
		if (driverJavaClassName == null || driverJavaClassName.isBlank()) {
			throw new ValidationException(UIText.DE("Bitte geben Sie die Treiberklasse an!"));
		}
		if (url == null || url.isBlank()) {
			throw new ValidationException(UIText.DE("Bitte geben Sie die URL der Datenbank an!"));
		}
		if (!url.startsWith("jdbc:")) {
			throw new ValidationException(UIText.DE("Die URL der Datenbank muss mit 'jdbc:' beginnen!"));
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof JDBCDatabaseConfig)) {
			return false;
		}
		JDBCDatabaseConfig other = (JDBCDatabaseConfig) obj;
		return Objects.equals(driverJavaClassName, other.driverJavaClassName) && Objects.equals(url, other.url)
				&& Objects.equals(userName, other.userName) && Objects.equals(password, other.password)
				&& Objects.equals(catalogName, other.catalogName) && Objects.equals(schemaName, other.schemaName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(driverJavaClassName, url, userName, catalogName, schemaName);
	}

	@Override
	public String toString() {
		return url + (userName == null ? "" : " (" + userName + ")");
	}
}
