/*
 * Wires a UI component to a panel model only once a row key is present in the RowKeyHolder stored
 * under keyHolderProperty. Each static bind variant builds a concrete binder and calls install,
 * which either runs executeSetter at once or registers the binder as a listener on that one
 * property. propertyChange then runs the setter and unregisters on the first event whose new
 * holder contains the key, so each install triggers the setter at most once. Subclasses differ
 * only in executeSetter: they call a caller-supplied setter, build a radio button group, set a
 * list editor or combo box model, or register a listener on the section model.
 */
package com.calnolio.common.ide.util;

import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;

/*
 * This class enables late binding of action results to models.
 * In general, it makes sure a given setter is executed if the specified 
 * rowKey exists in the data provided to the given model.
 * The setter gets executed immediately for the current data, or, if the
 * data does not have the given rowKey, as soon as the rowKey becomes available
 * (PropertyChangeListener.propertyChange(evt.getNewValue() contains rowKey)).
 */
public abstract class LateModelBinder<M extends PanelModel> implements PropertyChangeListener {

    /**
     * Callback used by the first bind overload; it receives the bound component, model and model
     * key exactly as given to bind.
     */
    public interface ModelAndKeySetter<C, M extends PanelModel> {
        void setModelAndKey(C component, M model, String key);
    }

    private static class ModelSetterBinder<T, M extends PanelModel> extends LateModelBinder<M> {
        private final T component;
        private final ModelAndKeySetter<T, M> setter;

        private ModelSetterBinder(String keyHolderProperty, Object rowKey, T component, M panelModel, String modelKey, ModelAndKeySetter<T, M> setter) {
            super(keyHolderProperty, rowKey, panelModel, modelKey);
            this.component = component;
            this.setter = setter;
        }

        @Override
        public void executeSetter() {
            setter.setModelAndKey(component, this.panelModel, this.modelKey);
        }
    }

    /**
     * Binds a map of enum constants to radio buttons, with one constant per button.
     */
    private static class RadioGroupBinder<T extends Enum> extends LateModelBinder<PanelModel> {
        private final Map<T, LNRadioButton> buttonMap;

        private RadioGroupBinder(String keyHolderProperty, Object rowKey, PanelModel panelModel, String modelKey, Map<T, LNRadioButton> buttonMap) {
            super(keyHolderProperty, rowKey, panelModel, modelKey);
            this.buttonMap = buttonMap;
        }

        @Override
        public void executeSetter() {
            // Each run makes a new ButtonGroup, so the buttons become mutually exclusive. Each
            // button's model is built from the panel model, modelKey and that button's enum
            // constant.
            ButtonGroup buttonGroup = new ButtonGroup();
            for (Map.Entry<T, LNRadioButton> buttonEntry : buttonMap.entrySet()) {
                LNRadioButton button = buttonEntry.getValue();
                button.setModel(new PanelRadioButtonModel(this.panelModel, this.modelKey, buttonEntry.getKey()));
                button.setRolloverEnabled(true);
                buttonGroup.add(button);
            }
        }
    }

    private static class ListEditorBinder extends LateModelBinder<PanelModel> {
        private final ListEditor editor;
        private final ListEditorModel editorModel;

        private ListEditorBinder(String keyHolderProperty, Object rowKey, PanelModel panelModel, ListEditor editor, ListEditorModel editorModel) {
            // This binder never reads modelKey, so null is passed; executeSetter uses only the
            // editor and its model.
            super(keyHolderProperty, rowKey, panelModel, null);
            this.editor = editor;
            this.editorModel = editorModel;
        }

        @Override
        protected void executeSetter() {
            editor.setModel(editorModel);
        }
    }

    private static class ComboBoxBinder extends LateModelBinder<PanelModel> {
        private final ListSelectionField selectionField;
        private final ComboBoxModel comboBoxModel;

        private ComboBoxBinder(String keyHolderProperty, Object rowKey, PanelModel panelModel, ListSelectionField selectionField, ComboBoxModel comboBoxModel) {
            super(keyHolderProperty, rowKey, panelModel, null);
            this.selectionField = selectionField;
            this.comboBoxModel = comboBoxModel;
        }

