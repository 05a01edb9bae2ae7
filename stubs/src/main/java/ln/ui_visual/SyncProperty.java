package ln.ui_visual;

import java.util.Objects;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;

/**
 * A property of a visual (helper of the toolkit stand-ins): besides holding its value it can follow another
 * property both ways ({@link #synchronizeWith}), as a control follows the field it shows and edits.
 */
public class SyncProperty<T> extends SimpleObjectProperty<T> {
	private ObservableValue<Object> partner;
	private ValueChangeListener<Object> partnerListener;
	private ValueChangeListener<T> ownListener;

	public SyncProperty(T initialValue) {
		super(initialValue);
	}

	/** From now on this property and the other one keep the same value; the other one's value is taken first. */
	@SuppressWarnings("unchecked")
	public void synchronizeWith(ObservableValue<?> other) {
		unsynchronize();
		partner = (ObservableValue<Object>) other;
		partnerListener = (obs, o, n) -> set((T) n);
		ownListener = (obs, o, n) -> writeToPartner(n);
		partner.addChangeListener(partnerListener);
		addChangeListener(ownListener);
		set((T) partner.getValueAsObject());
	}

	/** Ends {@link #synchronizeWith}; both properties keep their values. */
	public void unsynchronize() {
		if (partner != null) {
			partner.removeChangeListener(partnerListener);
			removeChangeListener(ownListener);
			partner = null;
			partnerListener = null;
			ownListener = null;
		}
	}

	public boolean isSynchronized() {
		return partner != null;
	}

	@SuppressWarnings("unchecked")
	private void writeToPartner(T value) {
		ObservableValue<Object> p = partner;
		if (p == null || Objects.equals(p.getValueAsObject(), value)) {
			return;
		}
		if (p instanceof NotNullProperty<?> nn) {
			if (value != null) {
				((NotNullProperty<Object>) nn).set(value);
			}
		} else if (p instanceof ObjectProperty<?> op) {
			((ObjectProperty<Object>) op).set(value);
		}
	}
}
