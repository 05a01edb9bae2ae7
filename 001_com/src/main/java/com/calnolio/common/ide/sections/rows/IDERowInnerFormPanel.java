/*
 * Builds the same two-column row scheme on an InnerFormPanel, but every placement goes through an
 * embedded FormLayout created in the constructor and returned by getFormLayout. Construction
 * reserves row 0 for two hidden caption labels, so the first real row lands at index 1. The panel
 * also serves as a Usable.Callback: shouldSetUsable asks its own callback collection, which
 * callers fill through registerUsabilityCallback. Activation goes through the
 * RowComponentContainer, and an extra addRow builds its caption from a Data tag.
 */
package com.calnolio.common.ide.sections.rows;

import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.awt.Component;

import ln.base_data.Data;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is an extension of {@link InnerFormPanel} for IDE purposes. Rows are
 * registered in a {@link RowComponentContainer}, so that all their components
 * can be activated and deactivated together.
 *
 * <p>
 * On construction, a first row with two invisible caption labels is added.
 */
@SuppressWarnings("WeakerAccess")
public class IDERowInnerFormPanel extends InnerFormPanel implements IDERowPanel, Usable.Callback, Activatable {

    /**
     * Created once from this panel. Every row is placed through getFormLayout, which returns this
     * field, so overriding that method changes where all rows go.
     */
    private final FormLayout embeddedLayout;
    protected final RowComponentContainer componentContainer = new RowComponentContainer();
    /**
     * Owned by this panel alone rather than passed to a superclass; it is consulted only by
     * shouldSetUsable.
     */
    private final UsableCallbackCollection usabilityCallbacks = new UsableCallbackCollection();
    /**
     * Becomes 1 once the constructor has added the hidden caption row.
     */
    private int nextRow;

    public IDERowInnerFormPanel() {
        // This must come first, because the following getFormLayout calls return this field and
        // would see null before it is assigned.
        embeddedLayout = FormLayout.createEmbeddedDefault(this);
        // Column 1 takes spare width and may shrink with factor 50, while caption column 0 gets
        // its own width controller.
        getFormLayout().addColumnToFillIfSpaceAvailable(1);
        getFormLayout().setColumnToCrunchIfNecessary(1, 50);
        getFormLayout().setColumnWidthController(0, new FormLayout.ColumnWidthController(FormLayout.HideMode.REMOVE_NOTHING));
        // Runs after the column setup, so the hidden labels occupy row 0.
        addHiddenCaptionRows();
    }

    //------------------
    //  IDERowPanel
    //------------------

    @Override
    public void addFillableRow(LNLabel label, RowMainComponent rowMainComponent, FormAlignment rowAlignment) {
        // Always throws; fillable rows are not offered this way on this panel either.
        throw new UnsupportedOperationException("addFillableRow is not supported. "
                + "Call makeNextRowFillable and use the suitable addRow method.");
    }

    @Override
    public void addRow(LNLabel label, RowMainComponent rowMainComponent, FormAlignment rowAlignment) {
        addRow(null, label, rowMainComponent, rowAlignment);
    }

    @Override
    public void addRow(@Nullable Object nodeId, LNLabel label, RowMainComponent rowMainComponent,
            FormAlignment rowAlignment) {
        addRow(nodeId, null, label, rowMainComponent, rowAlignment);
    }

    @Override
    public void addRow(@Nullable Object nodeId, @Nullable RowVisibilityCallback visibilityCallback, LNLabel label,
            RowMainComponent rowMainComponent, FormAlignment rowAlignment) {
        // Registration before placement makes this row's components part of activate and
        // deactivate.
        componentContainer.addRow(nodeId, visibilityCallback, label, rowMainComponent);
        // A null label makes add span the main component across both columns.
        add(label, rowMainComponent.getComponent(), rowAlignment);
    }

    @Override
    public void addRow(@Nullable Object nodeId, @Nullable RowVisibilityCallback visibilityCallback,
            RowMainComponent preLabelComponent, RowMainComponent postLabelComponent, FormAlignment rowAlignment) {
        // Both components are registered for activation and placed as caption and main column
        // respectively.
        componentContainer.addRow(nodeId, visibilityCallback, preLabelComponent, postLabelComponent);
        add(preLabelComponent.getComponent(), postLabelComponent.getComponent(), rowAlignment);
    }

    public final void addRow(@NotNull Data tag, Component component, FormAlignment rowAlignment) {
        try {
            // A NIL tag adds no caption, but the component still goes to column 1 rather than
            // spanning both columns, unlike add with a null caption.
            if (!tag.isNIL()) {
                getFormLayout().add(0, nextRow, LNLabel.createCaption(tag), FormAlignment.LABEL_WEST);
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
        // The component is placed and the counter advanced even when no caption was added.
        getFormLayout().add(1, nextRow++, component, rowAlignment);
    }

    @Override
    public void registerUsabilityCallback(Usable.Callback callback) {
        // Callbacks collected here decide the answer that shouldSetUsable returns.
        usabilityCallbacks.addCallback(callback);
    }

    //--------------
    // Activatable
    //--------------

    @Override
    public void activate() {
        componentContainer.activate();
    }

    @Override
    public void deactivate() {
        componentContainer.deactivate();
    }

    //----------------------------
    // Usable Callback
    //----------------------------

    @Override
    public boolean shouldSetUsable(Usable source, boolean newUsable) {
        // The decision is delegated to the callbacks registered on this panel.
        return usabilityCallbacks.shouldSetUsable(source, newUsable);
    }

    //-----------------
    // Service methods
    //-----------------

    public final void addRowWithCaption(Component caption, Component component, FormAlignment alignment) {
        getFormLayout().add(0, nextRow, caption, FormAlignment.LABEL_WEST);
        // The post-increment puts caption and component in the same row before moving on.
        getFormLayout().add(1, nextRow++, component, alignment);
    }

    protected final void setRowToCrunchIfNecessary(Component component, int crunchFactor) {
        // Passes the component and crunch factor straight to the embedded layout.
        getFormLayout().setRowToCrunchIfNecessary(component, crunchFactor);
    }

    /** Return the panel's form layout.
     * <p>
     *  <b>internal</b>
     * @return The panel's form layout.
     */
    protected FormLayout getFormLayout() {
        return embeddedLayout;
    }

    protected final void add(Component caption, Component component, FormAlignment rowAlignment) {
        // The try covers only the captioned path; the exception is rethrown as the same instance.
        try {
            if (caption != null) {
                addRowWithCaption(caption, component, rowAlignment);
                return;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
        addSpannedRow(component, rowAlignment);
    }

    protected final void addSpannedRow(Component component, FormAlignment alignment) {
        // Spans 2 columns and 1 row from column 0.
        getFormLayout().add(0, nextRow++, 2, 1, component, alignment);
    }

    private static UnsupportedOperationException unwrapException(UnsupportedOperationException e) {
        return e;
    }

    /**
     * Adds a row with a caption label in each of the two columns and sets both
     * labels invisible.
     */
    private void addHiddenCaptionRows() {
        LNLabel capTopLeft = LNLabel.createCaption();
        LNLabel capTopRight = LNLabel.createCaption();
        // Both labels use the same row index, which advances once; they are hidden only after
        // being placed.
        getFormLayout().add(0, nextRow, capTopLeft);
        getFormLayout().add(1, nextRow++, capTopRight);
        capTopLeft.setVisible(false);
        capTopRight.setVisible(false);
    }

}
