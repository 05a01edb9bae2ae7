/*
 * Rewrites Java import lines when script XML is upgraded or downgraded. On upgrade, both older API
 * packages merge into one package. On downgrade, each class is sent back to its package by name.
 * The upgrade keeps ScriptExecutionContext unchanged, and the downgrade never matches it, because
 * it lacks the new prefix.
 */
package com.calnolio.common.dom.script.xml.version_105;

import com.calnolio.common.dom.script.xml.AbstractJavaCodeOwnerElementConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class DataWrapperImportConverter extends AbstractJavaCodeOwnerElementConverter {

  @Override
  protected List<String> convertImportPartToNextVersion(final String importPart) {
    if (importPart.equals("com.calnolio.common.dom.script.api.ScriptExecutionContext")) {
      // This import stays in its old package. Any other import from that package is moved by the
      // replace below.
      return Collections.singletonList(importPart);
    }

    // For example, "com.calnolio.lisa.datawrapper.api.Date" becomes
    // "calnolio.api.source.base.api.Date". Imports from other packages return unchanged.
    return Collections.singletonList(importPart.replace("com.calnolio.lisa.datawrapper.api",
        "calnolio.api.source.base.api")
        .replace("com.calnolio.common.dom.script.api", "calnolio.api.source.base.api"));

  }

  @Override
  protected List<String> convertImportPartToPreviousVersion(final String importPart) {
    switch (importPart) {
      case "calnolio.api.source.base.api.Date":
        return Collections.singletonList("com.calnolio.lisa.datawrapper.api.Date");
      case "calnolio.api.source.base.api.*":
        // Because both old packages were merged on upgrade, the wildcard is split into one
        // wildcard import per old package.
        return Arrays.asList(
            "com.calnolio.common.dom.script.api.*",
            "com.calnolio.lisa.datawrapper.api.*"
          );
      case "calnolio.api.source.base.api.DateList":
      case "calnolio.api.source.base.api.Mail":
      case "calnolio.api.source.base.api.NumberRanges":
      case "calnolio.api.source.base.api.ScriptTable":
      case "calnolio.api.source.base.api.ScriptUtil":
        return Collections.singletonList(importPart.replace("calnolio.api.source.base.api",
            "com.calnolio.common.dom.script.api"));
      default:
        // Any other class from the merged package goes back to the datawrapper package. Imports
        // without the prefix are returned unchanged.
        return Collections.singletonList(importPart.replace("calnolio.api.source.base.api",
            "com.calnolio.lisa.datawrapper.api"));
    }
  }
}
