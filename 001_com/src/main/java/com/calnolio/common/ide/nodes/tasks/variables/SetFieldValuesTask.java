/*
 * Runs a SetFieldValuesTaskNode: for each container, it reads the field's current data type, asks
 * the container for data of that type and writes the result to the field's key through the data
 * provider.
 */
package com.calnolio.common.ide.nodes.tasks.variables;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Task for {@link SetFieldValuesTaskNode}.
 */
public class SetFieldValuesTask extends Task {

    public SetFieldValuesTask(ProcessLogger processLogger, String taskName, SetFieldValuesTaskNode taskNode) {
        super(processLogger, taskName);

        this.taskNode = taskNode;
    }

    @Override
    protected void doExecute(IDEExecutionContext ideContext) throws ScriptExecutionException {
        NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
        DataProvider dataProvider = ideContext.getDataProvider();

        // Containers are applied in the order the node returns them, so a later container for the
        // same field overwrites an earlier one.
        for (FieldValueContainer fieldValueContainer : taskNode.getFieldValueContainers()) {
            // The data type is looked up when the task runs, so changes to the field's type after
            // the task was built are honoured.
            UserDefinedDataType udd = fieldValueContainer.getFieldNode(nodeResolver).getUserDefinedDataType(nodeResolver);
            Data data = fieldValueContainer.getReplacedData(udd, dataProvider);
            dataProvider.setValue(fieldValueContainer.createDashboardDataKey(), data);
        }
    }

    private final SetFieldValuesTaskNode taskNode;
}
