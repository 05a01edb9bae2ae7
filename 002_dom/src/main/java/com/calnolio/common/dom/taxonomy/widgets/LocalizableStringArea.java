/*
 * Shows one caption-and-text-area row per attribute key of a LocalizableFieldModel and writes
 * every text edit straight back to that model. The outer panel embeds an inner form panel that
 * holds the rows. Rows are built once, in the constructor, and each row's editability combines the
 * usable flag with the model's per-attribute editable flag as they stand at that moment.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.lisa.panelwidgets.LocalizableFieldModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.text.TextBlock;

public class LocalizableStringArea extends InnerFormPanel implements Usable {

	private static final long serialVersionUID = 1947415647313488059L;
	
	/**
	 * Read by refreshFromModel. Rows are built in the constructor before any setUsable call, so
	 * every text area is first set unusable.
	 */
	private boolean usable;

	private final LocalizableFieldModel<String> fieldModel;
	
	private final InnerFormPanel panel = new InnerFormPanel();
	private final FormLayout layout = FormLayout.createEmbeddedDefault(panel);

	public LocalizableStringArea(LocalizableFieldModel<String> fieldModel) {
		this.fieldModel = fieldModel;

		initLayout();
		buildRows();
	}

  /** Sets usability of this panel's input fields. */
  @Override
  public void setUsable(final boolean usable) {
        LNSwingUtilities.updateUsability(this, null, usable);
        this.usable = usable;
  }
  
  @Override
  public boolean isUsable() {
      return usable;
  }
  
	private void initLayout() {
		FormLayout outerLayout = FormLayout.createEmbeddedDefault(this);
		outerLayout.add(0, 0, panel, FormAlignment.BOTH_FILL);

		outerLayout.addColumnToFillIfSpaceAvailable(panel);
	}

	private void buildRows() {
		List<String> keys = fieldModel.getAttributeKeys();
		// Clears any earlier rows so that row indices start again at 0.
		panel.removeAll();
		
		for(int rowIndex = 0; rowIndex < keys.size(); ++rowIndex) {
			String key = keys.get(rowIndex);
			
			AttributeRow row = new AttributeRow(key);

			layout.add(0, rowIndex, row.captionLabel, FormAlignment.LABEL_WEST);
			layout.add(1, rowIndex, row.textArea, FormAlignment.BOTH_FILL);

			// Row i of the layout holds the i-th key, and each row may grow vertically; column 1,
			// the text areas, takes the spare width below.
			layout.addRowToFillIfSpaceAvailable(rowIndex);
		}
		
		layout.addColumnToFillIfSpaceAvailable(1);
	}

	private final class AttributeRow {

		private String attributeKey;
		
		private final LNLabel captionLabel = LNLabel.createCaption();			
		private final PanelStringArea textArea = new PanelStringArea();

		/**
		 * Every insert, removal or attribute change writes the whole current text back, not just
		 * the changed part.
		 */
		private DocumentListener listener = new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				fieldModel.setAttributeValue(attributeKey, textArea.getText());
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				fieldModel.setAttributeValue(attributeKey, textArea.getText());
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				fieldModel.setAttributeValue(attributeKey, textArea.getText());
			}
		};
		
		private AttributeRow(String attributeKey) {
			// The text is filled before the listener is attached, so the initial value is not
			// written back to the model. A later setAttributeKey call would fire the listener and
			// write the refreshed text.
			setAttributeKey(attributeKey);
			
			textArea.getDocument().addDocumentListener(listener);
		}
		
		public void setAttributeKey(String attributeKey) {
			this.attributeKey = attributeKey;
			
			refreshFromModel();
		}
		
		private void refreshFromModel() {
			Object caption = fieldModel.getAttribute(attributeKey);
			// A null caption gives an empty label. A SymbolOwner caption also gets the icon for
			// its symbol, and any other caption has its icon cleared.
			captionLabel.setText(TextBlock.valueOf(caption == null ? "" : caption.toString()));
			
			if(caption instanceof SymbolOwner) {
				captionLabel.setIcon(IconService.get().createIcon(((SymbolOwner) caption).getSymbol()));
			} else {
				captionLabel.setIcon(null);
			}
			
			Object value = fieldModel.getAttributeValue(attributeKey);
			textArea.setText(value != null ? value.toString() : "");
			
			textArea.setUsable(usable && fieldModel.isAttributeEditable(attributeKey));
		}
		
	}
}
