package com.calnolio.common.dom.base.node;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * A helper class for importing collections of reference based data that are stored in the nodes as a list.
 * Concrete instances of this class will fill the list specified in the constructor during construction of
 * this object; entries whose referenced objects cannot be resolved during loading are removed again
 * (so that the list may be shorter at the end).
 */
public abstract class ReferenceListImportHelper<T, E extends AbstractDOMNode> {

    private final List<T> items;
    private final List<DOMImportExportHandler.ReferenceSetter<E>> setters = new ArrayList<>();

    /**
     * Each element first reserves a null slot and its own setter at the same index, so the two
     * lists stay aligned.
     */
    protected ReferenceListImportHelper(DOMImportExportHandler handler, List<T> items, List<LNElement> elemnetList, String elementIdAttributeName) {
        this.items = items;
        for (LNElement element : elemnetList) {
            final UUID oid = XMLUtil.getUUIDOrNull(element, elementIdAttributeName);
            DOMImportExportHandler.ReferenceSetter<E> setter = new DOMImportExportHandler.ReferenceSetter<>() {
                @Override
                public void setReference(E object) {
                    // The index is looked up again at call time, because an earlier
                    // referenceNotFound may have moved the entries.
                    int index = setters.indexOf(this);
                    ReferenceListImportHelper.this.items.set(index, createInstance(element, object));
                }
                @Override
                public void referenceNotFound() {
                    // Drops both the setter and the item, so the list can end up shorter than the
                    // number of elements.
                    int index = setters.indexOf(this);
                    setters.remove(index);
                    ReferenceListImportHelper.this.items.remove(index);
                }
            };
            this.items.add(null);
            this.setters.add(setter);
            handler.addReferenceSetter(oid, setter);
        }
    }

    /**
     * Create an instance of type T from the given elements.
     * @param element The xml element contaning all additional data needed for creating the instance.
     * @param node The imported node that is referenced by this element
     * @return The created instance.
     */
    public abstract T createInstance(LNElement element, E node);
}
