/*
 * Builds the "Wert:" row: a data field bound to "keyValue", held in an inner form panel so its
 * alignment can be switched. Listeners on the section model do three jobs. They retype the field
 * when "keyDataType" changes, and enable it only while "keyValueSource" is Input. They overwrite
 * its data from system variable or module settings when the system variable type or selected
 * module changes. A listener on the current execution configuration does the same refresh on
 * configuration changes. It is attached only between activate() and deactivate() of the row
 * component.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.execution.configuration.DefaultIDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemModuleSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemVariableSetting;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.valuesource.SystemVariableValueSourceConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.List;

import ln.base_binding.ValueChangeListener;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.TextBlock;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

final class ValueRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel fe, IDEContext ideContext, IDEDPSectionModel model) {
        LNLabel label = LNLabel.createCaption(UIText.DE("Wert:"));
        PanelDataField value = new PanelDataField(ideContext);
        value.setModelAndKey(model, "keyValue");
        InnerFormPanel valuePanel = new InnerFormPanel();
        // The embedded layout has a single cell (0,0) whose alignment is swapped between WEST and
        // HORIZONTAL_FILL depending on the data type.
        FormLayout valuePanelLayout = FormLayout.createEmbeddedDefault(valuePanel);
        valuePanelLayout.add(0, 0, value, FormAlignment.WEST);
        model.registerAndExecutePropertyChangeListener("keyDataType", evt -> {
            // The new value is dereferenced without a check, so "keyDataType" has to hold a
            // DataTypeBuilder whenever this listener runs, including the first run on
            // registration.
            DataTypeBuilder dataTypeBuilder = (DataTypeBuilder) evt.getNewValue();
            UserDefinedDataType genericDataType = dataTypeBuilder
                .getUserDefinedDataType(ideContext.getExternalAccessManager().getNodeResolver());
            // The type is set before the data so that the stored "keyValue" is shown with the
            // newly resolved type.
            value.initDataType(genericDataType);
            value.setData((Data) model.get("keyValue"));
            // A TextBlock field is removed and re-added so it stretches across the row and takes
            // spare column space; other types stay left-aligned at natural width.
            if (TextBlock.TYPE.equals(genericDataType.getBaseDataType())) {
                valuePanelLayout.removeLayoutComponent(value);
                valuePanelLayout.add(0, 0, value, FormAlignment.HORIZONTAL_FILL);
                valuePanelLayout.addColumnToFillIfSpaceAvailable(value);
            } else {
                // The old value can be null on the first, registration-time run. Only a change
                // away from TextBlock needs the field moved back to WEST; a change between two
                // non-text types leaves the layout as it is.
                DataTypeBuilder oldDataTypeBuilder = (DataTypeBuilder) evt.getOldValue();
                if (oldDataTypeBuilder != null
                    && TextBlock.TYPE.equals(oldDataTypeBuilder
                        .getUserDefinedDataType(ideContext.getExternalAccessManager().getNodeResolver())
                        .getBaseDataType())) {
                    valuePanelLayout.removeLayoutComponent(value);
                    valuePanelLayout.add(0, 0, value, FormAlignment.WEST);
                }
            }
        });
        // Editable only for Input; any other source, including null, disables the field.
        model.registerAndExecutePropertyChangeListener("keyValueSource",
            evt -> value.setUsable(evt.getNewValue() == ValueSourceType.Input));

        // update value fields after changing Logical System Variable Type
        model.registerAndExecutePropertyChangeListener("propSystemVariableType", evt -> {
            // A null type leaves the field's current data untouched. Otherwise the model's
            // "keyValueSourceConfiguration" must be a SystemVariableValueSourceConfiguration,
            // since it is cast without a check.
            if (evt.getNewValue() != null) {
                SystemVariableType systemVariableType = (SystemVariableType) evt.getNewValue();

                SystemVariableValueSourceConfiguration systemVariableValueSourceConfig = (SystemVariableValueSourceConfiguration) model
                    .get("keyValueSourceConfiguration");
                SystemVariableType.SystemVariableQueryContext queryContext = systemVariableValueSourceConfig
                    .createQueryContext(ideContext);
                Data newData = systemVariableType.getSystemVariableValue(
                    ideContext.getSystemVariableInformation(), queryContext);
                value.setData(newData);
            }
        });

        // update value field after changing the Selected Logical Module for ModuleID
        model.registerAndExecutePropertyChangeListener("propSelectedIMDBModuleForSystemVariable",
            evt -> {
                SystemVariableType systemVariableType = (SystemVariableType) model
                    .get("propSystemVariableType");

                // updating specific Logical Module value for moduleID
                if ((systemVariableType != null)
                    && (systemVariableType.equals(SystemVariableType.MODULE_ID))) {
                    IMDBModuleNode logicalModule = (IMDBModuleNode) evt.getNewValue();

                    // With a module selected and a default execution configuration, the field
                    // shows the ID of the first setting that points to that module. If none does,
                    // the ID comes from a fresh SystemModuleSetting built from the module's root
                    // node. Any other case shows Int32.NIL.
                    if (logicalModule != null
                        && ideContext
                            .getModelManager()
                            .propCurrentConfig()
                            .get() instanceof DefaultIDEExecutionConfiguration) {
                        DefaultIDEExecutionConfiguration dpConfig =
                            (DefaultIDEExecutionConfiguration) ideContext.getModelManager()
                                .propCurrentConfig()
                                .get();
                        List<SystemModuleSetting> setting = dpConfig.getSystemModuleSettings();
                        value.setData(setting.stream()
                            .filter(s -> s.pointsToModule(logicalModule))
                            .findAny()
                            .orElse(new SystemModuleSetting(logicalModule.getRootNode()))
                                .getImdbModuleID());
                    } else {
                        value.setData(Int32.NIL);
                    }
                }
            });

        // only allow value input if the value source is Input
        fe.registerUsabilityCallback((usable, superUsable) -> {
            Object vst = model.get("keyValueSource");
            if (usable == value) {
                if (vst == ValueSourceType.Input) {
                    return value.shouldSetUsable(usable, superUsable);
                } else {
                    return false;
                }
            } else {
                return superUsable;
            }
        });

        // The model's current configuration is tested with instanceof, but the new value "current"
        // is cast directly, so both are expected to be the same DefaultIDEExecutionConfiguration
        // when this fires.
        ValueChangeListener systemVariableSettingChangeListener = (n, old, current) -> {
            final SystemVariableType systemVariableType =
                (SystemVariableType) model.get("propSystemVariableType");
            if ((systemVariableType != null)
                && ideContext
                    .getModelManager()
                    .propCurrentConfig()
                    .get() instanceof DefaultIDEExecutionConfiguration) {
                if (systemVariableType.equals(SystemVariableType.MODULE_ID)) {
                    IMDBModuleNode endLocation =
                        (IMDBModuleNode) model.get("propSelectedIMDBModuleForSystemVariable");

                    // With MODULE_ID but no selected module, the field keeps its data. The
                    // fallback here builds the default setting from the current node's root, cast
                    // to ProjectNode, rather than from the module's root.
                    if (endLocation != null) {
                        DefaultIDEExecutionConfiguration dpConfig =
                            (DefaultIDEExecutionConfiguration) current;
                        List<SystemModuleSetting> setting = dpConfig.getSystemModuleSettings();
                        Data data = setting.stream()
                            .filter(s -> s.pointsToModule(endLocation))
                            .findAny()
                            .orElseGet(
                                () -> new SystemModuleSetting((ProjectNode) model.getCurrentNode().getRootNode()))
                                    .getImdbModuleID();
                        value.setData(data);
                    }
                } else {
                    // For non-module types, the value comes from the first setting of the same
                    // type, or from a new SystemVariableSetting for that type when none exists.
                    Data data = ((DefaultIDEExecutionConfiguration) current)
                        .getSystemVariableSettings()
                        .stream()
                        .filter(s -> s.getType().equals(systemVariableType))
                        .findAny()
                        .orElseGet(() -> new SystemVariableSetting(systemVariableType))
                            .getValue();
                    value.setData(data);
                }
            }
        };

        // only allow data field selection if not in ValueSource Configuration mode
        fe.registerUsabilityCallback((usable, superUsable) -> {
            if (usable == value) {
                return model.get("keyValueSource") == ValueSourceType.Input;
            }
            return superUsable;
        });

        // Config changes reach the field only while the row is active: activate() attaches the
        // listener and deactivate() detaches it, so each activate should be paired with one
        // deactivate.
        RowMainComponent comp = new RowMainComponent() {
            @Override
            public Component getComponent() {
                return valuePanel;
            }

            @Override
            public void activate() {
                ideContext
                    .getModelManager()
                    .propCurrentConfig()
                    .addChangeListener(systemVariableSettingChangeListener);
            }

            @Override
            public void deactivate() {
                ideContext
                    .getModelManager()
                    .propCurrentConfig()
                    .removeChangeListener(systemVariableSettingChangeListener);
            }
        };

        // The row's label is the "Wert:" caption, and the panel fills the row horizontally so a
        // TextBlock field can widen.
        fe.addRow(label, comp, FormAlignment.HORIZONTAL_FILL);
    }
}
