/*
 * Holds a table's column metadata and its caption text configuration, and registers
 * edit-controller operations that reach the same column metadata under two property keys: one as a
 * list of column configurations, the other as the whole ColumnMetaData object. Each operation
 * fires a change event under the other key, so listeners on either key see the new columns. The
 * caption, text type and text reference methods delegate to the TextConfiguration and resolve
 * nodes through the context's node resolver. Column metadata is read from and written to the
 * property map under PROPERTY_COLUMN_META_DATA.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.IDETableSupplierNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.TableConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.data.TableValueSourceType;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTableNode extends AbstractIDENode
        implements LocalizableNameHolderIDENode, IDETableSupplierNode {
    /**
     * This key addresses the column metadata as a list. ColumnListOperation uses it, and
     * ColumnMetaDataOperation fires it.
     */
    public static final String PROPERTY_COLUMN_META_DATA_AS_LIST = "keyColumnMetaDataAsListForTable";
    /**
     * This key addresses the column metadata as a whole object, and it is also the key used for
     * persistence.
     */
    public static final String PROPERTY_COLUMN_META_DATA = "keyColumnMetaDataForTable";

    /**
     * This field is not final because doSetColumnMetaData replaces it. Subclasses call that
     * through setColumnMetaData.
     */
    private ColumnMetaData columnMetaData;

    private final TextConfiguration captionConfiguration;

    public AbstractTableNode(IDEContext context, NewNodeConfigurationContainer cfg) {
        super(context, cfg);
        // A new node starts with an empty ColumnMetaData.
        columnMetaData = new ColumnMetaData();
        // These three key names match the ones the import constructor passes, so a persisted
        // caption is read back under the same keys.
        captionConfiguration = new TextConfiguration(this, TranslationTextType.CAPTION, TextType.ELEMENT_NAME,
                "localizableNameKeyCaptionType", "localizableNameKeyIndividualCaption",
                "localizableNameKeyCaptionTextReference");
    }

    public AbstractTableNode(ImportHandler importer, Map<String, Data> propertyMap) {
        super(importer, propertyMap);
        // Reads the metadata stored under PROPERTY_COLUMN_META_DATA, the same key that
        // fillInAdditionalProperties writes.
        columnMetaData = new ColumnMetaData(importer, this, PROPERTY_COLUMN_META_DATA, propertyMap);
        captionConfiguration = new TextConfiguration(this, TranslationTextType.CAPTION, importer, propertyMap,
                "localizableNameKeyCaptionType",
                "localizableNameKeyIndividualCaption",
                "localizableNameKeyCaptionTextReference");
    }

    /**
     * Registers both column operations, then the shared localizable-name operations, with
     * IDENodeEditController.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.ensurePropertyChangeOperation(new ColumnListOperation(),
                new ColumnMetaDataOperation());
        LocalizableNameHolderIDENode.registerPropertyChangeOperations();
    }

    @Override
    public abstract TableValueSourceType getTableValueSourceType();

    public abstract List<TableConfiguration.TableLookAndFeelType> getAvailableLookAndFeelTypes();


    public ColumnMetaData getColumnMetaData() {
        return columnMetaData;
    }

    @Override
    public TextType getTextType() {
        return captionConfiguration.getSelectedTextType();
    }

    /**
     * @param textType the new TextType
     */
    @Override
    public void setTextType(IDEContext context, TextType textType) {
        captionConfiguration.setSelectedTextType(context, this, textType);
    }

    @Override
    public IDEFieldNode getTextReference(IDEContext context) {
        return captionConfiguration
                .getTextReference(context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public void setTextReference(IDEContext context, IDEFieldNode textReference) {
        captionConfiguration
                .setTextReference(textReference, context.getExternalAccessManager().getNodeResolver(), this);
    }

    @Override
    public UIText getIndividualText() {
        return captionConfiguration.getIndividualText();
    }

    @Override
    public void setIndividualText(UIText individualText) {
        captionConfiguration.setIndividualText(individualText);
    }

    @Override
    public TextConfiguration getCaptionText() {
        return captionConfiguration;
    }

    /**
     * Subclasses decide how a new value is stored, and doSetColumnMetaData provides the plain
     * assignment.
     */
    protected abstract void setColumnMetaData(IDEContext context, ColumnMetaData columnMetaData);

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        // Only the caption configuration is notified here. The column metadata is cleaned up
        // separately in doKill.
        captionConfiguration.nodeKilled(context, nodeKillContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        captionConfiguration.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return LocalizableNameHolderIDENode.getAdditionalSupportedNodeClasses();
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        columnMetaData.validate(result, externalAccessManager.getNodeResolver());
        // The selected text type's name is passed along with the result when the caption is
        // validated.
        captionConfiguration.validate(captionConfiguration.getSelectedTextType().getName(), result);
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> propertyMap) {
        columnMetaData.fillProperties(PROPERTY_COLUMN_META_DATA, propertyMap);
        captionConfiguration.fillPropertiesMap(propertyMap);
    }


    @Override
    protected void doKill(IDEContext context) {
        columnMetaData.kill(context);
    }

    /**
     * Swaps the reference without firing any event. Callers such as the two operations below fire
     * the events themselves.
     */
    protected void doSetColumnMetaData(ColumnMetaData columnMetaData) {
        this.columnMetaData = columnMetaData;
    }

    private static class ColumnListOperation extends AbstractListPropertyChangeOperation<AbstractTableNode, ColumnConfiguration> {

        @Override
        public String getPropertyName() {
            return PROPERTY_COLUMN_META_DATA_AS_LIST;
        }


        @Override
        protected List<ColumnConfiguration> getList(IDEContext context, AbstractTableNode node) {
            return node.getColumnMetaData().toColumnList();
        }


        @Override
        protected void setList(IDEContext context, AbstractTableNode node, List<ColumnConfiguration> list) {
            // Wraps the edited list in a new ColumnMetaData. The event that follows reports the
            // list read back from the stored metadata under the object key, with a null old value.
            node.setColumnMetaData(context, new ColumnMetaData(list));
            node.firePropertyChangeEvent(context, PROPERTY_COLUMN_META_DATA, null, node.getColumnMetaData().toColumnList());
        }
    }

    private static class ColumnMetaDataOperation extends AbstractPropertyChangeOperation<AbstractTableNode, ColumnMetaData> {

        @Override
        public String getPropertyName() {
            return PROPERTY_COLUMN_META_DATA;
        }

        @Override
        public ColumnMetaData getValue(IDEContext context, AbstractTableNode node) {
            return node.getColumnMetaData();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractTableNode node, ColumnMetaData currentColumnMetaData, ColumnMetaData newColumnMetaData) {
            // Stores the result of createDeepCopy for this node rather than the object that was
            // passed in, then fires the list key so list listeners also update.
            node.setColumnMetaData(context, newColumnMetaData.createDeepCopy(node, context.getExternalAccessManager().getNodeResolver()));
            node.firePropertyChangeEvent(context, PROPERTY_COLUMN_META_DATA_AS_LIST, null, node.getColumnMetaData().toColumnList());
            // Returns true without comparing the current and new metadata, so every set counts as
            // a change.
            return true;
        }
    }

}
