/*
 * Lays out IDE rows in a two-column form: column 0 holds captions and column 1 holds main
 * components, while a row without a caption spans both columns. Every label-based addRow overload
 * ends in the five-argument one, which registers the row's components with the shared
 * RowComponentContainer and then places them through add. That method picks either the captioned
 * or the spanned layout. The nextRow counter is the only row cursor, so makeNextRowFillable has to
 * be called before the addRow it should affect. Activation is delegated to the container, and
 * usability changes go both to the superclass and to the callback collection handed to it at
 * construction.
 */
package com.calnolio.common.ide.sections.rows;

import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is an extension of {@link FormPanel} for IDE purposes. Rows are
 * registered in a {@link RowComponentContainer}, so that all their components
 * can be activated and deactivated together.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class IDERowFormPanel extends FormPanel implements IDERowPanel, Activatable, Usable {

    // Holds the components of every added row together with their node id and visibility callback,
    // so that activate and deactivate reach all rows at once.
    protected final RowComponentContainer componentContainer = new RowComponentContainer();
    // The same instance that was passed to the superclass constructor, so callbacks registered
    // later land in the collection the superclass was given.
    private final UsableCallbackCollection usabilityCallbacks;
    // Index of the row the next add fills. It starts at 0 and grows by exactly one per added row,
    // in addRowWithCaption or addSpannedRow.
    private int nextRow;

    /**
     * Constructs a new {@link IDERowFormPanel} instance with no callbacks.
     */
    @SuppressWarnings("WeakerAccess")
    public IDERowFormPanel(@NotNull UIText text, boolean doubleBuffered) {
        // A fresh, empty collection is created here so that the private constructor can both hand
        // it up and keep a reference to it.
        this(text, doubleBuffered, new UsableCallbackCollection());
    }

    /**
     * Passes the given callback collection to the super class and keeps it to
     * register further usability callbacks.
     */
    private IDERowFormPanel(@NotNull UIText text, boolean doubleBuffered, UsableCallbackCollection usabilityCallbacks) {
        super((Data) text, doubleBuffered, usabilityCallbacks);
        this.usabilityCallbacks = usabilityCallbacks;
        // The main-component column takes any spare width and may shrink with crunch factor 50
        // when space is short; the caption column gets neither setting.
        addColToFillIfSpaceAvailable(1);
        setColToCrunchIfNecessary(1, 50);
        getFormLayout().setColumnWidthController(0, new FormLayout.ColumnWidthController(FormLayout.HideMode.REMOVE_NOTHING));
    }

    //------------------
    //   IDERowPanel
    //------------------

    @Override
    public void addFillableRow(LNLabel label, RowMainComponent rowMainComponent, FormAlignment rowAlignment) {
        // Always throws rather than falling back to the interface default, because fillable rows
        // are made in two steps here.
        throw new UnsupportedOperationException("snh: addFillableRow is not supported. "
                + "Call makeNextRowFillable and use the suitable addRow method.");
    }

    @SuppressWarnings("WeakerAccess")
    public void makeNextRowFillable() {
        // Marks the index the next addRow will use. For example, after two rows nextRow is 2, so
        // the third row becomes fillable; calling this twice before adding a row marks the same
        // index.
        getFormLayout().addRowToFillIfSpaceAvailable(nextRow);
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
        // Registration happens before placement, so this row's label and main component take part
        // in later activate and deactivate calls.
        componentContainer.addRow(nodeId, visibilityCallback, label, rowMainComponent);
        // A null label sends the main component to addSpannedRow, where it covers both columns.
        add(label, rowMainComponent.getComponent(), rowAlignment);
    }

    @Override
    public void addRow(@Nullable Object nodeId, @Nullable RowVisibilityCallback visibilityCallback,
            RowMainComponent preLabelComponent, RowMainComponent postLabelComponent, FormAlignment rowAlignment) {
        // Both components are registered, so each is activated; the pre-label component takes the
        // caption column and the post-label component the main column.
        componentContainer.addRow(nodeId, visibilityCallback, preLabelComponent, postLabelComponent);
        add(preLabelComponent.getComponent(), postLabelComponent.getComponent(), rowAlignment);
    }

    @Override
    public void registerUsabilityCallback(Callback callback) {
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

    //----------
    // Usable
    //----------

    @Override
    public void setUsable(boolean b) {
        // The superclass is updated first, then the callback collection learns the new state.
        super.setUsable(b);
        usabilityCallbacks.setUsable(b);
    }

    //-----------------
    // Service methods
    //-----------------

    protected final void add(Component caption, Component component, FormAlignment rowAlignment) {
        // Only the captioned path sits inside the try. An UnsupportedOperationException from it is
        // rethrown as the same instance, since unwrapException returns its argument.
        try {
            if (caption != null) {
                addRowWithCaption(caption, component, rowAlignment);
                return;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
        // Reached only for a null caption.
        addSpannedRow(component, rowAlignment);
    }

    private static UnsupportedOperationException unwrapException(UnsupportedOperationException e) {
        return e;
    }

    protected final void addRowWithCaption(Component caption, Component component, FormAlignment alignment) {
        // Caption and component use the same nextRow value because the increment comes only on the
        // second add. For example, with nextRow 3 both go to row 3 and the counter becomes 4.
        add(0, nextRow, caption, FormAlignment.LABEL_WEST);
        add(1, nextRow++, component, alignment);
    }

    protected final void addSpannedRow(Component component, FormAlignment alignment) {
        // The component starts at column 0 and spans 2 columns by 1 row.
        add(0, nextRow++, 2, 1, component, alignment);
    }

}
