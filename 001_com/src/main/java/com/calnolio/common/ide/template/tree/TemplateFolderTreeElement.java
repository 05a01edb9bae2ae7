/*
 * Folder node of a template tree that keeps an ordered list of child elements and keeps each
 * child's parent link in step with that list. Each add or remove also notifies the root returned
 * by getRoot, when there is one, so the root can update its index and tell its listeners. A folder
 * not yet under a root changes without any event. When written to a property map or an XML
 * element, only the children's UUIDs are stored under "propertyChildrenUUID", in list order, not
 * the children themselves.
 */
package com.calnolio.common.ide.template.tree;

import com.calnolio.common.ide.util.PropertyXML;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.collection.CollectorUtil;
import ln.base_data.identifier.UUIDable;
import ln.base_data.text.Name;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class TemplateFolderTreeElement extends AbstractTemplateTreeElement {

    /**
     * Children in insertion order; duplicates are not checked, so adding the same element twice
     * lists it twice.
     */
    private final List<AbstractTemplateTreeElement> children = new ArrayList<>();

    protected AbstractTemplateTreeElement parent;

    public TemplateFolderTreeElement() {
        super(Type.FOLDER);
    }

    public TemplateFolderTreeElement(@NotNull final Name name, final Type type) {
        super(name, type);
    }

    public TemplateFolderTreeElement(final Map<String, Object> properties) {
        super(properties);
    }

    TemplateFolderTreeElement(final LNElement element, String lnaFileOrNull) {
        super(element, lnaFileOrNull);
    }

    @NotNull
    public List<AbstractTemplateTreeElement> getChildren() {
        // Returns the live list, so edits made through it skip the parent links and the root
        // notifications.
        return children;
    }

    public void addChild(final AbstractTemplateTreeElement child) {
        children.add(child);
        // The parent link is set before the event fires, so the root's traversal of the new
        // subtree already sees the child attached.
        child.setParent(this);
        final TemplateRootTreeElement rootTreeElement = getRoot();
        if (rootTreeElement != null) {
            rootTreeElement.fireStructureChanged(TemplateRootTreeElement.StructureType.ADDED,
                    Collections.singletonList(child));
        }
    }

    public void removeChild(final AbstractTemplateTreeElement child) {
        children.remove(child);
        // The child's parent is cleared and a DELETED event fires even when the child was not in
        // the list.
        child.setParent(null);
        final TemplateRootTreeElement rootTreeElement = getRoot();
        if (rootTreeElement != null) {
            rootTreeElement.fireStructureChanged(TemplateRootTreeElement.StructureType.DELETED,
                    Collections.singletonList(child));
        }
    }

    public void addAllChildren(final @NotNull List<AbstractTemplateTreeElement> newChildren) {
        // An empty list changes nothing and fires no event.
        if (!newChildren.isEmpty()) {
            this.children.addAll(newChildren);
            // Sets the parent on every child in the list, not only the new ones; existing children
            // just get this folder again.
            this.children.forEach(child -> child.setParent(this));
            final TemplateRootTreeElement rootTreeElement = getRoot();
            if (rootTreeElement != null) {
                rootTreeElement.fireStructureChanged(TemplateRootTreeElement.StructureType.ADDED, newChildren);
            }
        }
    }

    @Override
    protected void fillInAdditionalProperties(final Map<String, Object> properties) {
        // For example, a folder with two children stores a list of those two UUIDs in child order.
        properties.put("propertyChildrenUUID",
                children.stream().collect(CollectorUtil.toArrayList(UUIDable::getUUID)));
    }

    @Override
    protected void fillInAdditionalElement(final LNElement element) {
        PropertyXML.setDataStreamAsList(element, "propertyChildrenUUID",
                children.stream().map(UUIDable::getUUID));
    }
}
