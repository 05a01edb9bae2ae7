/*
 * Starts the IDE three times against a temporary home folder, changes the credentials between runs
 * and closes the window each time. The first run saves a name, a model key and a password marked
 * to be saved. The raw settings file is then searched to check that the name is in it and the
 * plain password is not. The second run checks that all values came back and turns saving off; the
 * third checks that the password is gone while the name stays.
 */
package com.calnolio.common.ide.credentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_encode.OTPEncryptedString;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 38: the credentials outlive a restart of the IDE; the password only if it is to be saved, and never as plain
 * text in the user's settings.
 */
class CredentialsKeptTest {

	@TempDir
	Path dir;

	/**
	 * Set by each start on the event thread and read by close, so a start must come before every
	 * close.
	 */
	private IDEPanel panel;

	@Test
	void passwordIsKeptEncryptedOnlyWhenToBeSaved() throws Exception {
		// Points the IDE's home at the temporary folder, where .ide-settings is read back below.
		System.setProperty("user.home", dir.toString());
		IDECredentialsManager credentials = startAndGetCredentials();
		credentials.setUserName("anna");
		credentials.setModelKey("Modell1");
		credentials.setSavePassword(true);
		credentials.setEncryptedPassword(new OTPEncryptedString("geheim42"));
		close();
		// ISO-8859-1 decodes every byte without failing, so the text searches below work on the
		// raw file content.
		String settings = new String(Files.readAllBytes(dir.resolve(".ide-settings")), StandardCharsets.ISO_8859_1);
		assertTrue(settings.contains("anna"));
		assertFalse(settings.contains("geheim42"));

		credentials = startAndGetCredentials();
		assertEquals("anna", credentials.getUserName());
		assertEquals("Modell1", credentials.getModelKey());
		assertEquals("geheim42", credentials.getEncryptedPassword().get());
		credentials.setSavePassword(false);
		close();

		credentials = startAndGetCredentials();
		assertEquals("anna", credentials.getUserName());
		assertTrue(credentials.getEncryptedPassword().isEmpty());
		close();
	}

	private IDECredentialsManager startAndGetCredentials() throws Exception {
		// The lambda assigns the panel field so the result of IDEMain.start, called with null on
		// the event thread, is available afterwards.
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		return panel.getIDEContext().getCredentialsManager();
	}

	private void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Window window = SwingUtilities.getWindowAncestor(panel);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
	}
}
