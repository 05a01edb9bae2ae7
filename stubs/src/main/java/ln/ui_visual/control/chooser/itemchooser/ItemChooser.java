package ln.ui_visual.control.chooser.itemchooser;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.itemchooser.ItemChooser}: a combo box that chooses one item of its model. */
public class ItemChooser<T> extends Visual {
	private final SimpleItemChooserModel<T> model;
	private final SyncProperty<T> chosenValue;

	public ItemChooser(Identifier identifier, SimpleItemChooserModel<T> model) {
		super(identifier);
		this.model = model;
		this.chosenValue = new SyncProperty<>(model.getNoItemElement());
	}

	public SimpleItemChooserModel<T> getModel() {
		return model;
	}

	public SyncProperty<T> propChosenValue() {
		return chosenValue;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected JComponent createComponent() {
		DefaultComboBoxModel<Object> items = new DefaultComboBoxModel<>();
		JComboBox<Object> box = new JComboBox<>(items);
		Runnable fill = () -> {
			items.removeAllElements();
			items.addElement(model.getNoItemElement());
			for (T item : model.getItemList()) {
				items.addElement(item);
			}
			items.setSelectedItem(chosenValue.get());
		};
		fill.run();
		model.getItemList().addChangeListener((list, change, from, to, oldItem, newItem) -> VisualUtil.onEDT(fill));
		box.setRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				Object shown = value == null || Objects.equals(value, model.getNoItemElement()) ? "" : VisualUtil.text(model.getName((T) value).get());
				return super.getListCellRendererComponent(list, shown, index, selected, focus);
			}
		});
		box.addActionListener(e -> chosenValue.set((T) box.getSelectedItem()));
		chosenValue.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> items.setSelectedItem(b)));
		return box;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER;
	}
}
