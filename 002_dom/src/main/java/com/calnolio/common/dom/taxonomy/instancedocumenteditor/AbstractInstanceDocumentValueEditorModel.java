/*
 * Gives the editor panels a model for one instance-document field, tying a FieldKey to the shared
 * InstanceDocumentValueManager. The constructor registers the model as a value listener for the
 * field's value-entry element and as a comment listener. Manager events are then turned into
 * property-change events on the panel model, with the event name used as the property name. kill
 * must be called when the editor is dropped so the manager stops notifying the model. The list
 * variant serves detail-outline key lists, and the display variant reads and writes one display
 * value through the manager.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.AbstractDetailOutlineEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDosumentCommentListener;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;

import java.util.List;
import java.util.function.Supplier;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractInstanceDocumentValueEditorModel<T, S, R> extends AbstractPanelModel implements InstanceDocumentValueEntryListener, InstanceDosumentCommentListener {

    /**
     * Names of the property-change events fired to panels; valueChanged forwards whatever event
     * name the manager sends, so these strings are also compared against incoming event names.
     */
    public static String VALUE_CHANGED = "EntryValueChanged";
    public static String MULTI_DIMENSION_CHANGED = "MultiDimensionChanged";
    public static String SUB_ENTRY_CHANGED = "DetailOutlineChanged";

    private final InstanceDocumentValueManager valueManager;
    private final @Nullable CubeContext cubeContext;
    private final FieldKey fieldKey;

    public static AbstractInstanceDocumentValueEditorModel createDefaultDisplayModel(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        return new DefaultDisplayValueModel<>(valueManager, fieldKey);
    }

    public static <S extends Supplier<List<FieldKey>>> DefaultListValueModel createDefaultListModel(InstanceDocumentValueManager valueManager, FieldKey fieldKey, S keySupplier, @Nullable CubeContext cubeContext) {
        return new DefaultListValueModel<>(valueManager, fieldKey, keySupplier, cubeContext);
    }

    /**
     * Uses the fieldKey argument to register before the field is assigned; a null cubeContext is
     * allowed and disables the row-dimension check in the list model.
     */
    protected AbstractInstanceDocumentValueEditorModel(InstanceDocumentValueManager valueManager, FieldKey fieldKey, @Nullable CubeContext cubeContext) {
        this.valueManager = valueManager;
        this.cubeContext = cubeContext;

        this.valueManager.addValueEntryListener(fieldKey.getValueEntryElement(valueManager.getTaxonomyCache()), this);
        this.valueManager.addCommentListener(this);
        this.fieldKey = fieldKey;
    }

    @Override
    public void set(String propertyName, Object value) {
        // do nothing by default and override if necessary
    }

    @Override
    public Object get(String propertyName) {
        // do nothing by default and override if necessary
        return null;
    }

    @Override
    public void valueChanged(String changedData, UUID valueEntryElementUUID) {
        this.firePropertyChange(changedData);
    }

    @Override
    public void commentChanged() {
        this.firePropertyChange(VALUE_CHANGED);
    }


    /**
     * Must be called once per model, using a key equal to the one used at registration; without it
     * the manager keeps a reference to this model and keeps sending it events.
     */
    public void kill() {
        this.valueManager.removeValueListener(fieldKey.getValueEntryElement(valueManager.getTaxonomyCache()), this);
        this.valueManager.removeCommentListener(this);
    }

    public @Nullable
    CubeContext getCubeContext() {
        return cubeContext;
    }

    public InstanceDocumentValueManager getValueManager() {
        return valueManager;
    }

    /**
     * Looks up the value-entry element through the taxonomy cache on each call rather than caching
     * it.
     */
    public ConceptElement getConceptElement() {
        return this.getFieldKey().getValueEntryElement(valueManager.getTaxonomyCache());
    }

    public FieldKey getFieldKey() {
        return fieldKey;
    }


    public static class DefaultListValueModel<T, S, R> extends AbstractInstanceDocumentValueEditorModel<T, S, R> {

        private final Supplier<List<FieldKey>> keySupplier;

        protected DefaultListValueModel(InstanceDocumentValueManager valueManager, FieldKey fieldKey, Supplier<List<FieldKey>> keySupplier, @Nullable CubeContext cubeContext) {
            super(valueManager, fieldKey, cubeContext);
            this.keySupplier = keySupplier;
        }

        @Override
        public void valueChanged(String changedData, UUID valueEntryElementUUID) {
            ConceptElement valueEntryElement = this.getConceptElement();
            DimensionElement rowDimensionOfCurrentCube = this.getCubeContext() != null ? this.getCubeContext().getRowDimension() : null;
            ConceptElement parentOfModel = this.getFieldKey().getConceptElement(this.getValueManager().getTaxonomyCache());
            // Stays -1 when there is no cube context, no row dimension or no parent cube, and also
            // when the row dimension is not in that cube's list; -1 switches off the drilldown
            // part of the test below.
            int indexRowDimension = -1;
            if (parentOfModel.getParentCube() != null && rowDimensionOfCurrentCube != null) {
                indexRowDimension = parentOfModel.getParentCube().getDimensionList().indexOf(rowDimensionOfCurrentCube);
            }
            if ((valueEntryElement.getFieldType().isCalculated() || valueEntryElement.getFieldType().isReference() || (indexRowDimension > -1 && valueEntryElement.isDrilldownActivated() && this.getFieldKey().getDimensionKey() != null && !this.getValueManager().getTaxonomyCache().getDimensionElementForUUID(this.getFieldKey().getDimensionKey().get(indexRowDimension)).isCalculated()))
                    && !changedData.equals(VALUE_CHANGED)) {
                this.firePropertyChange(VALUE_CHANGED);
            }
            super.valueChanged(changedData, valueEntryElementUUID);
        }

        @Override
        public void set(String propertyName, Object value) {
           this.getValueManager().fireValueEntryChanged(this.getFieldKey().getValueEntryElement(this.getValueManager().getTaxonomyCache()).getElementID(), this, VALUE_CHANGED);
        }

        @Override
        public Object get(String propertyName) {
            return this.keySupplier.get();
        }

        @Override
        public void kill() {
            super.kill();
            if (keySupplier instanceof AbstractDetailOutlineEditor.FieldKeySupplier) {
                ((AbstractDetailOutlineEditor.FieldKeySupplier) keySupplier).kill();
            }
        }
    }




    public static class DefaultDisplayValueModel<T, S, R> extends AbstractInstanceDocumentValueEditorModel<T, S, R> {

        protected DefaultDisplayValueModel(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
            super(valueManager, fieldKey, null);
        }

        @Override
        public void valueChanged(String changedData, UUID valueEntryElementUUID) {
            ConceptElement valueEntryElement = this.getConceptElement();
            if ((valueEntryElement.getFieldType().isCalculated() || valueEntryElement.getFieldType().isReference()) && !changedData.equals(VALUE_CHANGED)) {
                this.firePropertyChange(VALUE_CHANGED);
            }
            super.valueChanged(changedData, valueEntryElementUUID);
        }
        @Override
        public void set(String propertyName, Object value) {
            if (this.getValueManager().write().setDisplayValue(this.getFieldKey(), value)) {
                this.firePropertyChange(VALUE_CHANGED);
                this.getValueManager().fireValueEntryChanged(this.getConceptElement().getElementID(), this, MULTI_DIMENSION_CHANGED);
            }
        }

        @Override
        public Object get(String propertyName) {
            return this.getValueManager().read().getDisplayValue(this.getFieldKey());
        }
    }
}
