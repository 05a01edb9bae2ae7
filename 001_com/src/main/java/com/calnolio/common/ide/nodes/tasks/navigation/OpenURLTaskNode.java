/*
 * Task node that opens a configured URL from the dashboard. The nested URLDataContainerDelegate
 * holds the URL text; it is shown through a single URL row builder, saved and loaded under one
 * property key, and checked during validation. createTask wraps the node in an OpenURLTask that
 * reads the URL when it runs. Call initEditControllerProperties before editing so that the tabs
 * and the URL property change operation are registered.
 */
package com.calnolio.common.ide.nodes.tasks.navigation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.URLDataContainer;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.ui.actionrows.URLRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class OpenURLTaskNode extends AbstractTaskNode
        implements NodeConfigurationHolder<OpenURLTaskNode.URLDataContainerDelegate>, RowBuilderConfigIDENode {
    /**
     * Created in each constructor: new nodes start with the delegate's default URL, while imported
     * nodes load the URL from the property map.
     */
    private final URLDataContainerDelegate urlDelegate;

    /**
     * One immutable list shared by every instance.
     */
    private static final List<RowBuilder> rowBuilders = Collections.singletonList(
            new URLRowBuilder(null)
    );

    public OpenURLTaskNode(IDEContext context, NewNodeConfigurationContainer newNodeConfiguration) {
        super(context, newNodeConfiguration);
        this.urlDelegate = new URLDataContainerDelegate();
    }

    public OpenURLTaskNode(ImportHandler importHandler, Map<String, Data> importProperties) {
        super(importHandler, importProperties);
        this.urlDelegate = new URLDataContainerDelegate(importHandler, importProperties);
    }

    public static void initEditControllerProperties() {
        // Base task registration runs first, then this node's three tabs, then the URL container's
        // property change operation.
        AbstractTaskNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_OPEN_URL_TASK_NODE,
                BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
                AdvancedTaskConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
        URLDataContainer.registerPropertyChangeOperation();
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_OPEN_URL_TASK_NODE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Returns only the placeholder-supporting classes, without merging in the base class's
        // set.
        return PlaceholderSupport.SUPPORTED_NODE_CLASSES;
    }

    @Override
    public @NotNull Task createTask(IDEExecutionContext ideExecutionContext, ProcessLogger processLogger, ClassLoader projectClassLoader) {
        return new OpenURLTask(processLogger, this);
    }

    @Override
    public URLDataContainerDelegate getNodeConfiguration() {
        return this.urlDelegate;
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> exportProperties) {
        super.fillInFurtherAdditionalProperties(exportProperties);
        // The URL is exported under the key keyTargetURL, after the base properties have been
        // written.
        this.urlDelegate.fillPropertyMap(exportProperties);
    }

    @Override
    protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        super.doFurtherValidation(result, externalAccessManager);
        // URL validation adds to the same result after the base checks have run.
        this.urlDelegate.validate(result, externalAccessManager.getNodeResolver());
    }

    /**
     * Plain mutable holder for the URL that serves both as the node configuration and as a
     * URLDataContainer.
     */
    public static class URLDataContainerDelegate implements NodeConfiguration, URLDataContainer {
        /**
         * Defaults to Text.NIL rather than null for newly created nodes.
         */
        private Text url = Text.NIL;

        public URLDataContainerDelegate() {
        }

        public URLDataContainerDelegate(ImportHandler importHandler, Map<String, Data> importData) {
            // Loaded from keyTargetURL, the same key that fillPropertyMap writes, so exporting and
            // then importing a node keeps its URL.
            this.url = AbstractIDENode.loadProperty(Text.TYPE, importData, "keyTargetURL");
        }

        @Override
        public Text getURL() {
            return this.url;
        }

        @Override
        public void setURL(Text url) {
            // Null is rejected only when Java assertions are enabled.
            assert url != null;
            this.url = url;
        }

        @Override
        public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
            propertyMap.put("keyTargetURL", this.url);
        }

        @Override
        public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
            // A URL whose string value is empty adds an error asking the user to choose a target.
            // Any non-empty text passes, whether or not it is a well-formed URL.
            if (this.url.stringValue().isEmpty()) {
                validationResult.error(UIText.DE("Bitte w\u00e4hlen Sie ein Ziel!"));
            }
        }
    }
}
