package ln.ui_visual;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;

/** Stands in for the framework type {@code ln.ui_visual.WebView}: shows the web page at its address (Swing renders simple HTML). */
public class WebView extends Visual {
	private final SyncProperty<Object> address = new SyncProperty<>(null);

	public WebView() {
		super(Identifier.NIL);
	}

	public SyncProperty<Object> propAddress() {
		return address;
	}

	@Override
	protected JComponent createComponent() {
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		load(pane, address.get());
		address.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> load(pane, b)));
		return new JScrollPane(pane);
	}

	private static void load(JEditorPane pane, Object address) {
		String url = VisualUtil.text(address);
		if (url.isEmpty()) {
			pane.setText("");
			return;
		}
		try {
			pane.setPage(url);
		} catch (IOException e) {
			pane.setContentType("text/plain");
			pane.setText(url + ": " + e.getMessage());
		}
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_WEB_VIEW;
	}
}
