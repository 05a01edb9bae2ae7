/*
 * Keeps a selection of taxonomy nodes and derives from it the FIELD concepts they cover and the
 * cubes holding them. The nodes list is the source. Every change through setNodes, removeNode or
 * onSubjectChanged recomputes fieldConcepts and then cubes, so the derived values are only current
 * after one of those calls. collectSubjects reports the cubes and tree nodes to watch, and
 * onSubjectChanged reacts to their changes. writeXml and readXml store one fieldUUID reference per
 * node, and the rebuild on import is left to the import finalizer.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.ReferenceListImportHelper;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.xml.LNElement;

/**
 * Utility class to store a selection of Elements (in one or more Cubes)
 */
class ElementSelection implements Serializable {

    private static final long serialVersionUID = -7916777365938292628L;

    private final List<AbstractDOMNode> nodes = new ArrayList<>();
    /**
     * Copy-on-write, so iterating the unmodifiable view from getFieldConcepts never throws
     * ConcurrentModificationException while a rebuild clears and refills the list.
     */
    private final List<ConceptElement> fieldConcepts = new CopyOnWriteArrayList<>();
    private final Set<CubeElement> cubes = new HashSet<>();

    /**
     * Every subject change triggers a rebuild, since any watched node may have changed; cube
     * changes first drop selected nodes whose parent cube is now null.
     */
    void onSubjectChanged(DOMNodeListener.Subject subject) {

        if (subject instanceof CubeElement) {
            removeOrphans();
        }
        rebuildFieldConcepts();
    }

    List<AbstractDOMNode> getNodes() {
        return nodes;
    }

    /**
     * The identity check covers callers that edit the list from getNodes and pass it back:
     * clearing first would empty the argument too and lose the selection.
     */
    void setNodes(List<AbstractDOMNode> nodes) {

        if (nodes != this.nodes) {
            this.nodes.clear();
            this.nodes.addAll(nodes);
        }

        rebuildFieldConcepts();
    }

    Set<CubeElement> getCubes() {
        return cubes;
    }

    void removeNode(AbstractDOMNode node) {
        removeAndRefresh(node);
    }

    /**
     * Assumes each node is a ConceptFolderElement or a ConceptElement; any other type fails the
     * cast. Walking the whole subtree lets a change below a selected folder or position reach
     * onSubjectChanged.
     */
    void collectSubjects(Set<DOMNodeListener.Subject> subjects){
        for(AbstractDOMNode node : nodes) {
            // tracking changes on all children of element in case a child is remove - selection must be updated
            if(node instanceof ConceptFolderElement) {
                subjects.add(((ConceptFolderElement) node).getParentCube());
            } else {
                subjects.add(((ConceptElement) node).getParentCube());
            }
            final Iterator<AbstractDOMNode> treeIterator = node.getTreeIterator();
            while (treeIterator.hasNext()) {
                subjects.add(treeIterator.next());
            }
        }
    }

    List<ConceptElement> getFieldConcepts() {
        return Collections.unmodifiableList(fieldConcepts);
    }

    /**
     * Only the encoded element ID of each node is written, in list order; field concepts are
     * recomputed on read.
     */
    void writeXml(LNElement container, String tag) {
        for (AbstractDOMNode node : nodes) {
            LNElement elem = new LNElement(tag);
            elem.setAttribute("fieldUUID", node.getElementID().encode());
            container.addChild(elem);
        }
    }

    void readXml(DOMImportExportHandler importHandler, LNElement container, String tag) {
        // the following mapping resolves the references to element concepts:
        new ReferenceListImportHelper<AbstractDOMNode, AbstractDOMNode>(importHandler, this.nodes, container.getChildren(tag), "fieldUUID") {
            @Override
            public AbstractDOMNode createInstance(LNElement xml, AbstractDOMNode node) {
                return node;
            }
        };

        // The rebuild runs when the import handler runs its finalizers, not during this call.
        importHandler.addImportFinalizer((handler, finalizee) -> rebuildFieldConcepts());
    }

    /**
     * Empty means no FIELD concept is reachable, so folders with no fields underneath count as
     * empty even though nodes is not.
     */
    boolean isEmpty() {
        return getFieldConcepts().isEmpty();
    }

    /**
     * A FIELD concept is taken directly; a POSITION concept or folder is searched level by level,
     * descending only through folders and position concepts. Example: a folder holding one field
     * and one position with two fields yields one field on level one and two on level two. A field
     * reachable from two selected nodes is added once per path.
     */
    private void rebuildFieldConcepts() {
        fieldConcepts.clear();
        for (AbstractDOMNode node : nodes) {
            if (node instanceof ConceptElement && ((ConceptElement)node).getFieldType() == FieldType.FIELD) {
                fieldConcepts.add((ConceptElement)node);
            } else if (node instanceof ConceptElement && ((ConceptElement)node).getFieldType() == FieldType.POSITION || node instanceof ConceptFolderElement) {
                // This local list shadows the field and holds the current level, replaced by the
                // next level's children until one is empty.
                List<AbstractDOMNode> nodes = node.getChildren();
                while (!nodes.isEmpty()) {
                    List<AbstractDOMNode> subNodes = new ArrayList<>();
                    for (AbstractDOMNode abstractDomNode : nodes) {
                        if (abstractDomNode instanceof ConceptElement && ((ConceptElement)abstractDomNode).getFieldType() == FieldType.FIELD) {
                            fieldConcepts.add(((ConceptElement) abstractDomNode));
                        }
                        if (abstractDomNode instanceof ConceptFolderElement || abstractDomNode instanceof ConceptElement && ((ConceptElement) abstractDomNode).getFieldType().isPosition()) {
                            subNodes.addAll(abstractDomNode.getChildren());
                        }
                    }
                    nodes = subNodes;
                }
            }
        }
        // rebuild cubes from the field concepts
        rebuildCubes();
    }

    private void rebuildCubes() {
        cubes.clear();
        for (ConceptElement concept : getFieldConcepts()) {
            cubes.add(concept.getParentCube());
        }
    }

    private void removeAndRefresh(AbstractDOMNode node) {
        nodes.remove(node);
        rebuildFieldConcepts();
    }

    /**
     * Candidates are gathered first because removing from an ArrayList inside its for-each loop
     * would throw ConcurrentModificationException.
     */
    private void removeOrphans() {
        List<AbstractDOMNode> removed = new ArrayList<>();
        for(AbstractDOMNode node : nodes) {
            if (node instanceof ConceptElement && ((ConceptElement) node).getParentCube() == null) {
                removed.add(node);
            }
            if (node instanceof ConceptFolderElement && ((ConceptFolderElement) node).getParentCube() == null) {
                removed.add(node);
            }
        }
        removed.forEach(nodes::remove);
    }
}
