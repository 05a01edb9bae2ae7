/*
 * Persists the application frame's view configuration as XML in domconfig.xml inside the
 * application's config directory. loadPersistentViewConfig reads the file back into a map.
 * executeStop shuts down the current section, which is cast to DOMExplorerDetailSection, and then
 * writes the file. Hyperlink actions are offered only outside the toolbar.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.application.viewconfig.UserViewConfig;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.LisaUserActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import ln.application.Application;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLCollectionSupport;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractDOMUIController extends UIController {

	protected AbstractDOMUIController(UserViewConfig viewConfig) {
		super(viewConfig);
	}

	@SuppressWarnings("unchecked")
	public final Map<String, Object> loadPersistentViewConfig() {
		final File configFile = getConfigFile();
		if (!configFile.exists()) {
			return null;
		}
		// Only a regular file of length zero is deleted. If the delete fails, the error is logged
		// and null is still returned.
		if (configFile.isFile() && configFile.length() == 0) {
			// an empty configuration file is discarded
			try {
				FileSupport.deleteFile(configFile);
			} catch (FileNotDeletedException e) {
				Logger.fatal(e);
			}
			return null;
		}
		try {
			final LNElement xmlDocRoot = XMLUtil.createXMLDocumentGetRoot(
					new FileInputStream(configFile), true);
			final LNElement collElement = (LNElement) xmlDocRoot.getChildren().iterator()
					.next();
			return (Map<String, Object>) new XMLCollectionSupport().configureMapByXMLElement(collElement);
		} catch (Exception e) {
			Logger.fatal(Text.valueOf(configFile.toString()), e);
			return null;
		}
	}

	@Override
	public AbstractUserAction createOpenHyperlinkUserAction(final UIContext uiContext, final String hyperlink, 
			final boolean inToolbar, @Nullable final NavigationObserver navObserver) {
		// Toolbar placement gets no hyperlink action.
		if(inToolbar){
			return null;
		} else{
			return new LisaUserActions.OpenHyperlinkUserAction(uiContext, hyperlink);
		}
	}
	
	@Override
	protected void executeStop() {
		((DOMExplorerDetailSection) getCurrentUIContainer().getSectionManager()
				.getCurrentSection()).shutDown();
		saveViewConfig();
	}

	private void saveViewConfig() {
		// The stored map is wrapped as the single child of a "root" element, matching what
		// loadPersistentViewConfig expects.
		final Map<String, Object> dataStore = getCurrentUIContainer().getAppFrameViewConfig()
				.storeToPersistent();

		final XMLCollectionSupport collectSupport = new XMLCollectionSupport();
		File configFile = getConfigFile();
		
		LNElement xmlDocRoot = new LNElement("root");
		xmlDocRoot.addChild(collectSupport.getXMLElement(dataStore));
		
		try {
			FileSupport.createDirectoryWithParentStructure(configFile.getParentFile());
			// An existing read-only file is deleted first so it can be recreated. If that delete
			// fails, an LNIOException naming the file is thrown.
			if (configFile.exists() && !configFile.canWrite()) {
				boolean deleteSuccess = configFile.delete();
				if (!deleteSuccess) {
					throw new LNIOException(UIText.textDE("Konfiguration konnte nicht gespeichert werden! Die Datei '%1' ist schreibgesch\u00fctzt!")
							.param("%1", Text.safeValueOf(configFile.toString())).build());
				}
			}
			configFile.createNewFile();
			XMLUtil.flushDocument(xmlDocRoot, new FileOutputStream(configFile), true);
		} catch (IOException e) {
			// IOExceptions from saving are logged and not passed on, so stopping continues.
			Logger.fatal(UIText.DE("Konfiguration speichern"), e);
		}
	}

	private File getConfigFile() {
		return new File(Application.getApplicationPaths().getConfigDir(), "domconfig.xml");
	}
}
