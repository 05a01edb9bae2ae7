/*
 * Lets a settings object write itself into a Property element and restore itself from one, given
 * the version written at export.
 */
package com.calnolio.common.ide.menu.settings;

import java.io.IOException;

import ln.xml.LNElement;

public interface ImportExportSettingsSupport {

    void exportPropertySettings(LNElement propertyElement);

    void importPropertySettings(LNElement propertyElement, String version) throws IOException;

    String getSettingsVersion();
}
