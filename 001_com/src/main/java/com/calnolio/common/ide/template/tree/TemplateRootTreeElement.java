/*
 * Root of the template tree: it has no parent, returns itself from getRoot, and ignores symbol and
 * name changes. It keeps a flat index of every CodeTemplateTreeElement below it, updated from the
 * ADDED and DELETED events that folders send through fireStructureChanged, and then passes each
 * event on to the structure listeners. Property events go to a separate listener list. Lookups by
 * UUID walk the whole tree, while queries about code templates read only the index.
 */
package com.calnolio.common.ide.template.tree;

import com.calnolio.common.ide.template.CodeTemplate;
import com.calnolio.common.ide.template.IDETemplateUtil;
import com.calnolio.common.ide.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import ln.base_data.Data;
import ln.base_data.collection.CollectorUtil;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateRootTreeElement extends TemplateFolderTreeElement {

    /**
     * Called in registration order by firePropertyChanged.
     */
    private final List<Consumer<Object>> propertyChangedConsumers = new ArrayList<>();

    private final List<BiConsumer<StructureType, List<AbstractTemplateTreeElement>>>
            structureChangedConsumers = new ArrayList<>();

    /**
     * Filled only by fireStructureChanged, so a code template counts only after it reaches this
     * root through addChild or addAllChildren.
     */
    private final transient List<CodeTemplateTreeElement> codeTreeElements = new ArrayList<>();

    public TemplateRootTreeElement() {
        // Fixed name and ROOT type; because setName is ignored, the name stays "Live-Templates".
        super(Name.valueOf("Live-Templates"), Type.ROOT);
    }

    public TemplateRootTreeElement(final Map<String, Object> properties) {
        super(properties);
    }

    TemplateRootTreeElement(final LNElement element, String lnaFileOrNull) {
        super(element, lnaFileOrNull);
    }

    @Override
    public void setSymbol(@NotNull final Symbol symbol) {
        // ignore
    }

    @NotNull
    public TemplateRootTreeElement deepCopy() {
        // Copies by a round trip through property form: the tree is flattened to the root UUID
        // plus one property map per UUID, then rebuilt. The copy therefore holds only what each
        // element writes into its properties, such as a folder's child UUID list.
        final Pair<UUID, Map<UUID, Map<String, Object>>> pair = IDETemplateUtil.toProperty(this);
        final TemplateRootTreeElement result = IDETemplateUtil.toTree(pair.getFirst(), pair.getSecond());
        assert result != null;
        return result;
    }

    @Nullable
    public AbstractTemplateTreeElement findTemplate(@NotNull final UUID uuid) {
        // A NIL UUID returns null without walking the tree.
        if (uuid.isNIL()) {
            return null;
        }
        // The pre-order walk starts at the root itself, so the root's own UUID also matches; if
        // several elements share a UUID, which one is returned is not fixed.
        return traverse().preOrderStream(this)
                .filter(element -> element.getUUID().equals(uuid))
                .findAny().orElse(null);
    }

    @Override
    public void setParent(final TemplateFolderTreeElement parent) {
        // Any call throws, even with null, so the root can never get a parent.
        throw new IllegalStateException("can't set parent on root");
    }

    @Override
    public TemplateRootTreeElement getRoot() {
        // Returning itself lets the root's own addChild and removeChild reach fireStructureChanged
        // directly.
        return this;
    }

    @Override
    public void setName(@NotNull final Name name) {
        // ignore
    }

    @Nullable
    @Override
    public TemplateFolderTreeElement getParent() {
        return null;
    }


    public void addPropertyChangedConsumer(Consumer<Object> propertyChangedConsumer) {
        propertyChangedConsumers.add(propertyChangedConsumer);
    }

    public void removePropertyChangedConsumer(Consumer<Object> propertyChangedConsumer) {
        propertyChangedConsumers.remove(propertyChangedConsumer);
    }

    public void addStructureChangedConsumer(BiConsumer<StructureType,
            List<AbstractTemplateTreeElement>> structureChangedConsumer) {
        structureChangedConsumers.add(structureChangedConsumer);
    }

    public void removeStructureChangedConsumer(BiConsumer<StructureType,
            List<AbstractTemplateTreeElement>> structureChangedConsumer) {
        structureChangedConsumers.remove(structureChangedConsumer);
    }

    public List<CodeTemplate> getCodeTemplates() {
        // Builds a new list on each call, in index order.
        return codeTreeElements.stream()
                .collect(CollectorUtil.toArrayList(CodeTemplate.class::cast));
    }

    public boolean containsCodeTemplateIdentifier(Data identifier) {
        // anyMatch does not depend on order, so the parallel stream returns the same answer as a
        // sequential one.
        return codeTreeElements.parallelStream()
                .anyMatch(elem -> elem.getIdentifier().equals(identifier));
    }

    public List<CodeTemplateTreeElement> getCodeTreeElementChildren() {
        // Returns the live index list, not a copy.
        return codeTreeElements;
    }

    protected void firePropertyChanged(final Object event) {
        propertyChangedConsumers.forEach(pcc -> pcc.accept(event));
    }

    /**
     * Called by folders after a change. The subtree list holds only the elements that were added
     * or removed; their descendants are found here.
     */
    protected void fireStructureChanged(final StructureType type,
                                        final List<AbstractTemplateTreeElement> subTree) {
        switch (type) {
            case ADDED:
                // Each subtree root and all its descendants are scanned in pre-order, so adding a
                // folder that holds two code templates indexes both.
                subTree.stream()
                        .flatMap(traverse()::preOrderStream)
                        .forEach(elem -> {
                            if (elem instanceof CodeTemplateTreeElement) {
                                codeTreeElements.add((CodeTemplateTreeElement) elem);
                            }
                        });
                break;
            case DELETED:
                subTree.stream()
                        .flatMap(traverse()::preOrderStream)
                        .forEach(elem -> {
                            if (elem instanceof CodeTemplateTreeElement) {
                                // Removes one occurrence for each code template found in the
                                // removed subtree.
                                codeTreeElements.remove(elem);
                            }
                        });
                break;
        }
        // Listeners run after the index is updated, so they already see the new state; they
        // receive the subtree roots, not the expanded list.
        structureChangedConsumers.forEach(bcc -> bcc.accept(type, subTree));
    }

    public enum StructureType {
        ADDED,
        DELETED;
    }
}
