/*
 * Builds the rows of a connection element on top of the task management base rows, each widget
 * bound through the section model to one ConnectionElement key. The rows cover the target server
 * and database with their login, then proxy use, its mode, host, port and login.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;

/** Section of a connection to another server: server and database, its login and the proxy to go through. */
public class ConnectionDPSection extends TaskManagementDPSection {

	public ConnectionDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		// The fields below stay visible whatever this and the other check boxes hold; nothing here
		// hides them.
		addCheckBox("Aktuellen Server verwenden", ConnectionElement.USE_CURRENT_SERVER);
		addField("Server:", stringField(ConnectionElement.SERVER));
		addField("Datenbank:", stringField(ConnectionElement.DATABASE));
		addField("Benutzer:", stringField(ConnectionElement.DATABASE_USERNAME));
		addField("Kennwort:", passwordField(ConnectionElement.DATABASE_PASSWORD));
		addCheckBox("Proxy-Server verwenden", ConnectionElement.USE_PROXY_SERVER);
		// The choices are the PROXY_MODE enum values, and choiceField does not allow selecting no
		// mode.
		addField("Proxy-Einstellungen:", choiceField(ConnectionElement.PROXY_SERVER_MODE, ConnectionElement.PROXY_MODE.values()));
		addField("Proxy-Server:", stringField(ConnectionElement.CUSTOM_PROXY_SERVER));
		// Port accepts 0 to 65535, the range of TCP and UDP port numbers; other numbers are not
		// taken.
		addField("Proxy-Port:", numberField(ConnectionElement.CUSTOM_PROXY_SERVER_PORT, 0, 65535));
		addCheckBox("Proxy-Anmeldung", ConnectionElement.USE_PROXY_AUTHENTICATION_CB);
		addField("Proxy-Benutzer:", stringField(ConnectionElement.PROXY_USERNAME));
		addField("Proxy-Kennwort:", passwordField(ConnectionElement.PROXY_PASSWORD));
	}
}
