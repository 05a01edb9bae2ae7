package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

/**
 * RowBuilder that creates the UI for the selection of the dialog theater.
 */
public class TheaterRowBuilder implements RowBuilder {	
	
	/**
	 * When null, the theater reference is bound directly to the model instead of through
	 * LateModelBinder.
	 */
	private final String bindingKey;
    private Object rowKey;
    
    /**
     * Creates a {@link TheaterRowBuilder}.
     * @param bindingKey the row pattern binding key, if used; if {@code null}, a standard setup is assumed
     */
    public TheaterRowBuilder(String bindingKey) {
		this.bindingKey = bindingKey;
	}
    
    /**
     * Creates the row in the provided section model.
     * @param panel the row panel
     * @param context the ide context
     * @param model the section model
     */
    @Override
	public void create(IDERowPanel panel, IDEContext context, final IDEDPSectionModel model) {
		LNLabel callTitleLabel = LNLabel.createCaption(UIText.DE("Theater:"));
        // Accepts both THEATER and THEATER_VISUAL nodes.
        NodeReferencePanel theaterRef = NodeReferencePanel.createPanel(context, model, null, Arrays.asList(
                NodeClassType.THEATER, NodeClassType.THEATER_VISUAL));
        if (bindingKey != null) {
        	LateModelBinder.bind(rowKey, bindingKey, theaterRef, model, "keyDialogTheaterReference", NodeReferencePanel::setModelAndKey);
        } else {
        	theaterRef.setModelAndKey(model, "keyDialogTheaterReference");
        }
        // rowKey must be set through setRowKey before create, otherwise the row is added under
        // null.
        panel.addRow(rowKey, callTitleLabel, new DefaultMainComponent(theaterRef), FormAlignment.WEST);
	}

	@Override
	public void setRowKey(Object rowKey) {
		this.rowKey = rowKey;
	}
}
