/*
 * Moves Java import prefixes between the calnolio.api packages and the ln packages. The downgrade
 * is the upgrade's inverse, prefix for prefix. The trailing dots limit matches to whole package
 * segments, so "calnolio.api.data.Foo" becomes "ln.base_data.Foo" and back again.
 */
package com.calnolio.common.dom.script.xml.version_112;

import com.calnolio.common.dom.script.xml.AbstractJavaCodeOwnerElementConverter;

import java.util.Collections;
import java.util.List;

class ApiImportConverter extends AbstractJavaCodeOwnerElementConverter {

  @Override
  protected List<String> convertImportPartToNextVersion(final String importPart) {
    final String resultString = importPart.replace("calnolio.api.data.", "ln.base_data.")
        .replace("calnolio.api.source.base.api.", "ln.source.api.")
        .replace("calnolio.api.source.java.", "ln.source.java.");

    return Collections.singletonList(resultString);
  }

  @Override
  protected List<String> convertImportPartToPreviousVersion(final String importPart) {
    final String resultString = importPart.replace("ln.source.api.", "calnolio.api.source.base.api.")
        .replace("ln.source.java.", "calnolio.api.source.java.")
        .replace("ln.base_data.", "calnolio.api.data.");

    return Collections.singletonList(resultString);
  }
}
