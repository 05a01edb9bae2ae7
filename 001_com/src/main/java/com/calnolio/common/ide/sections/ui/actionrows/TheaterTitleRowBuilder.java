/*
 * Builds a "Titel" row holding an IDEIndividualTextPanel for a text property together with its
 * options and label properties, inside a content panel that fills the row. With a binding key, the
 * text panel receives wrapSetter so each of its model-and-key assignments is deferred through
 * LateModelBinder, and the row uses ActivatableRowComponent, which activates the text panel only
 * once the late binding has run. Without one, the text panel binds immediately and
 * DefaultActivatableComponent is used. rowKey is read when the deferred setters and activate run,
 * so setRowKey has to be called before create.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.common.ide.widgets.IDEIndividualTextPanel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;

import ln.base_data.i18n.UIText;
import ln.ui_node.Activatable;

import calnolio.api.dashboard.configuration.TextType;

/**
 * RowBuilder that creates the UI for the definition of a theater title.
 */
public class TheaterTitleRowBuilder implements RowBuilder {
    private final String textOptionsKey;
    private final String textPropertyKey;
    private final String textLabelKey;
    private final TextType.TextTypeHandler textType;
    private final String bindingKey;
    private Object rowKey;

    /**
     * Creates a {@link TheaterTitleRowBuilder}.
     * @param bindingKey row pattern binding key
     * @param textPropertyKey the key of the text property
     * @param textOptionsKey the key of the text options property
     * @param textLabelKey the key of the text label property
     * @param textType the associated {@link TextType.TextTypeHandler}
     */
    public TheaterTitleRowBuilder(String bindingKey, String textPropertyKey, String textOptionsKey, String textLabelKey, TextType.TextTypeHandler textType) {
        this.textPropertyKey = textPropertyKey; 
        this.textOptionsKey = textOptionsKey;
        this.textLabelKey = textLabelKey;
        this.textType = textType;
        this.bindingKey = bindingKey;
    }
    
    /**
	 * Creates and adds the content to the given panel.
	 * @param rowPanel the row panel
	 * @param ideContext the ide context
	 * @param model the section model
	 */
	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel model) {
        IDEIndividualTextPanel textPanel;
        if (bindingKey != null) {
            // wrapSetter is passed so the panel routes every setter through the late binder
            // instead of binding now.
            textPanel = new IDEIndividualTextPanel(ideContext, model, textPropertyKey, textOptionsKey, textLabelKey, null, null, textType, this::wrapSetter);
        } else {
        	textPanel = new IDEIndividualTextPanel(ideContext, model, textPropertyKey, textOptionsKey, textLabelKey, textType);
        }
        LNLabel titleLabel = LNLabel.createCaption(UIText.DE("Titel:"));
        
        InnerFormPanel contentPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);
        // The text panel fills both directions, and column 0 and row 0 take all spare space.
        layout.add(0, 0, textPanel, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
        
        if (bindingKey != null) {
            // Wraps the content panel so that activating the row waits for the late binding.
            ActivatableRowComponent<?, ?> rowComponent = new ActivatableRowComponent<>(textPanel, contentPanel, model);
            rowPanel.addRow(rowKey, titleLabel, rowComponent, FormAlignment.WEST);
        } else {
            // This branch adds the row without a row key.
            rowPanel.addRow(titleLabel, new DefaultActivatableComponent(contentPanel, textPanel), FormAlignment.WEST);
        }
	}

    /**
     * Returns a setter that does not apply at once but hands target, model and key to
     * LateModelBinder, which later invokes the original setter; rowKey and bindingKey are read
     * when the returned setter runs.
     */
    private <T> LateModelBinder.ModelAndKeySetter<T, PanelModel> wrapSetter(LateModelBinder.ModelAndKeySetter<T, PanelModel> setter) {
    	return (T target, PanelModel model, String key) -> {
    		LateModelBinder.bind(rowKey, bindingKey, target, model, key, setter);
    	};
    }
    
    private class ActivatableRowComponent<T extends Activatable, C extends Component> implements RowMainComponent {
        private final T activatable;
        private final C component;
        private final IDEDPSectionModel model;
        /**
         * Set once the late binding callback has run, so deactivate leaves the text panel alone if
         * it was never activated.
         */
        private boolean activated = false;
        
        private ActivatableRowComponent(T activatable, C component, IDEDPSectionModel model) {
            this.activatable = activatable;
            this.component = component;
            this.model = model;
        }

        @Override
        public void activate() {
            // The binding on textPropertyKey serves only as a trigger: the callback ignores its
            // arguments, marks the component as activated and activates the text panel.
            LateModelBinder.bind(rowKey, bindingKey, component, model, textPropertyKey, (c2, m2, k2) -> {
                activated = true;
                activatable.activate();
            });
        }

        @Override
        public void deactivate() {
            if (activated) {
                activatable.deactivate();
            }
        }

        @Override
        public Component getComponent() {
            // The row shows the content panel, not the text panel itself.
            return component;
        }
        
    }

	@Override
	public void setRowKey(Object rowKey) {
		this.rowKey = rowKey;
	}
}
