package ln.ui_visual.control;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.action.ActionContext;
import ln.ui_visual.action.ActionEventHandler;

/** Stands in for the framework type {@code ln.ui_visual.control.Hyperlink}: a hyperlink that runs its handler when clicked. */
public class Hyperlink extends Visual {
	private final Data text;
	private final ActionEventHandler handler;

	public Hyperlink(Identifier identifier, Data text, ActionEventHandler handler) {
		super(identifier);
		this.text = text;
		this.handler = handler;
	}

	@Override
	protected JComponent createComponent() {
		javax.swing.JButton button = new javax.swing.JButton(VisualUtil.text(text));
		button.setText("<html><u>" + VisualUtil.text(text).replace("&", "&amp;").replace("<", "&lt;") + "</u></html>");
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setForeground(java.awt.Color.BLUE);
		button.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		button.addActionListener(e -> {
			if (handler != null) {
				handler.execute(new ActionContext(this));
			}
		});
		return button;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_HYPERLINK;
	}
}
