package com.calnolio.program;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import com.calnolio.base.collection.list.IList;

/**
 * Stands in for the framework type {@code com.calnolio.program.ProgramEnvironment}: the settings a program is launched
 * with. A launcher passes them to the program's JVM as the system property {@value #PROPERTY}
 * ({@link #createVMParameter()}); {@link #get()} reads them back. A JVM started without it (the IDE itself, started
 * directly) gets an environment with no parameters whose installation directory is the working directory.
 */
public final class ProgramEnvironment {

	/** The system property that holds the encoded environment. */
	public static final String PROPERTY = "calnolio.programEnvironment";

	private static final String[] FIELDS = { "softwareManagerSwReleaseId", "swReleaseDirectory", "programDescriptorPath",
			"installationDir", "programId", "programName", "installedHost", "host", "hostProxySettings",
			"dictionaryBundlePath", "defaultLanguageTag", "defaultUIScale", "model", "gotoURIQuery", "gotoURIFragment",
			"trustStorePath", "trustStorePassword" };

	public final IList<InstallationParameterValue> installationParameterValues;
	/** Whether the program was started by the software manager (rather than directly). */
	public final boolean startedBySoftwareManager;
	public final String softwareManagerSwReleaseId;
	public final String swReleaseDirectory;
	public final String programDescriptorPath;
	public final String installationDir;
	public final String programId;
	public final String programName;
	public final String installedHost;
	public final String host;
	public final String hostProxySettings;
	public final String dictionaryBundlePath;
	public final String defaultLanguageTag;
	public final String defaultUIScale;
	public final String model;
	public final String gotoURIQuery;
	public final String gotoURIFragment;
	public final String trustStorePath;
	public final String trustStorePassword;

	private static volatile ProgramEnvironment current;

	private ProgramEnvironment(IList<InstallationParameterValue> installationParameterValues, boolean startedBySoftwareManager,
			String[] values) {
		this.installationParameterValues = installationParameterValues;
		this.startedBySoftwareManager = startedBySoftwareManager;
		this.softwareManagerSwReleaseId = values[0];
		this.swReleaseDirectory = values[1];
		this.programDescriptorPath = values[2];
		this.installationDir = values[3];
		this.programId = values[4];
		this.programName = values[5];
		this.installedHost = values[6];
		this.host = values[7];
		this.hostProxySettings = values[8];
		this.dictionaryBundlePath = values[9];
		this.defaultLanguageTag = values[10];
		this.defaultUIScale = values[11];
		this.model = values[12];
		this.gotoURIQuery = values[13];
		this.gotoURIFragment = values[14];
		this.trustStorePath = values[15];
		this.trustStorePassword = values[16];
	}

	public static ProgramEnvironment of(IList<InstallationParameterValue> installationParameterValues,
			boolean startedBySoftwareManager, String softwareManagerSwReleaseId, String swReleaseDirectory,
			String programDescriptorPath, String installationDir, String programId, String programName, String installedHost,
			String host, String hostProxySettings, String dictionaryBundlePath, String defaultLanguageTag,
			String defaultUIScale, String model, String gotoURIQuery, String gotoURIFragment, String trustStorePath,
			String trustStorePassword) {
		return new ProgramEnvironment(installationParameterValues, startedBySoftwareManager,
				new String[] { softwareManagerSwReleaseId, swReleaseDirectory, programDescriptorPath, installationDir,
						programId, programName, installedHost, host, hostProxySettings, dictionaryBundlePath,
						defaultLanguageTag, defaultUIScale, model, gotoURIQuery, gotoURIFragment, trustStorePath,
						trustStorePassword });
	}

	/** The environment of this JVM. */
	public static ProgramEnvironment get() {
		ProgramEnvironment environment = current;
		if (environment == null) {
			String encoded = System.getProperty(PROPERTY);
			environment = encoded != null ? decode(encoded) : direct();
			current = environment;
		}
		return environment;
	}

	/** The JVM option {@code -D<PROPERTY>=<encoded environment>} that hands this environment to a program. */
	public String createVMParameter() {
		Properties properties = new Properties();
		properties.setProperty("startedBySoftwareManager", Boolean.toString(startedBySoftwareManager));
		String[] values = values();
		for (int i = 0; i < FIELDS.length; i++) {
			if (values[i] != null) {
				properties.setProperty(FIELDS[i], values[i]);
			}
		}
		int i = 0;
		for (InstallationParameterValue parameter : installationParameterValues) {
			properties.setProperty("parameter." + i + ".identifier", parameter.identifier);
			if (parameter.value != null) {
				properties.setProperty("parameter." + i + ".value", parameter.value);
			}
			i++;
		}
		StringWriter text = new StringWriter();
		try {
			properties.store(text, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return "-D" + PROPERTY + "="
				+ Base64.getUrlEncoder().withoutPadding().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private String[] values() {
		return new String[] { softwareManagerSwReleaseId, swReleaseDirectory, programDescriptorPath, installationDir, programId,
				programName, installedHost, host, hostProxySettings, dictionaryBundlePath, defaultLanguageTag, defaultUIScale,
				model, gotoURIQuery, gotoURIFragment, trustStorePath, trustStorePassword };
	}

	private static ProgramEnvironment decode(String encoded) {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8)));
		} catch (IOException | IllegalArgumentException e) {
			throw new IllegalStateException("invalid value of the system property " + PROPERTY, e);
		}
		List<InstallationParameterValue> parameters = new ArrayList<>();
		for (int i = 0; properties.containsKey("parameter." + i + ".identifier"); i++) {
			parameters.add(InstallationParameterValue.of(properties.getProperty("parameter." + i + ".identifier"),
					properties.getProperty("parameter." + i + ".value")));
		}
		String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			values[i] = properties.getProperty(FIELDS[i]);
		}
		return new ProgramEnvironment(IList.ofAll(parameters),
				Boolean.parseBoolean(properties.getProperty("startedBySoftwareManager")), values);
	}

	private static ProgramEnvironment direct() {
		String[] values = new String[FIELDS.length];
		values[3] = System.getProperty("user.dir");
		return new ProgramEnvironment(IList.of(), false, values);
	}
}
