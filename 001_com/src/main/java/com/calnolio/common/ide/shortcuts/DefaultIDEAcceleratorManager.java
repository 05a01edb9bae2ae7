/*
 * Keeps one KeyStrokeConfiguration per action ID and routes key presses inside its IDEPanel to the
 * action bound to the pressed stroke. registerKeyAccelerator stores the action's defaults when
 * nothing is stored yet, attaches the listener and registers each stroke with the nested
 * AcceleratorDispatcher. That dispatcher is added to the global KeyboardFocusManager at
 * construction and removed once the panel reaches SHUTDOWN. Stored key maps are read from and
 * written to an XML string; loading may come before an action registers, because setKeyStrokes
 * keeps strokes on a listener-less entry until registration. Per stroke, CategoryListeners holds
 * at most one listener per AcceleratorCategory and picks one from the current focus.
 */
package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.action.IDEActionEvent;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.util.PropertyXML;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_binding.ObservableValue;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Maintains a map of {@link LNKeyStroke}(s) for {@link IDEActionListener}s of the current
 * {@link com.calnolio.common.ide.IDEContext}.
 */
public class DefaultIDEAcceleratorManager implements IDEAcceleratorManager {

    /**
     * Action IDs whose stored strokes are skipped by loadAcceleratorMap.
     */
    public static final List<String> LEGACY_REMOVE_ACTION_IDS =
            Collections.unmodifiableList(Arrays.asList("Navigate and Search",
                                                       "ACTION_CONFIGURE_SHORTCUTS",
                                                       "ACTION_CONFIGURE_TOOLBAR",
                                                       "ACTION_TOGGLE_DEBUBG"));
    public static final String PROPERTY_PERSISTENT_ACCELERATOR_MAP = "persistentAcceleratorMap";
    private static final String SETTINGS_VERSION = "1.0";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Keyed by action ID; may hold entries whose listener is still null because their strokes were
     * loaded before the action registered.
     */
    private final Map<String, KeyStrokeConfiguration> keyStrokeConfigurations = new HashMap<>();

    private final AcceleratorDispatcher keyDispatcher;
    private final IDEPanel panel;

    public DefaultIDEAcceleratorManager(IDEPanel panel) {
        this.panel = panel;
        keyDispatcher = new AcceleratorDispatcher(panel);
        // The dispatcher receives key events from every window of the application; findListener
        // narrows handling to this panel.
        keyDispatcher.install();
        // Only the SHUTDOWN transition matters; it removes the dispatcher so the focus manager
        // stops calling it.
        panel.propCurrentState().addChangeListener((observableValue, oldState, newState) -> {
            onPanelStateChanged(observableValue, (IDEPanel.State) oldState, (IDEPanel.State) newState);
        });
    }

    @Override
    public void exportPropertySettings(LNElement element) {
        Map<String, Object> map = new HashMap<>();
        saveAcceleratorMap(map);
        // Reuses saveAcceleratorMap, so the XML string is built in one place for both persistence
        // paths.
        PropertyXML.setString(element, PROPERTY_PERSISTENT_ACCELERATOR_MAP, (String)map.get(PROPERTY_PERSISTENT_ACCELERATOR_MAP));
    }

    @Override
    public String getSettingsVersion() {
        return SETTINGS_VERSION;
    }

    @Override
    public void importPropertySettings(LNElement element, String version) throws IOException {
        Map<String, Object> map = new HashMap();
        map.put(PROPERTY_PERSISTENT_ACCELERATOR_MAP,
                XMLUtil.getString(element, PROPERTY_PERSISTENT_ACCELERATOR_MAP, ""));
        loadAcceleratorMap(map);
    }

