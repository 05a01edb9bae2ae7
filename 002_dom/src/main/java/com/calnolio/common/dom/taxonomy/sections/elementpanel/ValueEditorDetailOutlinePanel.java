/*
 * Detail outline panel that owns at most one InstanceDocumentValueEditor and kills it whenever it
 * is replaced or cleared. For a MultiDimensionValueEditor it keeps the horizontal divider position
 * in view properties. loadViewProperties keeps a copy of the map, and switching editors writes the
 * old divider into that copy and reads it back for the new one. saveViewProperties writes the
 * current divider into the caller's map.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.MultiDimensionValueEditor;
import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.ui_x.XComponent;

public class ValueEditorDetailOutlinePanel extends DetailOutlinePanel {

	private static final long serialVersionUID = 1264117778952436927L;

	private InstanceDocumentValueEditor valueEditor;
	/**
	 * Stays null until loadViewProperties is called, and while it is null, switching editors
	 * neither saves nor restores divider positions.
	 */
	private Map<String, Object> viewProperties;
	private UUID viewUUID;


	public ValueEditorDetailOutlinePanel(boolean needsBorder) {
		super(needsBorder);
	}


	public void kill() {
		killEditor();
	}


	@Override
	public void setDetailPanelComponent(XComponent detailComponent, FormAlignment align, boolean usable) {
		super.setDetailPanelComponent(detailComponent, align, usable);
		// A plain component replaces the editor, so the editor is killed after the superclass has
		// cleared the panel.
		killEditor();
	}


	public void setDetailPanelValueEditor(InstanceDocumentValueEditor valueEditor, boolean usable) {
		// The outgoing editor's divider is read before it is killed, so the next multi-dimension
		// editor can take over the same position.
		if (viewProperties != null && this.valueEditor instanceof MultiDimensionValueEditor) {
			saveDividerLocation(viewUUID, (MultiDimensionValueEditor)this.valueEditor, viewProperties);
		}
		removeAll();
		killEditor();
		this.valueEditor = valueEditor;
		if (viewProperties != null && this.valueEditor instanceof MultiDimensionValueEditor) {
			// The stored divider is applied before the editor's component is added to the panel.
			restoreDividerLocation((MultiDimensionValueEditor)this.valueEditor, viewProperties);
		}
		// A null editor leaves the panel empty after the removeAll above.
		if (valueEditor != null) {
			doSetComponent(valueEditor.getComponent(), valueEditor.getPreferredFormAlignment(), usable);
		}
	}


	@Override
	protected void loadViewProperties(UUID viewUUID, Map<String, Object> viewProperties) {
		this.viewProperties = new HashMap<>(viewProperties);
		this.viewUUID = viewUUID;
	}


	@Override
	protected void saveViewProperties(UUID viewUUID, Map<String, Object> viewProperties) {
		// Unlike the save step in setDetailPanelValueEditor, this writes into the map the caller
		// passes in, not into the stored copy.
		if (valueEditor instanceof MultiDimensionValueEditor) {
			saveDividerLocation(viewUUID, (MultiDimensionValueEditor)valueEditor, viewProperties);
		}
	}


	private void killEditor() {
		if (valueEditor != null) {
			valueEditor.kill();
			valueEditor = null;
		}
	}


	private void restoreDividerLocation(MultiDimensionValueEditor editor, Map<String, Object> viewProperties) {
		Integer dividerLocation =
			(Integer)TaxonomyConfigurationViewConfig.loadProperty(viewProperties, viewUUID, dividerPropertyKey());
		if (dividerLocation != null) {
			editor.setHorizontalDividerLocation(dividerLocation);
		}
	}


	private void saveDividerLocation(UUID viewUUID, MultiDimensionValueEditor editor,
			Map<String, Object> viewProperties) {
		int dividerLocation = editor.getHorizontalDividerLocation();
		TaxonomyConfigurationViewConfig.saveProperty(viewProperties, viewUUID, dividerPropertyKey(), dividerLocation);
	}


	private String dividerPropertyKey() {
		// The key depends on the runtime class, so this class uses
		// ValueEditorDetailOutlinePanel_horizontalDividerPosition and each subclass gets a key of
		// its own.
		return getClass().getSimpleName() + "_horizontalDividerPosition";
	}
}
