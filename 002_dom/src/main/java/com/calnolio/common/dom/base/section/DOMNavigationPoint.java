/*
 * Describes a navigation target as a node's element ID plus selection hints: whether to select on
 * arrival, a row, and an optional row to select. The history key it is filed under comes from the
 * current section's navigation controller when the point is built. The navigation itself is later
 * handed to the controller found from the UI context passed to navigate. Two points are equal
 * exactly when their element IDs are equal, whatever their other fields.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class DOMNavigationPoint extends InternalNavigationPoint {
    private final UUID elementId;
    private final boolean selectOnNavigate;
    private final int row;
    private final Integer rowToSelect;

    private static DOMNavigationController getNavigationController(UIContext uiContext) {
        try {
            // A DOMUIContext supplies its current DOM section's controller directly. Any other
            // context takes the current section from the section manager, and that section's
            // controller must be a DOMNavigationController or the cast fails.
            return uiContext instanceof DOMUIContext ? ((DOMUIContext)uiContext).getCurrentDOMSection().getNavigationController() : (DOMNavigationController)uiContext.getUiContainer().getSectionManager().getCurrentSection().getNavigationController();
        } catch (UnsupportedOperationException e) {
            // Rethrows the same exception, since unwrap returns its argument as is.
            throw unwrap(e);
        }
    }

    public DOMNavigationPoint(UUID elementId, UIContext uiContext) {
        // The shorter constructors default selectOnNavigate to true, the row to 0 and rowToSelect
        // to 0, never null.
        this(elementId, uiContext, true);
    }

    public DOMNavigationPoint(UUID elementId, UIContext uiContext, boolean selectOnNavigate) {
        this(elementId, uiContext, selectOnNavigate, 0);
    }

    public DOMNavigationPoint(UUID elementId, UIContext uiContext, boolean selectOnNavigate, int selectRow) {
        this(elementId, uiContext, selectOnNavigate, selectRow, 0);
    }

    public DOMNavigationPoint(UUID elementId, UIContext uiContext, boolean selectOnNavigate, int selectRow, @Nullable Integer rowToSelect) {
        // A current section with a navigation controller must exist at construction; the element
        // ID, converted to a name, becomes the point's name.
        super(getNavigationController(uiContext).getHistoryKey(), (NameData)Name.TYPE.convert((Data)elementId));
        this.elementId = elementId;
        this.selectOnNavigate = selectOnNavigate;
        this.row = selectRow;
        this.rowToSelect = rowToSelect;
    }

    public InternalURL getInternalURL() {
        throw new UnsupportedOperationException("snh - not implemented yet: getInternalURL");
    }

    @Override
    public int hashCode() {
        // This matches equals, which compares only elementId; hashCode needs a non-null elementId.
        return this.elementId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (!(obj instanceof DOMNavigationPoint)) {
                return false;
            } else {
                return !Util.equals(this.elementId, ((DOMNavigationPoint)obj).elementId) ? false : true;
            }
        } catch (UnsupportedOperationException e) {
            throw unwrap(e);
        }
    }

    public UUID getElementID() {
        return this.elementId;
    }

    boolean isSelectOnNavigate() {
        return this.selectOnNavigate;
    }

    int getRow() {
        return this.row;
    }

    @Nullable
    public Integer getRowToSelect() {
        return this.rowToSelect;
    }

    protected void navigate(UIContext uiContext, NavigationObserver observer) {
        // The controller is looked up again here, so it belongs to the section current at
        // navigation time, not at construction.
        getNavigationController(uiContext).navigateTo(this, observer);
    }

    private static UnsupportedOperationException unwrap(UnsupportedOperationException e) {
        return e;
    }
}
