package calnolio.api.dashboard.builder.field_and_table;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import com.calnolio.lisa.ui.UIContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.StructPanel}: a panel that shows the value of a struct. */
public class StructPanel<T> extends JPanel {
	private final UIContext context;
	private final JTextArea text = new JTextArea(4, 30);
	private T struct;

	public StructPanel(UIContext context) {
		super(new BorderLayout());
		this.context = context;
		text.setEditable(false);
		add(text, BorderLayout.CENTER);
	}

	/** Shows the struct. */
	public void initStruct(T struct) {
		this.struct = struct;
		text.setText(String.valueOf(struct));
	}

	/** Shows nothing. */
	public void clear() {
		struct = null;
		text.setText("");
	}

	public T getStruct() {
		return struct;
	}

	public UIContext getContext() {
		return context;
	}
}
