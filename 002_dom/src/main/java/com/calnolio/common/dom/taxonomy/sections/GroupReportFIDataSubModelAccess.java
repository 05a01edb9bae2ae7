/*
 * Declares group-report operations on top of the FI data sub-model access. They resolve OIDs to
 * instance documents or folders for display, walk folder parents and subtrees, check RU ids and
 * document collections, and build a selection field for instance documents and folders. Most take
 * an ExternalParameterHandler as root, and tree nodes are passed as plain Object.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.lisa.widgets.combobox.SelectionField;

import java.util.List;
import java.util.Set;

import ln.base_data.identifier.OID;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;
import calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService;

import org.jetbrains.annotations.Nullable;

public interface GroupReportFIDataSubModelAccess extends SubModelAccessProviderService.FIDataSubModelAccess {

  Object toDisplayInstanceDocumentOrFolder(ExternalParameterHandler root, OID id);

  List<OID> calculateFolderParents(Object folderNode);

  Set<OID> calculateSubTreeChildren(Object node);

  boolean isInstanceDocumentRootFolder(Object documentFolder);

  /**
   * Callers must handle a null result, which the annotation allows.
   */
  @Nullable
  Object getParentByOID(Object node, OID oid);

  Set<OID> calculateInstanceDocuments(ExternalParameterHandler root, List<OID> instanceDocumentOrAssignmentFolderIds);

  boolean isValidRU(ExternalParameterHandler root, List<OID> ruIds);

  SelectionField createSelectionFieldForInstanceDocumentsAndFolders(
      ExternalParameterHandler root, long schemaId, List<OID> inputIds);

  boolean isSameInstanceDocumentCollection(ExternalParameterHandler root, Object value);

}
