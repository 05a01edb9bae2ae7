/*
 * Builds a "Bühne" row for choosing a stage type and, when SPECIFIC is offered, a node reference
 * panel for picking a stage node that is visible only while the model's stage type is SPECIFIC.
 * With a binding key, the panel, the radio buttons and the visibility listener are attached later
 * through LateModelBinder under rowKey and bindingKey; without one they are bound to the model at
 * once. rowKey is read during create, so setRowKey has to be called first. If SPECIFIC is the only
 * type, the reference panel alone forms the row; otherwise one radio button per type is laid out,
 * with the reference panel beside the SPECIFIC button.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes.StageType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.FormLayout.HideMode;

import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * RowBuilder that creates the UI for the configuration of the stage.
 */
public class StageRowBuilder implements RowBuilder {
	
	/**
	 * The {@link StageType}s for which configurations are offered.
	 */
	private final List<SpecialActionTypes.StageType> stageTypes;
	/**
	 * Null means the components are bound to the model directly; non-null defers every binding
	 * through LateModelBinder under this key together with rowKey.
	 */
	private final String bindingKey;
	/**
	 * Used both as the key of the added row and for late binding, so it must be set via setRowKey
	 * before create runs.
	 */
	private Object rowKey;
	
	/**
	 * Creates a {@link StageRowBuilder}.
	 * @param stageTypes the {@link StageType}s for which configurations are offered
	 */
	public StageRowBuilder(List<SpecialActionTypes.StageType> stageTypes, @Nullable String bindingKey) {
		this.stageTypes = stageTypes;
		this.bindingKey = bindingKey;
	}
	
	public void create(IDERowPanel rowPanel, IDEContext context, final IDEDPSectionModel model) {
        LNLabel label = LNLabel.createCaption(UIText.DE("Bühne:"));
        
		// Stays null when SPECIFIC is not offered; addRadioButtons only places this panel next to
		// a SPECIFIC button, so the null is never added.
		NodeReferencePanel specificStagePanel = null;
        
        if (stageTypes.contains(StageType.SPECIFIC)) {
		    specificStagePanel = NodeReferencePanel.createPanel(context, null, null, NodeClassType.STAGE);
		    // specificStagePanel is reassigned after its declaration, so the lambda needs this
		    // effectively final copy to capture it.
		    final NodeReferencePanel refPanelToUse = specificStagePanel;
			// Shows the reference panel only while keyStageType holds SPECIFIC; for example,
			// switching to any other type hides it.
			PropertyChangeListener stageTypeListener = event -> {
				StageType newType = (StageType) event.getNewValue();
				refPanelToUse.setVisible(newType == StageType.SPECIFIC);
			};
			if (bindingKey != null) {
	        	// The model and key are set on the panel later by LateModelBinder, and the
	        	// visibility listener is likewise installed later on keyStageType.
	        	LateModelBinder.bind(rowKey, bindingKey, specificStagePanel, model, "keySpecificStage", NodeReferencePanel::setModelAndKey);
	        	LateModelBinder.installChangeListener(rowKey, bindingKey, model, "keyStageType", stageTypeListener);
	        } else {
				// Without a binding key, the panel is tied to keySpecificStage and the visibility
				// listener to keyStageType directly on the model.
				specificStagePanel.setModelAndKey(model, "keySpecificStage");
	        	model.registerAndExecutePropertyChangeListener("keyStageType", stageTypeListener);
	        }
        }
        
        final InnerFormPanel mainPanel;
        
        // only one type: no need to add radio buttons
        if (stageTypes.size() == 1 && stageTypes.contains(StageType.SPECIFIC)) {
        	// Here specificStagePanel is non-null because SPECIFIC is the single listed type, so
        	// no radio buttons are needed.
        	mainPanel = specificStagePanel;
        } else {
        	// Several types, or a single non-SPECIFIC type, get a container with one radio button
        	// per type.
        	mainPanel = new InnerFormPanel(); 
        	addRadioButtons(mainPanel, specificStagePanel, model);
        }
		
        // The row is registered under rowKey and fills horizontally so the reference panel can
        // widen.
        rowPanel.addRow(rowKey, label, new DefaultMainComponent(mainPanel), FormAlignment.HORIZONTAL_FILL);
	}
	
	/**
	 * Adds {@code LNRadioButton}s for each of the {@link StageType}s configured at construction.
	 * @param panel the panel to add the buttons to
	 * @param specificStagePanel the panel that allows the specification of a node of type {@link StageType#SPECIFIC}
	 * @param model the section model
	 */
	private void addRadioButtons(Container panel, NodeReferencePanel specificStagePanel, IDEDPSectionModel model) {
		// initialize radio buttons
		Map<StageType, LNRadioButton> radioButtons = new HashMap<>();
		// One button per type, captioned by the type's own caption; the map lets the second loop
		// and the late binder look buttons up by type.
		for (StageType type : stageTypes) {
			radioButtons.put(type, new LNRadioButton(type.getCaption()));
		}
        // Column 0 holds the buttons and column 1 the reference panel, one type per line.
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        int line = 0;
        ButtonGroup buttonGroup = new ButtonGroup();
        for (StageType type : stageTypes) {
        	// Anchored north-west so a button stays at the top of its line when the reference
        	// panel beside it is taller.
        	layout.add(0, line, radioButtons.get(type), FormAlignment.NORTHWEST);
        	if (type == StageType.SPECIFIC) {
        		layout.add(1, line, specificStagePanel);
        	}
        	// Without a binding key, each button gets a PanelRadioButtonModel tying it to
        	// keyStageType with its own type as value, and the ButtonGroup keeps only one
        	// selected.
        	if (bindingKey == null) {
        		PanelRadioButtonModel buttonModel = new PanelRadioButtonModel(model, "keyStageType", type);
        		radioButtons.get(type).setModel(buttonModel);
        		buttonGroup.add(radioButtons.get(type));
        	}
        	// Removing the gap before every line stacks the buttons tightly.
        	layout.setVerticalGapBefore(line, FormGap.NO_GAP);
        	line++;
        }
        if (bindingKey != null) {
        	// With a binding key the whole button map is handed over to be bound to keyStageType
        	// later; the buttons are then not put into buttonGroup here.
        	LateModelBinder.bind(rowKey, bindingKey, radioButtons, model, "keyStageType");
        }
        // Column 1, which holds the reference panel, takes up any spare width.
        layout.addColumnToFillIfSpaceAvailable(1);
        layout.setHideMode(HideMode.REMOVE_NOTHING);
	}

	@Override
	public void setRowKey(Object rowKey) {
		// Only stored; it takes effect in create and addRadioButtons.
		this.rowKey = rowKey;
		
	}
}
