package com.calnolio.lisa.widgets.password;

import com.calnolio.lisa.security.SecurePassword;
import com.calnolio.lisa.security.SecurePasswordFactory;
import com.calnolio.lisa.security.SecurityPassword;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.password.OptionalSecurePassword}.
 * <p>
 * A password that may be there or not, and whether that was decided ({@link PasswordConfiguration}): a
 * new one is undefined; setting a password (also none) defines it. It is written as an XML element with
 * the attributes "configuration" and "password" (the stored form), and tells its listeners of changes.
 */
public class OptionalSecurePassword {

	private SecurityPassword password;
	private PasswordConfiguration configuration = PasswordConfiguration.UNDEFINED;
	private final List<PasswordStateListener> listeners = new ArrayList<>();

	/**
	 * An undefined password.
	 */
	public OptionalSecurePassword() {
	}

	/**
	 * Reads a password written by {@link #getElement(String)}.
	 */
	public OptionalSecurePassword(LNElement element) {
		String config = element.getAttribute("configuration");
		this.configuration = config == null || config.isEmpty() ? PasswordConfiguration.UNDEFINED : PasswordConfiguration.valueOf(config);
		String stored = element.getAttribute("password");
		this.password = stored == null || stored.isEmpty() ? null : SecurePasswordFactory.decode(stored);
	}

	/**
	 * @return the password, null for none
	 */
	public SecurePassword getPassword() {
		return (SecurePassword) password;
	}

	/**
	 * Sets the password (null for none); the password is defined afterwards.
	 */
	public void setPassword(SecurityPassword password) {
		boolean changed = !Objects.equals(this.password, password) || configuration != PasswordConfiguration.DEFINED;
		this.password = password;
		this.configuration = PasswordConfiguration.DEFINED;
		if (changed) {
			for (PasswordStateListener listener : new ArrayList<>(listeners)) {
				listener.passwordChanged(getPassword());
			}
		}
	}

	/**
	 * @return whether a password is set
	 */
	public boolean isDefined() {
		return configuration == PasswordConfiguration.DEFINED && password != null;
	}

	/**
	 * @return whether it was not yet decided whether there is a password
	 */
	public boolean isUndefined() {
		return configuration == PasswordConfiguration.UNDEFINED;
	}

	public PasswordConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @return the XML element of the given name holding the password
	 */
	public LNElement getElement(String name) {
		LNElement element = new LNElement(name);
		element.setAttribute("configuration", configuration.name());
		if (password != null) {
			element.setAttribute("password", Base64.getEncoder().encodeToString(password.getEncoded()));
		}
		return element;
	}

	public void addListener(PasswordStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PasswordStateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.password.OptionalSecurePassword.PasswordStateListener}.
	 */
	@FunctionalInterface
	public interface PasswordStateListener {
		/**
		 * @param password the new password, null for none
		 */
		void passwordChanged(SecurePassword password);
	}
}