        @Override
        protected void executeSetter() {
            // The model is assigned before activate is called on the field.
            selectionField.setModel(comboBoxModel);
            selectionField.activate();
        }
    }

    private static class ChangeListenerBinder extends LateModelBinder<IDEDPSectionModel> {
        private final PropertyChangeListener listener;

        protected ChangeListenerBinder(String keyHolderProperty, Object rowKey, IDEDPSectionModel panelModel, String modelKey, PropertyChangeListener listener) {
            super(keyHolderProperty, rowKey, panelModel, modelKey);
            this.listener = listener;
        }

        @Override
        protected void executeSetter() {
            // The listener is registered for modelKey on the section model and run through
            // registerAndExecutePropertyChangeListener.
            panelModel.registerAndExecutePropertyChangeListener(modelKey, listener);
        }
    }

    /**
     * Names the model property whose value must be a RowKeyHolder; any other value makes the casts
     * in install and propertyChange throw ClassCastException.
     */
    protected final String keyHolderProperty;
    protected final Object rowKey;
    protected final M panelModel;
    protected final String modelKey;

    protected LateModelBinder(String keyHolderProperty, Object rowKey, M panelModel, String modelKey) {
        this.keyHolderProperty = keyHolderProperty;
        this.rowKey = rowKey;
        this.panelModel = panelModel;
        this.modelKey = modelKey;
    }

    public static <T, M extends PanelModel> void bind(Object rowKey, String keyHolderProperty, T component, M panelModel, String modelKey, ModelAndKeySetter<T, M> setter) {
        new ModelSetterBinder<>(keyHolderProperty, rowKey, component, panelModel, modelKey, setter).install();
    }

    public static <T extends Enum> void bind(Object rowKey, String keyHolderProperty, Map<T, LNRadioButton> buttonMap, PanelModel panelModel, String modelKey) {
        new RadioGroupBinder<>(keyHolderProperty, rowKey, panelModel, modelKey, buttonMap).install();
    }

    public static void bind(Object rowKey, String keyHolderProperty, PanelModel panelModel, ListEditor editor, ListEditorModel editorModel) {
        new ListEditorBinder(keyHolderProperty, rowKey, panelModel, editor, editorModel).install();
    }

    public static void bind(Object rowKey, String keyHolderProperty, PanelModel panelModel, ListSelectionField selectionField, ComboBoxModel comboBoxModel) {
        new ComboBoxBinder(keyHolderProperty, rowKey, panelModel, selectionField, comboBoxModel).install();
    }

    public static void installChangeListener(Object rowKey, String keyHolderProperty, IDEDPSectionModel panelModel, String modelKey, PropertyChangeListener propertyChangeListener) {
        new ChangeListenerBinder(keyHolderProperty, rowKey, panelModel, modelKey, propertyChangeListener).install();
    }

    /**
     * Reads the holder once without installing a listener; the check is a plain contains on its
     * row keys.
     */
    public static boolean isRowKeySupported(Object rowKey, String keyHolderProperty, IDEDPSectionModel panelModel) {
        return ((RowKeyHolder) panelModel.get(keyHolderProperty)).getRowKeys().contains(rowKey);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events whose new holder lacks the key are ignored and the listener stays registered for
        // later changes.
        RowKeyHolder keyHolder = (RowKeyHolder) evt.getNewValue();
        if (keyHolder.getRowKeys().contains(rowKey)) {
            executeSetter();
            uninstall();
        }
    }

    /**
     * bind calls install only after the constructor has finished, so subclass fields are set
     * before executeSetter can run. The method is final so that every binder keeps the
     * check-then-listen order.
     */
    protected final void install() {
        RowKeyHolder rowKeyHolder = (RowKeyHolder) panelModel.get(keyHolderProperty);
        if (rowKeyHolder.getRowKeys().contains(rowKey)) {
            executeSetter();
        } else {
            // Registered for keyHolderProperty only; propertyChange later removes it through
            // uninstall.
            panelModel.getPropertyChangeFacade().addPropertyChangeListener(keyHolderProperty, this);
        }
    }

    protected final void uninstall() {
        panelModel.getPropertyChangeFacade().removePropertyChangeListener(keyHolderProperty, this);
    }

    /**
     * Called either directly from install or from propertyChange once the key has appeared.
     */
    protected abstract void executeSetter();

}
