package com.calnolio.lisa.widgets.password;

import com.calnolio.lisa.security.SecurityPassword;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.password.PasswordKeeper}: something that
 * is protected by a view password.
 *
 * @param <T> the type of UI context a new password is set in
 */
public interface PasswordKeeper<T> {

	OptionalSecurePassword getViewPassword();

	/**
	 * @param password the new password, null for none
	 */
	void setViewPassword(T uiContext, SecurityPassword password);
}