    @Override
    public void addPropertyChangeListener(String eventName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(eventName, listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void registerKeyAccelerator(IDEActionListener action) {
        String actionID = action.getActionID();
        KeyStrokeConfiguration config = keyStrokeConfigurations.get(actionID);

        // Defaults are only used when nothing is stored for the ID, so strokes loaded earlier win
        // over the action's defaults.
        if (config == null) {
            config = new KeyStrokeConfiguration();
            config.addKeyStrokes(action.getDefaultAccelerators());
            keyStrokeConfigurations.put(actionID, config);
        }

        config.setActionListener(action);
        // Registering again replaces this listener's entry for its category under each stroke, so
        // repeated calls do not stack listeners.
        for (LNKeyStroke keyStroke : config.getKeyStrokes()) {
            keyDispatcher.registerAccelerator(keyStroke, action);
        }
    }

    @Override
    public @Nullable IDEActionListener getActionListener(String actionID) {
        KeyStrokeConfiguration config = keyStrokeConfigurations.get(actionID);
        return config == null ? null : config.getActionListener();
    }

    @Override
    public KeyStrokeConfiguration getKeyStrokeConfiguration(String actionID) {
        return keyStrokeConfigurations.get(actionID);
    }

    @Override
    public Map<String, KeyStrokeConfiguration> getAcceleratorMap() {
        // Read-only view, but the configurations inside are the live ones; callers that edit make
        // copies first.
        return Collections.unmodifiableMap(keyStrokeConfigurations);
    }

    @Override
    public void loadAcceleratorMap(Map<String, Object> persistentProperties) {
        String pAccelMaps = (String)persistentProperties.get(PROPERTY_PERSISTENT_ACCELERATOR_MAP);
        // A missing or empty value leaves every current configuration as it is.
        if (!StringUtil.isEmpty(pAccelMaps)) {
            try {
                LNElement map = XMLUtil.transformStringToXMLElement(pAccelMaps);
                // Expects the shape written by saveAcceleratorMap: a root with Action children,
                // each with an actionID attribute and KeyStroke children carrying modifiers and
                // keyCode.
                List<LNElement> actions = (List<LNElement>)(List)map.getChildren("Action");

                for (LNElement action : actions) {
                    String actionID = XMLUtil.getString(action, "actionID");
                    
                    if (LEGACY_REMOVE_ACTION_IDS.contains(actionID)) {
                        continue;
                    }
                    
                    List<LNKeyStroke> keyStrokes = new ArrayList<>();

                    // Strokes keep document order; an Action with no KeyStroke children yields an
                    // empty list and so clears that action's strokes.
                    for (LNElement elem : (List<LNElement>)(List)action.getChildren("KeyStroke")) {
                        int modifiers = XMLUtil.getInteger(elem, "modifiers");
                        int keyCode = XMLUtil.getInteger(elem, "keyCode");
                        LNKeyStroke ks = LNKeyStroke.create(keyCode, modifiers);
                        keyStrokes.add(ks);
                    }

                    // The old strokes must leave the dispatcher before setKeyStrokes replaces
                    // them, or they would still trigger the action.
                    unregisterKeyStrokes(actionID);
                    setKeyStrokes(actionID, keyStrokes);
                }
            } catch (IOException ignored) {
                // unreadable stored key maps are ignored
            }

        }
    }

    @Override
    public void saveAcceleratorMap(Map<String, Object> persistentProperties) {
        // Every entry is written, including ones without a listener, so strokes of actions not
        // registered in this session survive a save.
        LNElement map = new LNElement("KeyMap");
        Iterator entries = keyStrokeConfigurations.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry action = (Map.Entry)entries.next();
            LNElement actionElem = new LNElement("Action");
            actionElem.setAttribute("actionID", XMLUtil.toString((String)action.getKey()));
            KeyStrokeConfiguration config = (KeyStrokeConfiguration)action.getValue();
            Iterator it = config.getKeyStrokes().iterator();

            while (it.hasNext()) {
                LNKeyStroke ks = (LNKeyStroke)it.next();
                LNElement keyElem = new LNElement("KeyStroke");
                // Each stroke is stored as two integers, read back by LNKeyStroke.create(keyCode,
                // modifiers).
                keyElem.setAttribute("modifiers", XMLUtil.toString(ks.getKeyModifiers()));
                keyElem.setAttribute("keyCode", XMLUtil.toString(ks.getKeyCode()));
                actionElem.addChild(keyElem);
            }

            map.addChild(actionElem);
        }

        persistentProperties.put(PROPERTY_PERSISTENT_ACCELERATOR_MAP, XMLUtil.transformXMLElementToString(map));
    }

    @Override
    public void setKeyStrokeConfigurations(List<KeyStrokeConfiguration> configurations) {
        // First pass removes the current strokes of every listed action, second pass registers the
        // new ones, so no removal follows a registration.
        for (KeyStrokeConfiguration config : configurations) {
            IDEActionListener actionListener = config.getActionListener();
            if (actionListener != null) {
                unregisterKeyStrokes(actionListener.getActionID());
            }
        }
        for (KeyStrokeConfiguration config : configurations) {
            IDEActionListener actionListener = config.getActionListener();
            if (actionListener != null) {
                setKeyStrokes(actionListener.getActionID(), config.getKeyStrokes());
            }
        }
        // Called once after all listed actions are updated.
        panel.updateToolbarPanel();
    }

    /**
     * Package-private twin of the DP section's copy: only configurations with a listener, each as
     * a new copy.
     */
    List<KeyStrokeConfiguration> copyConfigurations() {
        List<KeyStrokeConfiguration> copies = new ArrayList<>(keyStrokeConfigurations.size());
        for (KeyStrokeConfiguration config : keyStrokeConfigurations.values()) {
            if (config.getActionListener() != null) {
                copies.add(config.createCopy());
            }
        }
        return copies;
    }

    private void firePropertyChange(String name, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    private void setKeyStrokes(String actionID, List<LNKeyStroke> keyStrokes) {
        KeyStrokeConfiguration config = keyStrokeConfigurations.get(actionID);
        // Snapshot taken because config is mutated below; null when the ID is new.
        KeyStrokeConfiguration oldValue = config != null ? config.createCopy() : null;
        if (config == null) {
            config = new KeyStrokeConfiguration();
            // A new entry has no listener yet and just holds the strokes until
            // registerKeyAccelerator attaches one.
            keyStrokeConfigurations.put(actionID, config);
        }

        config.replaceKeyStrokes(keyStrokes);
        IDEActionListener actionListener = config.getActionListener();

        if (actionListener != null) {
            // The entry now exists, so registration skips the defaults and puts the new strokes
            // into the dispatcher.
            registerKeyAccelerator(actionListener);
        }

        // The property name is the action ID, so listeners registered for one name watch a single
        // action; PropertyChangeSupport fires nothing when old and new are equal and non-null,
        // which with KeyStrokeConfiguration.equals means unchanged strokes send no event.
        firePropertyChange(actionID, oldValue, config);
    }

    /**
     * Only the dispatcher entries are removed; the configuration keeps its strokes until
     * setKeyStrokes replaces them, and listener-less entries are skipped since they were never
     * registered.
     */
    private void unregisterKeyStrokes(String actionID) {
        KeyStrokeConfiguration config = keyStrokeConfigurations.get(actionID);
        if (config != null) {
            IDEActionListener actionListener = config.getActionListener();
            if (actionListener != null) {
                for (LNKeyStroke keyStroke : config.getKeyStrokes()) {
                    keyDispatcher.unregisterAccelerator(keyStroke, actionListener);
                }
            }
        }
    }

    private void onPanelStateChanged(ObservableValue<IDEPanel.State> panel,
                                     IDEPanel.State oldState,
                                     IDEPanel.State newState) {
        if (newState == IDEPanel.State.SHUTDOWN) {
            keyDispatcher.uninstall();
        }
    }


    /**
     * Handles a KEY_PRESSED that matches a registered stroke by running the action. It then
     * swallows that press and the KEY_TYPED and KEY_RELEASED events that follow, so the focused
     * component does not also react to them.
     */
    private static class AcceleratorDispatcher implements KeyEventDispatcher {
        private final Map<LNKeyStroke, CategoryListeners> listenersByStroke = new HashMap<>();
        private final IDEPanel panel;
        private boolean dispatching = false;

        public AcceleratorDispatcher(IDEPanel panel) {
            this.panel = panel;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                IDEActionListener listener = findListener(keyEvent);
                if (listener != null) {
                    // Opens the swallowing window for the typed and released events of this key
                    // press.
                    dispatching = true;
                    IDEActionEvent iAEvent = new IDEActionEvent(keyEvent,
                        ActionEvent.ACTION_PERFORMED,
                        listener);
                    // The listener gets update and then actionPerformed with the same event.
                    listener.update(iAEvent);
                    listener.actionPerformed(iAEvent);
                    keyEvent.consume();
                    // Returning true stops the focus manager from passing the press on to the
                    // focus owner.
                    return true;
                }
                return false;
            } else if (keyEvent.getID() == KeyEvent.KEY_TYPED) {
                // Typed characters produced while an accelerator press is being handled are
                // consumed too.
                if (dispatching) {
                    keyEvent.consume();
                    return true;
                } else {
                    return false;
                }
            } else if (keyEvent.getID() == KeyEvent.KEY_RELEASED) {
                // The release ends the window; the flag is cleared in any case, and the release is
                // consumed only if a press was handled.
                final boolean wasDispatching = dispatching;
                dispatching = false;
                if (wasDispatching) {
                    keyEvent.consume();
                }
                return wasDispatching;
            } else {
                return false;
            }
        }

        public void install() {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            manager.addKeyEventDispatcher(this);
        }

        public void uninstall() {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            manager.removeKeyEventDispatcher(this);
        }

        /** Adds the given keystroke for the given listener */
        public void registerAccelerator(LNKeyStroke keyStroke, IDEActionListener listener) {
            // One CategoryListeners per stroke, created on the first registration of that stroke.
            listenersByStroke.computeIfAbsent(keyStroke, ks -> new CategoryListeners()).addListener(listener);
        }

        public void unregisterAccelerator(LNKeyStroke keyStroke, IDEActionListener listener) {
            CategoryListeners listeners = listenersByStroke.get(keyStroke);
            // A stroke whose listeners were all removed already has no entry here.
            if (listeners == null) {
                return;
            }
            listeners.removeListener(listener);
            // Empty holders are dropped so a stroke with no listeners has no entry at all.
            if (listeners.isEmpty()) {
                listenersByStroke.remove(keyStroke);
            }
        }

        private @Nullable IDEActionListener findListener(KeyEvent keyEvent) {
            assert keyEvent.getID() == KeyEvent.KEY_PRESSED :
                "Only KeyEvent.KEY_PRESSED events can be converted to LNKeyStrokes";
            LNKeyStroke keyStroke = LNKeyStroke.create(keyEvent);
            CategoryListeners listeners = listenersByStroke.get(keyStroke);
            if (listeners != null) {
                IDEFocusedComponents currentFocused = IDEFocusedComponents.current();
                // Keys are only handled when focus is inside this manager's own panel, even if
                // another panel has listeners for the same stroke.
                if (currentFocused.getFocusedIDEPanel() == panel) {
                    return listeners.resolveListener(currentFocused, keyEvent);
                }
            }
            return null;
        }
    }

    /**
     * Per-stroke map from category to listener; a later listener of the same category replaces the
     * earlier one.
     */
    private static class CategoryListeners {
        private final Map<AcceleratorCategory, IDEActionListener> listenersByCategory = new HashMap<>();

        private @Nullable IDEActionListener resolveListener(IDEFocusedComponents focusedComponents,
                                                            KeyEvent keyEvent) {
            // Only the most specific focused category is checked exactly; without a listener there
            // the lookup falls back straight to GENERAL, not to categories in between. Example:
            // focus in a TreeEditor gives TREE_EDITOR, and a stroke with only DETAIL_PERSPECTIVE
            // and GENERAL listeners runs the GENERAL one.
            AcceleratorCategory deepestApplicableCategory = focusedComponents.getFocusedAcceleratorCategory();

            if (listenersByCategory.containsKey(deepestApplicableCategory)) {
                IDEActionListener deepest = listenersByCategory.get(deepestApplicableCategory);

                // True when the focus owner is an IDEActionable that accepts this event; returning
                // null then leaves the key to that component.
                if (focusedComponents.testActionEvent(new IDEActionEvent(keyEvent,
                                                                         ActionEvent.ACTION_PERFORMED,
                                                                         deepest))) {
                    // the focused component handles the event itself, so don't dispatch it
                    return null;
                }

                return deepest;
            } else {
                AcceleratorCategory closestApplicableCategory = deepestApplicableCategory;

                // A null category means no IDE panel is focused, so nothing runs; the GENERAL
                // fallback skips the focus owner's test and may itself be null.
                if (closestApplicableCategory != null) {
                    return listenersByCategory.get(AcceleratorCategory.GENERAL);
                }
            }
            return null;
        }

        private void addListener(IDEActionListener listener) {
            // Keyed by the listener's own category, replacing any other listener of that category
            // for this stroke.
            listenersByCategory.put(listener.getAcceleratorCategory(), listener);
        }

        private void removeListener(IDEActionListener listener) {
            // The two-argument remove only drops the entry if it still maps to this listener, so a
            // listener that replaced it stays.
            listenersByCategory.remove(listener.getAcceleratorCategory(), listener);
        }

        private boolean isEmpty() {
            return listenersByCategory.isEmpty();
        }
    }
}
