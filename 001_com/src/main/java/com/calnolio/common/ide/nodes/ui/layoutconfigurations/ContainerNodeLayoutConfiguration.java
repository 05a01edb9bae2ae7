/*
 * Holds the container-specific layout settings of a layoutable IDE node on top of the default
 * layout configuration: a container layout type and five Bool flags. The import constructor reads
 * these settings from a property map, and fillPropertyMap writes them back under the same string
 * keys. Editing goes through six property-change operations, which the static block registers with
 * IDENodeEditController. Each operation is keyed by one of those constants, reads through a public
 * getter, writes through a private setter and reports whether the value changed. Enabling
 * column-width editing also switches both scrollbar flags off.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.DashboardChildComplexProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

/**
 * Layout configuration for container nodes.
 */
public class ContainerNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<SwingContainerConfiguration.ContainerLookAndFeelType, AbstractLayoutableIDENode> implements SwingContainerConfiguration {
    /**
     * New nodes start with a vertical layout and every flag FALSE. The import constructor
     * overwrites all six fields.
     */
    private SwingContainerConfiguration.ContainerLayoutType layoutType = SwingContainerConfiguration.ContainerLayoutType.VERTICAL;
    private Bool togglable = Bool.FALSE;
    private Bool columnWidthEditable = Bool.FALSE;
    private Bool dividerLocationSavable = Bool.FALSE;
    private Bool useHorizontalScrollbar = Bool.FALSE;
    private Bool useVerticalScrollbar = Bool.FALSE;

    static {
        // The registration runs once, when the class is initialized. The registered instances are
        // the only callers of the private setters below.
        IDENodeEditController.registerPropertyChangeOperation(
            new PanelLayoutTypeOperation(),
            new HorizontalScrollbarOperation(),
            new VerticalScrollbarOperation(),
            new ColumnWidthEditableOperation(),
            new DividerLocationSavableOperation(),
            new TogglableOperation()
        );
    }

