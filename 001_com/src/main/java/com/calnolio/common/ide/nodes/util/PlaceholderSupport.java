/*
 * Manages the list of placeholder configurations of an IDE node and substitutes their values into
 * text. Configurations are read from and written to the node's property map under one key, and
 * edits to that list go through a registered list-change operation that also notifies the owning
 * node. Substitution swaps every '%' for an internal marker, replaces marked aliases (and, with a
 * task, its input parameters) with converted values, then turns the marker back into '%'.
 * Validation warns about unused aliases and unknown %name% tokens and publishes the unknown names
 * as a property. Node and parameter-list events keep the configurations in step with the nodes and
 * parameters they reference.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.ExecutionLevel;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "squid:S1191"})
public class PlaceholderSupport implements InputParameterChangeListener, IDENodeObserver {

    // Matches %name% tokens for validation only; inside the class, +-/ is a range, so it admits
    // '+', ',', '-', '.' and '/'.
    private static final Pattern placeholderPattern = Pattern.compile("%[A-Za-z0-9_+-/().]+%");

    // Stands in for every '%' while substituting, so that values inserted for one placeholder
    // carry plain '%' and are not matched by later keys.
    private static final String placeholderMarker = "?P$#|)))!$P?";

    public static final String PROPERTY_PLACEHOLDER_LIST = "placeholderConfigurationList";

    public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDEFieldNode.class);

    // List-change operation for the placeholder list; one instance is registered with
    // IDENodeEditController in the static initializer when this class is loaded.
    private static class PlaceholderListChangeOperation extends AbstractListPropertyChangeOperation<PlaceholderSupporter, PlaceholderConfiguration> {

        @Override
        protected List<PlaceholderConfiguration> getList(IDEContext context, PlaceholderSupporter node) {
            // Returns the live list held by the support object, not a copy.
            return node.getPlaceholderSupport().getPlaceholderConfigurationList();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_PLACEHOLDER_LIST;
        }

        @Override
        protected void setList(IDEContext ctx, PlaceholderSupporter node, List<PlaceholderConfiguration> newList) {
            super.setList(ctx, node, newList);
            // Runs after the superclass has stored the list, so the node's hook sees the new
            // contents.
            node.placeholderConfigurationsChanged(ctx, newList);
        }
    }

    static { IDENodeEditController.registerPropertyChangeOperation(new PlaceholderListChangeOperation());}

    private final List<PlaceholderConfiguration> configurations = new ArrayList<>();
    private final AbstractIDENode owner;
    // Lazily built by defaultParameterContext and then reused for every later call.
    private TaskParameterContext parameterContext;
    // Empty until validate runs with non-null content; then holds the undefined placeholder names
    // without their '%' signs.
    private NotNullProperty<List<String>> undefinedPlaceholders = new SimpleNotNullProperty<>(Collections.emptyList());

    // The bound requires the owner to be both an AbstractIDENode and a PlaceholderSupporter; only
    // the AbstractIDENode view is stored.
    public <T extends AbstractIDENode & PlaceholderSupporter> PlaceholderSupport(T owner) {
        this.owner = owner;
    }

    public <T extends AbstractIDENode & PlaceholderSupporter> PlaceholderSupport(ImportHandler importHandler, T owner, Map<String, Data> data) {
        this(owner);

        // Each list element must be a ReadableDataMap; when the key is absent the loop iterates
        // ReadableDataList.GENERIC_NIL() instead.
        for (Object curConfig : (ReadableDataList) data.getOrDefault(PROPERTY_PLACEHOLDER_LIST, ReadableDataList.GENERIC_NIL())) {
            configurations.add(new PlaceholderConfiguration(importHandler, owner, (ReadableDataMap) curConfig));
        }
    }

    public void fillProperties(Map<String, Data> data) {
        // Writes the persistent form of each configuration under the same key the loading
        // constructor reads.
        data.put(PROPERTY_PLACEHOLDER_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(configurations)
                .map(PlaceholderConfiguration::getPersistentRepresentation))));
    }

    public List<PlaceholderConfiguration> getPlaceholderConfigurationList() {
        return configurations;
    }

    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext nodeContext) {
        // The literal property name equals PROPERTY_PLACEHOLDER_LIST; the same pattern is used by
        // the two handlers below.
        ChangeComplexListRowAction.modifyComplexList(owner, "placeholderConfigurationList", configurations, c -> c.nodeKilled(nodeContext))
                .executeIfNotEmpty(ctx);
    }

    @Override
    public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext keyChangeContext) {
        ChangeComplexListRowAction.modifyComplexList(owner, "placeholderConfigurationList", configurations, c -> c.nodeKeyChanged(keyChangeContext))
                .executeIfNotEmpty(ctx);
    }

    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode observedNode, PropertyChangeEvent evt) {
        ChangeComplexListRowAction.modifyComplexList(owner, "placeholderConfigurationList", configurations, c -> c.nodeChanged(observedNode, evt))
                .executeIfNotEmpty(ctx);
    }

    /**
     * Liefert den Datenwert für eine im Platzhalter (ohne die umgebenden
     * %-Zeichen) angegebene Variable zurück. Sollte eine Variable nicht
     * existieren, so wird eine ScriptExecutionException geworfen.
     */
    public Data getValueForAlias(String variableAlias, NodeResolver resolver, DataProvider dataProvider, @Nullable IDEExecutionContext context)
            throws ScriptExecutionException {
        // Aliases are compared exactly and case-sensitively; with duplicate aliases the first
        // configuration in list order wins.
        for (PlaceholderConfiguration curConfig : configurations) {
                if (curConfig.getAlias().stringValue().equals(variableAlias)) {
                    // Without an execution context the lazily cached default parameter context is
                    // used.
                    return curConfig.getValue(dataProvider, resolveParameterContext(resolver, context), resolver);
                }
        }
        throw new ScriptExecutionException(UITextBlock.textDE("Für den Namen '%1' konnte kein Platzhalter gefunden werden!").param("%1", Text.safeValueOf(variableAlias)).build());
    }

    private static ScriptExecutionException unwrapScriptException(ScriptExecutionException e) {
        return e;
    }

    public String replace(String content, TaskNode taskNode, IDEExecutionContext context) {
        return replace(content, taskNode, context, DataConverter.DEFAULT);
    }

    // Configurations are evaluated first, then input parameters not already covered. Example:
    // content "Sum: %total% 5%" with alias total yielding "42" becomes "Sum: MtotalM 5M" (M being
    // the marker), then "Sum: 42 5M", then "Sum: 42 5%".
    public String replace(String content, TaskNode taskNode, IDEExecutionContext context, DataConverter converter) {
        Map<String, String> replacements;

        replacements = new HashMap<>();
        for (PlaceholderConfiguration curConfig : configurations) {
            // Every configuration is evaluated, whether or not its alias appears in the content.
            Data placeholderData = curConfig.getValue(context.getDataProvider(), context.getTaskParameterContext(), context.getExternalAccessManager().getNodeResolver());
            replacements.put(placeholderMarker+curConfig.getAlias().stringValue()+placeholderMarker,
                    converter.convert(placeholderData));
        }
        ExecutionLevel curExecLevel = context.getTaskParameterContext().getCurrentExecutionLevel();
        // hier wird nur der Fall berücksichtigt, dass ein Execution-Level besteht
        if (curExecLevel != null) {
            for (TaskParameter curParam : taskNode.getTaskParameterHandler(context.getExternalAccessManager().getNodeResolver()).getInputParameterList()) {
                // Parameters without a data type builder are skipped, and a configuration with the
                // same name as a parameter takes precedence over it.
                if (curParam.getDataTypeBuilder() != null && !replacements.containsKey(placeholderMarker+curParam.getName().stringValue()+placeholderMarker)) {
                    String pattern = placeholderMarker+curParam.getName().stringValue()+placeholderMarker;
                    // Uses the value set on the current execution level if present, otherwise the
                    // parameter's default value.
                    Data value = curExecLevel.hasValue(curParam.getName()) ?
                            curExecLevel.getParameter(curParam.getName(), curParam.getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver())) :
                            curParam.getDefaultValue();
                    replacements.put(pattern, converter.convert(value));
                }
            }
        }
        // Marking every '%' first means a key only matches when both surrounding '%' were in the
        // original content.
        String replacedString = content.replace("%", placeholderMarker);
        for (Map.Entry<String, String> curReplacement : replacements.entrySet()) {
            replacedString = replacedString.replace(curReplacement.getKey(), curReplacement.getValue());
        }
        // Restores any '%' that was not part of a replaced placeholder, such as the trailing one
        // in "5%".
        return replacedString.replace(placeholderMarker, "%");
    }

    public String replace(String content, NodeResolver resolver, DataProvider dataProvider) {
        return replace(content, resolver, dataProvider, DataConverter.DEFAULT);
    }

    public String replace(String content, NodeResolver resolver, DataProvider dataProvider, DataConverter converter) {
        Map<String, String> replacements;
        Data placeholderData;

        // Empty content is returned unchanged without evaluating any configuration.
        if (StringUtil.isEmpty(content)) {
            return content;
        }

        replacements = new HashMap<>();
        for (PlaceholderConfiguration curConfig : configurations) {
            // Uses the cached default context, so parameter values come from the owner only when
            // it is a TaskConfigurationHolder.
            placeholderData = curConfig.getValue(dataProvider, defaultParameterContext(resolver), resolver);
            replacements.put(placeholderMarker+curConfig.getAlias().stringValue()+placeholderMarker, converter.convert(placeholderData));
        }
        String replacedString = content.replace("%", placeholderMarker);
        for (Map.Entry<String, String> curReplacement : replacements.entrySet()) {
            replacedString = replacedString.replace(curReplacement.getKey(), curReplacement.getValue());
        }
        return replacedString.replace(placeholderMarker, "%");
    }

    public void validate(ValidationResult validationResult, @Nullable String content) {
        validate(validationResult, content, Collections.emptyList());
    }

    // Task parameters count as known placeholders but, unlike aliases, are not reported when
    // unused.
    public void validate(ValidationResult validationResult, @Nullable String content, List<TaskParameter> parameters) {
        Set<String> aliasesDefined = new HashSet<>();
        for (PlaceholderConfiguration curConfig : configurations) {
            // Stored with surrounding '%' so the sets compare directly with regex matches and
            // content substrings.
            String placeholder = "%"+curConfig.getAlias().stringValue()+"%";
            aliasesDefined.add(placeholder);
            // Each configuration is validated even when content is null.
            curConfig.validate(validationResult);
        }
        HashSet<String> possibleContent = new HashSet<>(aliasesDefined);
        for (TaskParameter curParam : parameters) {
            possibleContent.add("%"+curParam.getName().stringValue()+"%");
        }

        if (content != null) {
            for (String curAlias : aliasesDefined) {
                // Plain substring test, so "%a%" counts as used inside a longer text such as
                // "x%a%y".
                if (!content.contains(curAlias)) {
                    validationResult.warning(UIText.textDE("Der Platzhalter '%1' wird bisher nicht verwendet!").param("%1", Text.safeValueOf(curAlias)).build());
                }
            }

            Set<String> wrongUsed = new HashSet<>();

            Matcher m = placeholderPattern.matcher(content);
            String match;
            while (m.find()) {
                match = m.group();
                // wrongUsed keeps each unknown token to a single warning however often it appears.
                if (!possibleContent.contains(match) && !wrongUsed.contains(match)) {
                    validationResult.warning(UIText.textDE("Für '%1' ist kein Platzhalter definiert!").param("%1", Text.safeValueOf(match)).build());
                    wrongUsed.add(match);
                }
            }

            // Strips the surrounding '%' from each token, e.g. "%foo%" becomes "foo"; the order
            // follows the hash set, not the content.
            undefinedPlaceholders.set(wrongUsed.stream().map(s -> s.substring(1, s.length() - 1)).collect(Collectors.toList()));
        }
    }

    @Override
    public void inputParameterListChanged(IDEContext ctx, List<TaskParameter> plist) {
        // Configurations whose source is a UUID are tied to task parameters; any UUID missing from
        // the new list marks a lost parameter.
        Set<UUID> validGuids = plist.stream().map(TaskParameter::getUUID).collect(Collectors.toSet());
        CompoundAction unassignLostActions = new CompoundAction();
        boolean handledGuids = false;
        for (PlaceholderConfiguration curConfig : configurations) {
            Object sourceObjectInformation = curConfig.getSourceObjectInformation();
            if (sourceObjectInformation instanceof UUID && !validGuids.contains((UUID) sourceObjectInformation)) {
                unassignLostActions.addAction(new ChangeComplexListRowAction<>(owner, PROPERTY_PLACEHOLDER_LIST, curConfig,
                        (c, typedOper) -> {
                            // Clears the source object of the configuration whose parameter no
                            // longer exists.
                            typedOper.setSourceObject(c.getExternalAccessManager().getNodeResolver(), null);
                            return typedOper;
                        }));
            } else if (sourceObjectInformation instanceof UUID) {
                handledGuids = true;
            }
        }
        // All unassignments run as one compound action; otherwise, if any UUID source survived, a
        // change event with a null old value is fired for the list.
        if (!unassignLostActions.isEmpty()) {
            ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, unassignLostActions, false);
        } else if (handledGuids) {
            //keine lost Guids aber einige Richtige -> Liste auf Änderung prüfen (regenerieren)
            owner.firePropertyChangeEvent(ctx, PROPERTY_PLACEHOLDER_LIST, null, configurations);
        }
    }

    public NotNullProperty<List<String>> propUndefinedPlaceholders() {
        return undefinedPlaceholders;
    }

    // A supplied execution context always takes precedence over the cached default.
    private TaskParameterContext resolveParameterContext(NodeResolver nodeResolver, @Nullable IDEExecutionContext context) {
        return context == null ? defaultParameterContext(nodeResolver) : context.getTaskParameterContext();
    }

    private TaskParameterContext defaultParameterContext(NodeResolver nodeResolver) {
        // Only the resolver passed on the first call is used; later calls return the cached
        // context regardless of their resolver.
        if (parameterContext == null) {
            if (owner instanceof TaskConfigurationHolder) {
                parameterContext = new TaskParameterContext(nodeResolver);
                // A task configuration owner adds itself as the execution level, so its parameter
                // values apply.
                parameterContext.addExecutionLevel(((TaskConfigurationHolder) owner));
            } else parameterContext = TaskParameterContext.createEmptyContext(nodeResolver);
        }
        return parameterContext;
    }

    @FunctionalInterface
    public interface DataConverter {
        /**
         * Default conversion turns any value into VarChar and takes its string value.
         */
        DataConverter DEFAULT = data -> ((VarChar) VarChar.TYPE.convert(data)).stringValue();

        String convert(Data data);
    }

}
