package com.calnolio.lisa.spi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.calnolio.lisa.util.SoftwareVersion;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.spi.VersionService}.
 * <p>
 * The version of the running software: the system property {@value #VERSION_PROPERTY}, else the version Maven wrote
 * into the stand-ins' jar, else the jar's implementation version; {@code 0.0.0} when none is known (a development
 * build).
 */
public final class VersionService {

	/** System property that gives the software version. */
	public static final String VERSION_PROPERTY = "lisa.software.version";

	private static final String POM_PROPERTIES = "/META-INF/maven/com.calnolio.common/stubs/pom.properties";

	private VersionService() {
	}

	public static SoftwareVersion getSoftwareVersion() {
		return SoftwareVersion.fromPersistent(versionString());
	}

	static String versionString() {
		String version = System.getProperty(VERSION_PROPERTY);
		if (version != null && !version.isBlank()) {
			return version.trim();
		}
		try (InputStream in = VersionService.class.getResourceAsStream(POM_PROPERTIES)) {
			if (in != null) {
				Properties properties = new Properties();
				properties.load(in);
				String pomVersion = properties.getProperty("version");
				if (pomVersion != null && !pomVersion.isBlank()) {
					// a development build's version (e.g. 1.0-SNAPSHOT) without Maven's qualifier
					return pomVersion.trim().replace("-SNAPSHOT", "");
				}
			}
		} catch (IOException e) {
			// fall through to the jar's implementation version
		}
		String implementation = VersionService.class.getPackage().getImplementationVersion();
		return implementation == null ? "0.0.0" : implementation;
	}
}