    public ContainerNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner) {
        // Delegates with the EMPTY look and feel, so a container created this way has no
        // look-and-feel styling chosen.
        this(owner, ContainerLookAndFeelType.EMPTY);
    }

    public ContainerNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner, ContainerLookAndFeelType lookAndFeelType) {
        // The text type is fixed to NO_TEXT and both alignments to FILL, whatever look and feel is
        // given.
        super(owner, lookAndFeelType, TextType.NO_TEXT, VerticalAlignment.FILL, HorizontalAlignment.FILL);
    }

    public ContainerNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner, @NotNull TextType textType, ContainerLookAndFeelType lookAndFeelType) {
        // The caller's text type goes ahead of the look-and-feel type. NO_TEXT and the FILL
        // alignments are still passed, as in the other constructor.
        super(owner, textType, lookAndFeelType, TextType.NO_TEXT, VerticalAlignment.FILL, HorizontalAlignment.FILL);
    }

    public ContainerNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner, ImportHandler importHandler, Map<String, Data> properties) {
        super(owner, importHandler, properties, ContainerLookAndFeelType.class);

        // The casts assume the map holds Text and Bool values under these keys. For a key absent
        // from the map, Map.get gives null, so that Bool field ends up null rather than FALSE.
        this.layoutType = SwingContainerConfiguration.ContainerLayoutType.readValue((Text) properties.get(CONTAINER_LAYOUT_TYPE));
        this.togglable = (Bool) properties.get(TOGGLABLE);
        this.columnWidthEditable = (Bool) properties.get(IS_COLUMN_WIDTH_EDITABLE);
        this.dividerLocationSavable = (Bool) properties.get(IS_DIVIDER_LOCATION_SAVABLE);
        this.useHorizontalScrollbar = (Bool) properties.get(USE_HORIZONTAL_SCROLLBAR);
        this.useVerticalScrollbar = (Bool) properties.get(USE_VERTICAL_SCROLLBAR);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        super.fillPropertyMap(propertyMap);
        // The layout type is stored as its enum name, which readValue in the import constructor
        // turns back into the type. The raw scrollbar fields are written, not the getters'
        // results, so a stored TRUE survives a switch to a layout without scroll bars.
        propertyMap.put(CONTAINER_LAYOUT_TYPE, Text.valueOf(layoutType.name()));
        propertyMap.put(USE_HORIZONTAL_SCROLLBAR, useHorizontalScrollbar);
        propertyMap.put(USE_VERTICAL_SCROLLBAR, useVerticalScrollbar);
        propertyMap.put(IS_COLUMN_WIDTH_EDITABLE, columnWidthEditable);
        propertyMap.put(IS_DIVIDER_LOCATION_SAVABLE, dividerLocationSavable);
        propertyMap.put(TOGGLABLE, togglable);
    }

    /**
     * Collects the positions of the owner's dashboard children that report themselves fillable, in
     * child order. For example, three children of which the first and third are fillable give [0,
     * 2]. A node with no children gives an empty list.
     */
    public List<Int32> getFillableNodes() {
        List<Int32> fillableNodes = new ArrayList<>();

        List<DashboardChildComplexProperty> children = getOwner().getDashboardChildrenProperties();
        for (int i=0; i<children.size(); ++i) {
            if (children.get(i).isFillable()) {
                fillableNodes.add(Int32.valueOf(i));
            }
        }

        return fillableNodes;
    }

    @NotNull
    public ContainerLayoutType getSelectedContainerLayoutType() {
        return layoutType;
    }

    public Bool isUseHorizontalScrollbar() {
        // Reports FALSE whenever the current layout type does not support scroll bars, even if the
        // stored flag is TRUE. The stored value shows again once a supporting layout is selected.
        return layoutType.supportsScrollBars() ? useHorizontalScrollbar : Bool.FALSE;
    }

    public Bool isUseVerticalScrollbar() {
        // Same rule as the horizontal getter: the stored flag only counts under a layout type that
        // supports scroll bars.
        return layoutType.supportsScrollBars() ? useVerticalScrollbar : Bool.FALSE;
    }

    public Bool isColumnWidthEditable() {
        return columnWidthEditable;
    }

    public Bool isDividerLocationSavable() {
        return dividerLocationSavable;
    }

    public Bool isToggable() {
        return togglable;
    }

    /**
     * The setters are private, so changes from outside this class go through the registered
     * operations.
     */
    private void setSelectedContainerLayoutType(ContainerLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    private void setUseHorizontalScrollbar(Bool useHorizontalScrollbar) {
        this.useHorizontalScrollbar = useHorizontalScrollbar;
    }

    private void setUseVerticalScrollbar(Bool useVerticalScrollbar) {
        this.useVerticalScrollbar = useVerticalScrollbar;
    }

    private void setColumnWidthEditable(Bool columnWidthEditable) {
        this.columnWidthEditable = columnWidthEditable;
    }

    private void setDividerLocationSavable(Bool dividerLocationSavable) {
        this.dividerLocationSavable = dividerLocationSavable;
    }

    private void setTogglable(Bool togglable) {
        this.togglable = togglable;
    }

    /**
     * These keys serve as both the property-map keys and the operation property names, so renaming
     * one changes both the stored format and the edit lookup.
     */
    public static final String CONTAINER_LAYOUT_TYPE = "keyPanelLayoutType";
    public static final String USE_HORIZONTAL_SCROLLBAR = "keyHorizontalScrollbar";
    public static final String USE_VERTICAL_SCROLLBAR = "keyVerticalScrollbar";
    public static final String IS_COLUMN_WIDTH_EDITABLE = "keyColumnWidthEditable";
    public static final String IS_DIVIDER_LOCATION_SAVABLE = "keyDividerLocationSavable";
    public static final String TOGGLABLE = "keyTogglable";


    /**
     * Unlike the Bool operations, this one is typed to nodes that carry this configuration, so it
     * needs no cast.
     */
    private static class PanelLayoutTypeOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<ContainerNodeLayoutConfiguration, ContainerLookAndFeelType, AbstractLayoutableIDENode>, ContainerLayoutType> {
        @Override
        public String getPropertyName() {
            return CONTAINER_LAYOUT_TYPE;
        }

        @Override
        public ContainerLayoutType getValue(IDEContext ideContext, AbstractLayoutableIDENode<ContainerNodeLayoutConfiguration, ContainerLookAndFeelType, AbstractLayoutableIDENode> fallbackNode) {
            // Returns the stored layout type of the given node.
            return fallbackNode.getLayoutConfiguration().getSelectedContainerLayoutType();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, AbstractLayoutableIDENode<ContainerNodeLayoutConfiguration, ContainerLookAndFeelType, AbstractLayoutableIDENode> owner, ContainerLayoutType oldValue, ContainerLayoutType newValue) {
            owner.getLayoutConfiguration().setSelectedContainerLayoutType(newValue);
            // The setter runs whether or not the value differs. The result is true only for a real
            // change, and oldValue must not be null or equals throws.
            return !oldValue.equals(newValue);
        }
    }

    /**
     * Each Bool operation casts the node's layout configuration to this class. A node carrying
     * another configuration type would throw ClassCastException here.
     */
    private static class HorizontalScrollbarOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode, Bool> {
        @Override
        public String getPropertyName() {
            return USE_HORIZONTAL_SCROLLBAR;
        }

        @Override
        public Bool getValue(IDEContext ideContext, AbstractLayoutableIDENode fallbackNode) {
            // Goes through the getter, so the reported value is FALSE under a layout without
            // scroll bars, even when TRUE is stored.
            return ((ContainerNodeLayoutConfiguration) fallbackNode.getLayoutConfiguration()).isUseHorizontalScrollbar();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, AbstractLayoutableIDENode owner, Bool oldValue, Bool newValue) {
            ((ContainerNodeLayoutConfiguration) owner.getLayoutConfiguration()).setUseHorizontalScrollbar(newValue);
            // Returns true only when the new flag differs from the old one. For example, FALSE
            // replaced by FALSE gives false.
            return !oldValue.equals(newValue);
        }
    }

    private static class VerticalScrollbarOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode, Bool> {
        @Override
        public String getPropertyName() {
            return USE_VERTICAL_SCROLLBAR;
        }

        @Override
        public Bool getValue(IDEContext ideContext, AbstractLayoutableIDENode fallbackNode) {
            // Like the horizontal case, this reports the effective value, not necessarily the
            // stored one.
            return ((ContainerNodeLayoutConfiguration) fallbackNode.getLayoutConfiguration()).isUseVerticalScrollbar();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, AbstractLayoutableIDENode owner, Bool oldValue, Bool newValue) {
            ((ContainerNodeLayoutConfiguration) owner.getLayoutConfiguration()).setUseVerticalScrollbar(newValue);
            return !oldValue.equals(newValue);
        }
    }

    private static class ColumnWidthEditableOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode, Bool> {
        @Override
        public String getPropertyName() {
            return IS_COLUMN_WIDTH_EDITABLE;
        }

        @Override
        public Bool getValue(IDEContext ideContext, AbstractLayoutableIDENode fallbackNode) {
            return ((ContainerNodeLayoutConfiguration) fallbackNode.getLayoutConfiguration()).isColumnWidthEditable();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, AbstractLayoutableIDENode owner, Bool oldValue, Bool newValue) {
            ((ContainerNodeLayoutConfiguration) owner.getLayoutConfiguration()).setColumnWidthEditable(newValue);
            // Only turning the flag on forces both scrollbar flags to FALSE through further
            // property changes on the same node. Turning it off leaves the scrollbar flags as they
            // are.
            if (newValue.isTrue()) {
                PropertyChangeAction.executeWithCurrentAction(ideContext, owner, USE_HORIZONTAL_SCROLLBAR, Bool.FALSE);
                PropertyChangeAction.executeWithCurrentAction(ideContext, owner, USE_VERTICAL_SCROLLBAR, Bool.FALSE);
            }
            // The result reflects only this flag, not whether the scrollbar changes altered
            // anything.
            return !oldValue.equals(newValue);
        }
    }

    private static class DividerLocationSavableOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode, Bool> {
        @Override
        public String getPropertyName() {
            return IS_DIVIDER_LOCATION_SAVABLE;
        }

        @Override
        public Bool getValue(IDEContext ideContext, AbstractLayoutableIDENode fallbackNode) {
            // Plain read of the stored flag, with no dependence on the layout type.
            return ((ContainerNodeLayoutConfiguration) fallbackNode.getLayoutConfiguration()).isDividerLocationSavable();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, AbstractLayoutableIDENode owner, Bool oldValue, Bool newValue) {
            ((ContainerNodeLayoutConfiguration) owner.getLayoutConfiguration()).setDividerLocationSavable(newValue);
            // Stores the flag without side effects on the other settings.
            return !oldValue.equals(newValue);
        }
    }

    private static class TogglableOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode, Bool> {
        @Override
        public String getPropertyName() {
            return TOGGLABLE;
        }

        @Override
        public Bool getValue(IDEContext ideContext, AbstractLayoutableIDENode fallbackNode) {
            // The getter is named isToggable, while the field, key and setter use togglable.
            return ((ContainerNodeLayoutConfiguration) fallbackNode.getLayoutConfiguration()).isToggable();
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, AbstractLayoutableIDENode owner, Bool oldValue, Bool newValue) {
            ((ContainerNodeLayoutConfiguration) owner.getLayoutConfiguration()).setTogglable(newValue);
            // Returns true only when the togglable flag actually changed.
            return !oldValue.equals(newValue);
        }
    }
}
