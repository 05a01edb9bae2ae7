/*
 * Carries mutable state through a task management job map transformation, so that separate
 * converters can see what earlier ones recorded. addLegacyRestartJobForAdditionalBackup stores a
 * snapshot of a legacy restart job's attributes under that element's elementID.
 * isLegacyRestartJobForAdditionalBackup and getLegacyRestartJobAttributes find the snapshot again
 * by the same key, so an element must be registered before those lookups can match. The other
 * fields are plain flags and names for the release version and the update server, plus a flag for
 * whether a legacy update job was seen.
 */
package com.calnolio.common.dom.taskmanagement.xml;

import com.calnolio.common.dom.base.xml.XMLTransformerContext;

import java.util.HashMap;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class JobMapXMLTransformerContext implements XMLTransformerContext {

  /**
   * Keyed by elementID; registering a second element with the same ID replaces the first entry.
   */
  private final Map<String, Map<String, String>> legacyRestartJobAttributes;
  private boolean legacyUpdateJobFound;
  private boolean useActualVersionOfRelease;
  private String otherReleaseName;
  private boolean useDefaultUpdateServer;
  private String otherUpdateServerName;

  /**
   * Starts out using the actual release version and the default update server, with no alternative
   * names set and no legacy update job seen.
   */
  public JobMapXMLTransformerContext() {
    this.legacyRestartJobAttributes = new HashMap<>();
    this.legacyUpdateJobFound = false;
    this.useActualVersionOfRelease = true;
    this.otherReleaseName = null;
    this.useDefaultUpdateServer = true;
    this.otherUpdateServerName = null;
  }

  public void addLegacyRestartJobForAdditionalBackup(LNElement element) {
    String elementID = XMLUtil.getString(element, "elementID");
    // The attributes are copied into a new HashMap, so later edits to the element do not change
    // the stored snapshot.
    legacyRestartJobAttributes.put(elementID, new HashMap<>(element.getAttributes()));
  }

  public boolean isLegacyRestartJobForAdditionalBackup(LNElement element) {
    String elementID = XMLUtil.getString(element, "elementID", "");
    return legacyRestartJobAttributes.containsKey(elementID);
  }

  public Map<String, String> getLegacyRestartJobAttributes(LNElement element) {
    String elementID = XMLUtil.getString(element, "elementID", "");
    // Returns null when no element with this elementID was registered, and returns the stored map
    // itself, so changes made by a caller show up in later lookups.
    return legacyRestartJobAttributes.get(elementID);
  }

  public boolean legacyUpdateJobFound() {
    return legacyUpdateJobFound;
  }

  public void setLegacyUpdateJobFound(boolean legacyUpdateJobFound) {
    this.legacyUpdateJobFound = legacyUpdateJobFound;
  }

  public boolean isUseActualVersionOfRelease() {
    return useActualVersionOfRelease;
  }

  public void setUseActualVersionOfRelease(boolean useActualVersionOfRelease) {
    this.useActualVersionOfRelease = useActualVersionOfRelease;
  }

  public String getOtherReleaseName() {
    return otherReleaseName;
  }

  public void setOtherReleaseName(String otherReleaseName) {
    this.otherReleaseName = otherReleaseName;
  }

  public boolean isUseDefaultUpdateServer() {
    return useDefaultUpdateServer;
  }

  public void setUseDefaultUpdateServer(boolean useDefaultUpdateServer) {
    this.useDefaultUpdateServer = useDefaultUpdateServer;
  }

  public String getOtherUpdateServerName() {
    return otherUpdateServerName;
  }

  public void setOtherUpdateServerName(String otherUpdateServerName) {
    this.otherUpdateServerName = otherUpdateServerName;
  }

}
