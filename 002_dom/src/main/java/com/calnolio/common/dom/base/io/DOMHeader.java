/*
 * Describes a DOM file: its container format ("V1" or "V2"), the DOM version, the application
 * type, and a list mapping DOM versions to zip entry names. A header is either built fresh for
 * writing (V2, latest version, empty list) or parsed from a header element, optionally rejecting
 * files of another application type. Writers register entry names with createZipEntryNameFor
 * before serializing with getXMLElement. Readers call getZipEntryNameFor to pick the entry that
 * suits their version.
 */
package com.calnolio.common.dom.base.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DOMHeader {

    /**
     * A missing fileVersion attribute is read as V1; V1 content is one stream whose version the
     * header states, while V2 content is a zip with one entry per version.
     */
    public static final String FILE_VERSION_1 = "V1";
    public static final String FILE_VERSION_2 = "V2";

    private String fileVersion;
    private DOMVersion domVersion;
    private DOMApplicationType applicationType;
    private VersionEntryList entryList;

    public DOMHeader(DOMApplicationType applicationType)
    {
        this.fileVersion = FILE_VERSION_2;
        this.domVersion = DOMVersion.LATEST_VERSION;
        this.applicationType = applicationType;
        this.entryList = new VersionEntryList();
    }

    /**
     * Throws LNIOException with a user-facing German message when compareTypes is set and the
     * stored application type differs from the expected one.
     */
    public DOMHeader(LNElement headerElement, DOMApplicationType applicationType, boolean compareTypes)
            throws IOException
    {
        readFromElement(headerElement);
        if(compareTypes && this.applicationType != applicationType) {
            throw new LNIOException((Data) UIText.DE("Der Import kann nicht durchgeführt werden, da die Datei nicht dem erforderlichen Dateiformat entspricht!"));
        }
    }

    public DOMVersion getDOMVersion() {
        return domVersion;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public String getZipEntryNameFor(DOMVersion version) throws IOException {
        return entryList.findEntryName(version);
    }

    public String createZipEntryNameFor(DOMVersion version) {
        return entryList.getOrCreateEntryName(version);
    }

    /**
     * Produces the element that readFromElement parses; domVersion is written for every file but
     * only read back for V1 files.
     */
    public LNElement getXMLElement() {
        LNElement headerElement = new LNElement("DOMHeader");
        headerElement.setAttribute("domVersion", XMLUtil.toString(domVersion.name()));
        headerElement.setAttribute("applicationType", applicationType.name());
        headerElement.setAttribute("fileVersion", XMLUtil.toString(fileVersion));
        headerElement.addChild(entryList.toElement("FileInformation"));
        return headerElement;
    }

    private void readFromElement(LNElement headerElement) {
        fileVersion = XMLUtil.getString(headerElement, "fileVersion", FILE_VERSION_1);
        // For V2 the stored domVersion attribute is ignored and LATEST_VERSION is assumed, because
        // the content's actual version comes from the zip entry that gets chosen.
        domVersion = fileVersion.equals(FILE_VERSION_1)
                ? DOMVersion.valueOf(XMLUtil.getString(headerElement, "domVersion"))
                : DOMVersion.LATEST_VERSION;
        // valueOf throws IllegalArgumentException for a name that matches no constant, so renaming
        // a DOMApplicationType constant breaks reading files that use the old name.
        applicationType = DOMApplicationType.valueOf(XMLUtil.getString(headerElement, "applicationType"));

        LNElement fileInformation = headerElement.getChild("FileInformation");
        // entryList is only assigned here when a FileInformation child exists.
        if(fileInformation != null) {
            entryList = new VersionEntryList(fileInformation);
        }
    }

    /**
     * Per-version entry descriptors in insertion order, serialized as a FileInformation element.
     */
    private static class VersionEntryList {

        private final List<DOMVersionInfo> entries;

        private VersionEntryList() {
            entries = new ArrayList<>();
        }

        private VersionEntryList(LNElement parent) {
            entries = new ArrayList<>();
            readEntries(parent);
        }

        private LNElement toElement(String tagName) {
            LNElement result = new LNElement(tagName);
            for (DOMVersionInfo entry : entries) {
                result.addChild(entry.toElement("VersionInformation"));
                // Each entry is written in both forms; readEntries takes VersionInformation
                // children and falls back to EntryName children only when there are none, so
                // entries are not doubled on load.
                result.addChild(entry.toEntryElement());
            }
            return result;
        }

        private void readEntries(LNElement parent) {
            List<LNElement> versionInformations = (List<LNElement>) (List) parent.getChildren("VersionInformation");
            for (LNElement versionInformation : versionInformations) {
                entries.add(DOMVersionInfo.fromElement(versionInformation));
            }

            // Falls keine VersionInformations existieren, werden EntryNames ausgelesen.
            if(versionInformations.isEmpty()) {
                List<LNElement> entryNames = (List<LNElement>) (List) parent.getChildren("EntryName");
                for (LNElement entryName : entryNames) {
                    entries.add(DOMVersionInfo.fromEntryElement(entryName));
                }
            }
        }

        /**
         * Matching is by version identifier, so asking twice for the same version returns the same
         * name and adds no duplicate entry.
         */
        private String getOrCreateEntryName(DOMVersion version) {
            for (DOMVersionInfo entry : entries) {
                if(entry.getDomVersionIdentifier() == version.getVersionIdentifier()) {
                    return entry.getDomVersionName();
                }
            }
            DOMVersionInfo newEntry = DOMVersionInfo.fromVersion(version);
            entries.add(newEntry);
            return newEntry.getDomVersionName();
        }

        /**
         * Returns the first entry, in DOMVersionInfo.DESCENDING_ORDER, whose identifier is not
         * above the requested one. For example, if the sorted identifiers are 5 then 3, a request
         * for 4 yields the 3 entry and a request for 7 yields the 5 entry.
         */
        private String findEntryName(DOMVersion version) throws IOException {
            int versionIdentifier = version.getVersionIdentifier();

            // Sorting a copy leaves the stored order, and so the written FileInformation order,
            // unchanged.
            List<DOMVersionInfo> sortedEntries = new ArrayList<>(entries);
            Collections.sort(sortedEntries, DOMVersionInfo.DESCENDING_ORDER);

            for (DOMVersionInfo entry : sortedEntries) {
                if(entry.getDomVersionIdentifier() <= versionIdentifier) {
                    return entry.getDomVersionName();
                }
            }

            // Reached when no entry qualifies; the message names the software version of the last
            // entry in sorted order.
            String lowestSoftwareVersion = sortedEntries.get(sortedEntries.size() - 1).getSoftwareVersionName();
            throw new LNIOException((Data) UIText.textDE("Die Datei kann nur mit der Version '%1' oder höher geöffnet werden!")
                            .param("%1", (Data) Text.valueOf(lowestSoftwareVersion))
                            .build()
            );
        }
    }
}
