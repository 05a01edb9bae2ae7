package com.calnolio.common.ide.credentials;

import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;
import com.calnolio.common.ide.util.PropertyXML;
import com.calnolio.lisa.security.SecurePassword;
import com.calnolio.lisa.util.EncryptionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import ln.base_data.text.Text;
import ln.base_encode.OTPEncryptedString;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the credentials the programs started from the IDE log into the model with: user, password, model key and
 * whether the password is kept for the next session. The password is held one-time-pad encrypted in memory and
 * stored (only if it is to be kept) encrypted in the section properties.
 */
public class IDECredentialsManager implements ImportExportSettingsSupport {

	private static final String SETTINGS_VERSION = "1.0";
	private static final String PROPERTY_USER_NAME = "IDECredentials.userName";
	private static final String PROPERTY_MODEL_KEY = "IDECredentials.modelKey";
	private static final String PROPERTY_SAVE_PASSWORD = "IDECredentials.savePassword";
	private static final String PROPERTY_PASSWORD = "IDECredentials.password";

	private final EnvironmentConfiguration environmentConfiguration;
	private String userName;
	private String modelKey;
	private boolean savePassword;
	/**
	 * Starts empty rather than null, so getEncryptedPassword never returns null.
	 */
	private OTPEncryptedString encryptedPassword = new OTPEncryptedString();

	/**
	 * @param environmentConfiguration the environment the IDE works in; it gives the default user and model key.
	 */
	public IDECredentialsManager(@NotNull EnvironmentConfiguration environmentConfiguration) {
		this.environmentConfiguration = environmentConfiguration;
		// The defaults are read once here. Later changes to the environment don't reach these
		// fields.
		this.userName = readDefaultUserName();
		this.modelKey = readDefaultModelKey();
	}

	/**
	 * @return the user of the environment, else the user of the operating system.
	 */
	public String readDefaultUserName() {
		String environmentUser = environmentConfiguration.getUserName();
		// Falls back to an empty name if the system property is missing.
		return environmentUser != null ? environmentUser : System.getProperty("user.name", "");
	}

	/**
	 * @return the key of the model of the environment, or an empty text if there is none.
	 */
	public String readDefaultModelKey() {
		return environmentConfiguration.getModelKey() != null ? environmentConfiguration.getModelKey().toString() : "";
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getModelKey() {
		return modelKey;
	}

	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	@NotNull
	public OTPEncryptedString getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(@NotNull OTPEncryptedString encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	/**
	 * @return the password as handed to a started program, or <code>null</code> if none is set.
	 */
	@Nullable
	public SecurePassword getSecurePassword() {
		String password = encryptedPassword.get();
		// An empty password counts as no password.
		return password == null || password.isEmpty() ? null : SecurePassword.create(password.toCharArray());
	}

	/**
	 * Reads the credentials stored by {@link #saveCredentialSettings(Map)}; missing entries keep the defaults.
	 */
	public void loadCredentialsSettings(@NotNull Map<String, Object> sectionProperties) {
		if (sectionProperties.get(PROPERTY_USER_NAME) instanceof String) {
			userName = (String) sectionProperties.get(PROPERTY_USER_NAME);
		}
		if (sectionProperties.get(PROPERTY_MODEL_KEY) instanceof String) {
			modelKey = (String) sectionProperties.get(PROPERTY_MODEL_KEY);
		}
		// A missing or non-Boolean flag reads as false.
		savePassword = Boolean.TRUE.equals(sectionProperties.get(PROPERTY_SAVE_PASSWORD));
		Object storedPassword = sectionProperties.get(PROPERTY_PASSWORD);
		// A stored password is ignored unless the save flag is set. An unreadable one leaves the
		// password empty.
		encryptedPassword = new OTPEncryptedString(savePassword && storedPassword instanceof String
				? decrypt((String) storedPassword) : null);
	}

	/**
	 * Stores the credentials; the password only if it is to be kept.
	 */
	public void saveCredentialSettings(@NotNull Map<String, Object> sectionProperties) {
		sectionProperties.put(PROPERTY_USER_NAME, userName);
		sectionProperties.put(PROPERTY_MODEL_KEY, modelKey);
		sectionProperties.put(PROPERTY_SAVE_PASSWORD, savePassword);
		String password = encryptedPassword.get();
		// When the password isn't kept, the entry is removed, so an earlier stored password
		// doesn't survive. An empty password is still stored when the flag is set.
		if (savePassword && password != null) {
			sectionProperties.put(PROPERTY_PASSWORD, encrypt(password));
		} else {
			sectionProperties.remove(PROPERTY_PASSWORD);
		}
	}

	/**
	 * Exports user, model key and the save flag; a password never leaves the IDE in exported settings.
	 */
	@Override
	public void exportPropertySettings(LNElement propertyElement) {
		PropertyXML.setString(propertyElement, PROPERTY_USER_NAME, userName);
		PropertyXML.setString(propertyElement, PROPERTY_MODEL_KEY, modelKey);
		PropertyXML.setBoolean(propertyElement, PROPERTY_SAVE_PASSWORD, savePassword);
	}

	@Override
	public void importPropertySettings(LNElement propertyElement, String version) throws IOException {
		// Unlike loading, a missing entry resets the field to its default. The password is left
		// untouched.
		userName = XMLUtil.getString(propertyElement, PROPERTY_USER_NAME, readDefaultUserName());
		modelKey = XMLUtil.getString(propertyElement, PROPERTY_MODEL_KEY, readDefaultModelKey());
		savePassword = XMLUtil.getBoolean(propertyElement, PROPERTY_SAVE_PASSWORD, false);
	}

	@Override
	public String getSettingsVersion() {
		return SETTINGS_VERSION;
	}

	private static String encrypt(String password) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The stream is closed before the buffer is read, so everything written has reached
			// the buffer.
			try (OutputStream out = EncryptionUtil.encrypt(buffer)) {
				out.write(password.getBytes(StandardCharsets.UTF_8));
			}
			// Base64 lets the encrypted bytes be kept as a String property.
			return Base64.getEncoder().encodeToString(buffer.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Nullable
	private static String decrypt(String stored) {
		// IllegalArgumentException comes from Base64 text that can't be decoded.
		try (InputStream in = EncryptionUtil.decryptedStream(new ByteArrayInputStream(Base64.getDecoder().decode(stored)))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException | IllegalArgumentException e) {
			// An unreadable stored password is dropped; the user is asked for it again.
			Logger.info(Text.valueOf("The stored password could not be read."), e);
			return null;
		}
	}
}
