/*
 * Builds a "URL" row whose IDEURLPanel edits the model's keyTargetURL property. The panel is bound
 * later through LateModelBinder only when both a row key and a binding key are set; otherwise it
 * is attached to the model immediately.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.common.ide.widgets.IDEURLPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * RowBuilder that creates the UI for the configuration of targetURLs set in the
 * model.
 */
public class URLRowBuilder implements RowBuilder {
	private final String bindingKey;
	private Object rowKey;
	
	public URLRowBuilder(@Nullable String bindingKey) {
		this.bindingKey = bindingKey;
	}
	
	@Override
	public void setRowKey(Object rowKey) {
		this.rowKey = rowKey;
		
	}
	
	@Override
	public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
		LNLabel callTitleLabel = LNLabel.createCaption(UIText.DE("URL:"));
		IDEURLPanel urlPanel = new IDEURLPanel(context, null, null);
		// Both keys must be set, yet the late binding itself uses ActionRowKey.URL and
		// "keySelectedActionType" rather than the two fields.
		if (rowKey != null && bindingKey != null) {
			LateModelBinder.bind(ActionRowKey.URL, "keySelectedActionType", urlPanel, model,
					"keyTargetURL", IDEURLPanel::setModelAndKey);
		} else {
			urlPanel.setModelAndKey(model, "keyTargetURL");
		}
        // The row is added under rowKey, which is null if setRowKey was never called.
        rowPanel.addRow(rowKey, callTitleLabel, new DefaultMainComponent(urlPanel), FormAlignment.WEST);
	}
}
