/*
 * Keeps, per cube, a map from configurable node UUIDs to the set of column element UUIDs that are
 * write-protected for that node, plus an active flag. setWriteProtection pushes a change down to a
 * node and all its configurable descendants, and the query methods read the map. nodePasted
 * decides per cut or copy whether to remove, copy, inherit or re-key entries, and those
 * maintenance methods do nothing while inactive. The map is written to XML only when active, and
 * loading finds the tag to become active again.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptFolderElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import ln.base_data.AbstractDataType;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;

public class CubeWriteProtectionSupport implements Serializable {
    private static final long serialVersionUID = 7614422704820434974L;
    private static final String xmlTag = "CubeWriteProtectionSupport";
    /**
     * Marker value kept in the sets by wholeCubePastedToAnotherTaxonomy so it survives the
     * filtering to current columns.
     */
    public static final UUID ALL_DIMENSIONS_PROTECTED;
    private final CubeElement cube;
    /**
     * Keys are node UUIDs, values column element UUIDs; applyWriteProtection drops a key when its
     * set becomes empty, and fillXMLElement skips empty sets.
     */
    private Map<UUID, Set<UUID>> writeProtectionMap;
    /**
     * Set by activate or by loading XML that contains the tag; deactivate also clears the map.
     */
    private boolean active;

    public CubeWriteProtectionSupport(CubeElement cube) {
        this.writeProtectionMap = new UnifiedMap();
        this.cube = cube;
    }

    public CubeWriteProtectionSupport(CubeElement cube, LNElement element) {
        this(cube);
        this.loadFromXML(element);
    }

    public boolean isActive() {
        return this.active;
    }

    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        this.writeProtectionMap.clear();
        this.active = false;
    }

    /**
     * A concept counts unless its field type is REFERENCE, SUM or FORMULA; folders and cubes
     * always count, every other node type never does. Example: a SUM concept returns false.
     */
    public static boolean isConfigurable(AbstractDOMNode node) {
        if (node instanceof ConceptElement) {
            FieldType fieldType = ((ConceptElement) node).getFieldType();
            return fieldType != FieldType.REFERENCE && fieldType != FieldType.SUM && fieldType != FieldType.FORMULA;
        } else {
            return node instanceof ConceptFolderElement || node instanceof CubeElement;
        }
    }

    /**
     * No entry or an empty set means unprotected.
     */
    public boolean isWriteProtected(@org.jetbrains.annotations.NotNull AbstractDOMNode conceptElement, @org.jetbrains.annotations.NotNull UUID columnUuid) {
        Set<UUID> set = (Set) this.writeProtectionMap.get(conceptElement.getUUID());
        if (set != null && !set.isEmpty()) {
            return set.contains(columnUuid);
        } else {
            return false;
        }
    }

    /**
     * Walks the column dimension tree, skipping nodes that are not DimensionElementElement or are
     * formula elements, and returns false at the first remaining column not protected; if none
     * remain, including a dimension with no such elements, it returns true.
     */
    public boolean isCompletelyWriteProtected(AbstractDOMNode conceptElement) {
        Iterator columns = this.cube.getColumnDimension().getTreeIterator();

        AbstractDOMNode column;
        do {
            if (!columns.hasNext()) return true;
            column = (AbstractDOMNode) columns.next();
        } while (!(column instanceof DimensionElementElement) || column instanceof FormulaDimensionElementElement || this.isWriteProtected(conceptElement, column.getUUID()));

        return false;
    }

    /**
     * The tree iterator includes the node itself, so the change hits it and every configurable
     * descendant; non-configurable nodes are skipped but their subtrees are still visited. The
     * assert only runs with assertions enabled, and this method ignores the active flag.
     */
    public void setWriteProtection(@org.jetbrains.annotations.NotNull AbstractDOMNode conceptElement, @org.jetbrains.annotations.NotNull Set<UUID> columnUuids, boolean protect) {
        assert isConfigurable(conceptElement) : String.format("Cube write protection: Node with UUID %s is not a configurable node.", conceptElement.getUUID());

        conceptElement.getTreeIterator().forEachRemaining((node) -> {
            if (isConfigurable(node)) {
                this.applyWriteProtection(node, columnUuids, protect);
            }

        });
    }

    /**
     * Stores a fresh set, so later edits to one node do not affect the other; a missing source
     * yields an empty entry.
     */
    private void copyWriteProtection(UUID nodeUuidFrom, UUID nodeUuidTo) {
        if (this.active) {
            Set<UUID> set = (Set) this.writeProtectionMap.get(nodeUuidFrom);
            this.writeProtectionMap.put(nodeUuidTo, set != null ? UnifiedSet.newSet(set) : UnifiedSet.newSet());
        }

    }

    /**
     * Only nodes without an entry of their own are filled. The walk climbs past non-configurable
     * ancestors; for example, a concept under a plain node under a folder protected for {c1} ends
     * up protected for {c1}, together with its configurable descendants.
     */
    public void inheritWriteProtectionFromParent(@org.jetbrains.annotations.NotNull AbstractDOMNode conceptElement) {
        if (!this.active || !isConfigurable(conceptElement) || this.writeProtectionMap.containsKey(conceptElement.getUUID())) {
            return;
        }

        // find configurable parent element
        AbstractDOMNode parentElement = conceptElement.getParent();

        while (parentElement != null && !isConfigurable(parentElement)) {
            parentElement = parentElement.getParent();
        }

        if (parentElement != null) {
            Set<UUID> set = (Set) this.writeProtectionMap.get(parentElement.getUUID());
            if (set != null && !set.isEmpty()) {
                this.setWriteProtection(conceptElement, set, true);
            }
        }
    }

    /**
     * Moves the same set instance to the new key; without an old entry nothing happens.
     */
    public void moveToNewUUID(UUID oldUuid, UUID newUuid) {
        if (this.active) {
            Set set = this.writeProtectionMap.get(oldUuid);
            if (set != null) {
                this.writeProtectionMap.remove(oldUuid);
                this.writeProtectionMap.put(newUuid, set);
            }
        }

    }

    public void removeWriteProtectionByConceptElement(@org.jetbrains.annotations.NotNull AbstractDOMNode conceptElement) {
        if (this.active) {
            this.writeProtectionMap.remove(conceptElement.getUUID());
        }

    }

    /**
     * Unlike the other maintenance methods this runs even while inactive; sets emptied here stay
     * in the map until export filters them out.
     */
    public void removeWriteProtectionByDimensionElement(@org.jetbrains.annotations.NotNull UUID dimensionElementUUID) {
        this.writeProtectionMap.keySet().forEach((uuid) -> {
            ((Set) this.writeProtectionMap.get(uuid)).remove(dimensionElementUUID);
        });
    }

    /**
     * sameCube requires a cut-paste, a non-null source cube and equality with the target. A cut to
     * another cube removes the entry from the source and inherits in the target, while a cut
     * within one cube changes nothing. A copy within one cube copies the old node's set to the new
     * UUID, and a copy elsewhere inherits from the new parent. Without a stored context, a non-cut
     * paste re-keys the entry in the target cube, and a cut does nothing.
     */
    public static void nodePasted(boolean cutPaste, AbstractDOMNode conceptElement, UUID oldUUID, Supplier<CubeElement> pastedCubeSupplier, boolean cut) {
        if (isConfigurable(conceptElement)) {
            if (DOMUserActions.CutCopyPasteContext.isContextAvailable(oldUUID)) {
                CubeElement context = (CubeElement) DOMUserActions.CutCopyPasteContext.getExtendedContextAfterPaste(oldUUID);
                CubeElement cube = pastedCubeSupplier.get();
                boolean sameCube = cutPaste && Util.equals(context, cube) && context != null;
                if (cut) {
                    if (!sameCube) {
                        if (context != null) {
                            context.getWriteProtectionSupport().removeWriteProtectionByConceptElement(conceptElement);
                        }

                        if (cube != null) {
                            cube.getWriteProtectionSupport().inheritWriteProtectionFromParent(conceptElement);
                        }
                    }
                } else if (sameCube) {
                    cube.getWriteProtectionSupport().copyWriteProtection(oldUUID, conceptElement.getUUID());
                } else if (cube != null) {
                    cube.getWriteProtectionSupport().inheritWriteProtectionFromParent(conceptElement);
                }
            } else if (!cut) {
                CubeElement cube = pastedCubeSupplier.get();
                if (cube != null) {
                    cube.getWriteProtectionSupport().moveToNewUUID(oldUUID, conceptElement.getUUID());
                }
            }

        }
    }

    /**
     * Deactivates, and so clears the map, when the cube has no column dimension or no non-formula
     * column elements; otherwise each set is trimmed to the columns that exist now.
     */
    public void wholeCubePastedToAnotherTaxonomy() {
        DimensionElement columnDimension = this.cube.getColumnDimension();
        if (columnDimension == null) {
            this.deactivate();
        } else {
            Set<UUID> columnUuids = (Set) StreamSupport.stream(((Iterable<AbstractDOMNode>) columnDimension::getTreeIterator).spliterator(), false).filter((node) -> {
                return node instanceof DimensionElementElement && !(node instanceof FormulaDimensionElementElement);
            }).map(DOMNode::getUUID).collect(Collectors.toSet());
            if (columnUuids.isEmpty()) {
                this.deactivate();
            } else {
                // Added so entries holding the marker keep it through retainAll.
                columnUuids.add(ALL_DIMENSIONS_PROTECTED);
                Iterator entryIterator = this.writeProtectionMap.entrySet().iterator();

                while (entryIterator.hasNext()) {
                    Map.Entry<UUID, Set<UUID>> entry = (Map.Entry) entryIterator.next();
                    ((Set) entry.getValue()).retainAll(columnUuids);
                }

            }
        }
    }

    public void fillXMLElement(LNElement e) {
        // Nothing is written while inactive, so reloading such a cube leaves it inactive.
        if (this.active) {
            Predicate<Map.Entry<UUID, Set<UUID>>> entryFilter = (entry) -> {
                return entry.getValue() != null && !((Set) entry.getValue()).isEmpty();
            };
            e.addChild(XMLUtil.mapOfCollectionsToXML(this.writeProtectionMap, xmlTag, entryFilter, ((AbstractDataType) UUID.TYPE)::encode, ((AbstractDataType) UUID.TYPE)::encode));
        }

    }

    /**
     * Unprotecting a node without an entry creates none; removing its last column deletes the key.
     */
    private void applyWriteProtection(@org.jetbrains.annotations.NotNull AbstractDOMNode conceptElement, @org.jetbrains.annotations.NotNull Set<UUID> columnUuids, boolean protect) {
        Set<UUID> set = (Set) this.writeProtectionMap.get(conceptElement.getUUID());
        if (set == null) {
            if (!protect) {
                return;
            }

            set = new HashSet();
            this.writeProtectionMap.put(conceptElement.getUUID(), set);
        }

        if (protect) {
            set.addAll(columnUuids);
        } else {
            set.removeAll(columnUuids);
            if (set.isEmpty()) {
                this.writeProtectionMap.remove(conceptElement.getUUID());
            }
        }

    }

    /**
     * Fills the existing map through the supplier; the cube becomes active only when the tag is
     * present.
     */
    private void loadFromXML(LNElement e) {
        LNElement writeProtectionElement = e.getChild(xmlTag);
        if (writeProtectionElement != null) {
            XMLUtil.xmlToMapOfCollections(writeProtectionElement, () -> {
                return this.writeProtectionMap;
            }, UnifiedSet::new, UUID::fromString, UUID::fromString);
            this.active = true;
        }

    }

    static {
        ALL_DIMENSIONS_PROTECTED = UUID.NIL;
    }
}
