package ln.ui_visual;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.ui_node.EnabledPolicy;
import ln.ui_style.stylesheet.StyleSheet;

/**
 * Stands in for the framework type {@code ln.ui_visual.Visual}: an element of the visual toolkit, shown by a Swing
 * component. It has an identifier, style tags and style sheets, and an enable setting that, where it is unset,
 * follows its policy (the parent visual, or the edit mode of its scene).
 */
public abstract class Visual {
	private final Identifier identifier;
	private final Set<Identifier> tags = new LinkedHashSet<>();
	private final SyncProperty<Bool> enable = new SyncProperty<>(Bool.NIL);
	private final SyncProperty<EnabledPolicy> enabledPolicy = new SyncProperty<>(EnabledPolicy.AS_ENABLE_OR_PARENT);
	private final SyncProperty<StyleSheet> elementStyleSheet = new SyncProperty<>(null);
	private final SyncProperty<StyleSheet> subStyleSheet = new SyncProperty<>(null);
	private Visual parentVisual;
	private JComponent component;

	protected Visual(Identifier identifier) {
		this.identifier = identifier == null ? Identifier.NIL : identifier;
		enable.addChangeListener((o, a, b) -> updateEnabled());
		enabledPolicy.addChangeListener((o, a, b) -> updateEnabled());
		elementStyleSheet.addChangeListener((o, a, b) -> applyStyle());
		subStyleSheet.addChangeListener((o, a, b) -> applyStyle());
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	/** The Swing component that shows this visual, made on first use. */
	public final JComponent getComponent() {
		if (component == null) {
			component = createComponent();
			component.setName(identifier.isNIL() ? null : identifier.stringValue());
			component.putClientProperty(Visual.class, this);
			updateEnabled();
			applyStyle();
		}
		return component;
	}

	/** Makes the Swing component. */
	protected abstract JComponent createComponent();

	/** The visual this one is shown in; {@code null} for a top visual. */
	public Visual getParentVisual() {
		return parentVisual;
	}

	/** Makes this visual the parent of the child; {@code null} is ignored. */
	protected void adopt(Visual child) {
		if (child != null) {
			child.parentVisual = this;
			child.updateEnabled();
		}
	}

	/** The visual a Swing component shows; {@code null} for other components. */
	public static Visual of(java.awt.Component component) {
		return component instanceof JComponent jc && jc.getClientProperty(Visual.class) instanceof Visual v ? v : null;
	}

	/** The scene this visual is shown in; its value is {@code null} when it is in none. */
	public ln.base_binding.object.ObservableObject<ln.ui_visual.theater.Scene> propParentScene() {
		Visual v = parentVisual;
		while (v != null && !(v instanceof ln.ui_visual.theater.Scene)) {
			v = v.parentVisual;
		}
		return new ln.base_binding.object.SimpleObjectProperty<>((ln.ui_visual.theater.Scene) v);
	}

	public ObjectProperty<Bool> propEnable() {
		return enable;
	}

	public ObjectProperty<EnabledPolicy> propEnabledPolicy() {
		return enabledPolicy;
	}

	public ObjectProperty<StyleSheet> propElementStyleSheet() {
		return elementStyleSheet;
	}

	public ObjectProperty<StyleSheet> propSubStyleSheet() {
		return subStyleSheet;
	}

	public void addTags(Identifier... newTags) {
		Collections.addAll(tags, newTags);
		applyStyle();
	}

	public Set<Identifier> getTags() {
		return Collections.unmodifiableSet(tags);
	}

	/** {@code true} when the scene this visual is shown in is in its edit mode. */
	protected boolean isSurfaceEditing() {
		return parentVisual != null && parentVisual.isSurfaceEditing();
	}

	/** Whether the visual can be used, from its enable setting and policy. */
	public boolean isEffectivelyEnabled() {
		Bool e = enable.get();
		boolean set = e != null && !e.isNIL();
		EnabledPolicy policy = enabledPolicy.get() == null ? EnabledPolicy.AS_ENABLE_OR_PARENT : enabledPolicy.get();
		if (set && policy == EnabledPolicy.AS_ENABLE) {
			return e.booleanValue();
		}
		if (set && !e.booleanValue()) {
			return false;
		}
		return switch (policy) {
			case AS_ENABLE -> true;
			case AS_ENABLE_OR_PARENT -> set || parentVisual == null || parentVisual.isEffectivelyEnabled();
			case AS_ENABLE_OR_SURFACE -> set || isSurfaceEditing();
			case AS_ENABLE_OR_NOT_SURFACE -> set || !isSurfaceEditing();
		};
	}

	/** Applies the enabled state to the component and to the visuals shown in it. */
	public void updateEnabled() {
		if (component == null) {
			return;
		}
		Runnable r = () -> setComponentEnabled(component, isEffectivelyEnabled());
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	private static void setComponentEnabled(java.awt.Component c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof java.awt.Container container) {
			for (java.awt.Component child : container.getComponents()) {
				Visual v = of(child);
				if (v != null) {
					v.updateEnabled();
				} else {
					setComponentEnabled(child, enabled);
				}
			}
		}
	}

	/** Applies the style sheets that apply to this visual to its component. */
	protected void applyStyle() {
		if (component != null) {
			ln.ui_style.stylesheet.StyleApplier.apply(this, component);
		}
	}

	/** The style sheets of this visual and its parents, innermost first. */
	public java.util.List<StyleSheet> getEffectiveStyleSheets() {
		java.util.List<StyleSheet> sheets = new java.util.ArrayList<>();
		if (elementStyleSheet.get() != null) {
			sheets.add(elementStyleSheet.get());
		}
		for (Visual v = this; v != null; v = v.parentVisual) {
			if (v.subStyleSheet.get() != null) {
				sheets.add(v.subStyleSheet.get());
			}
		}
		return sheets;
	}

	/** The style element type of this visual. */
	public abstract Identifier getElementType();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + identifier + "]";
	}
}
