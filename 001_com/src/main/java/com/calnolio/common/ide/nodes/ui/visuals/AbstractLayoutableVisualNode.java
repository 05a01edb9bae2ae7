package com.calnolio.common.ide.nodes.ui.visuals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;

import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * A class to implement all common functions of layoutable VisualIDENodes
 * <p>
 * A generic Type is needed for the layout configuration as it can differ for all layoutable visual node.
 */
public abstract class AbstractLayoutableVisualNode<L extends AbstractLayoutConfiguration, C extends CreationContext> extends AbstractVisualNode<L, C> implements RowBuilderConfigIDENode, TranslatableIDENode {
    private final L layoutConfiguration;

    /**
     * The layout configuration is created after the super constructor has run, so the creator
     * receives a node whose base state is already set up. Subclass fields are not yet initialized
     * when the creator runs.
     */
    public AbstractLayoutableVisualNode(IDEContext context, NewNodeConfigurationContainer configurationContainer, LayoutConfigurationCreator<L> layoutConfigurationCreator) {
        super(context, configurationContainer);
        layoutConfiguration = layoutConfigurationCreator.createLayoutConfiguration(this);
    }

    /**
     * Import counterpart of the creating constructor. The importer reads the layout configuration
     * from the same property map that the super constructor has already consumed.
     */
    public AbstractLayoutableVisualNode(ImportHandler importHandler, Map<String, Data> propertyMap, LayoutConfigurationImporter<L> layoutConfigurationImporter) {
        super(importHandler, propertyMap);
        layoutConfiguration = layoutConfigurationImporter.importLayoutConfiguration(this, importHandler, propertyMap);
    }

    /**
     * Returns the layout configuration node of this node
     *
     * @return The layout configuration
     */
    @Override
    @NotNull
    public L getLayoutConfiguration() {
        return layoutConfiguration;
    }

    /**
     * Appends the layout configuration's properties after the base properties. Keys written by the
     * layout configuration land in the same map and can overwrite base keys.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);
        layoutConfiguration.fillPropertyMap(propertyMap);
    }

    /**
     * Layoutable nodes contribute no translatable texts of their own.
     */
    @Override
    public void fillTranslationExportObject(NodeResolver resolver, IDETranslationExportObject exportObject) {
    }

    @Override
    public void updateTranslations(IDEContext context, IDETranslationImportObject importObject) {
    }

    /**
     * Callback interface for creating layout configurations
     */
    @FunctionalInterface
    protected interface LayoutConfigurationCreator<L extends AbstractLayoutConfiguration> {
        /**
         * Creates a new layout configuration node of this type for the given {@code node}
         *
         * @param node The node
         * @return The layout configuration
         */
        L createLayoutConfiguration(AbstractVisualNode<L, ?> node);
    }

    /**
     * Callback interface for importing layout configurations
     */
    @FunctionalInterface
    protected interface LayoutConfigurationImporter<L extends AbstractLayoutConfiguration> {
        /**
         * Imports the layout configuration node of this type for the given {@code node}
         *
         * @param node             The node
         * @param importHandler    The import handler
         * @param exportProperties The properties
         * @return The layout configuration
         */
        L importLayoutConfiguration(AbstractVisualNode<L, ?> node, ImportHandler importHandler, Map<String, Data> exportProperties);
    }
}
