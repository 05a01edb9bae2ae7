/*
 * Defines a script node that runs a chosen task element, either repeatedly at a fixed period or
 * once after a delay, and only while a script is run by the designer with a dashboard present.
 * startTimer checks that context, registers a dashboard component whose deactivation stops the
 * timer, and then schedules a runnable on a single-thread scheduled executor. Each tick passes the
 * work through LNSwingUtilities.invokeLater, where the script root executes the task with the
 * stored parameter overrides. The executor field doubles as the running flag, and every change to
 * the settings, task, parent or node lifetime shuts it down. The nested edit controller routes UI
 * property reads and writes to the private getters and setters.
 */
package com.calnolio.common.dom.script.elements.timer;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;
import com.calnolio.common.dom.script.sections.timer.TimerDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerViewDialogCreator;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.ActivatableDashboardComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own GUI controller and listens to the selected task node, so that deleting or
 * changing that task can reset the stored parameter values and stop the timer.
 */
public class TimerElement extends AbstractDOMNode implements DOMGUIController, DOMNodeListener
{
	// infos about DOM node
	private static final Data typeName = UIText.DE("Timer");
	private static final Symbol symbol = Symbol.REMINDER_16;
	/**
	 * Describes how the user action for creating a new node builds a TimerElement, using the same
	 * symbol as getSymbol.
	 */
	static final DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration<>( TimerElement.class,
		UIName.DE("Timer"), symbol );

	/**
	 * Created per instance because the controller is bound to this node; the UI reads and writes
	 * every timer property through it.
	 */
	private final DOMEditController editController = new EditController( this );

	// dashboard component for this timer
	private final ActivatableDashboardComponent dashboardComponent = new DashboardTimerComponent();

	// elements of DOM node
	private TaskableElement taskElement;
	/**
	 * Maps task input parameter names to override values; only parameters that have a value here
	 * are written to XML, and the map is kept in line with the task's current parameters by
	 * subjectChanged and readElement.
	 */
	private Map<String, Data> taskParameterValues = new HashMap<>();
	private boolean repetitive = true;
	private int number = 1;
	/**
	 * Together with number this gives the period; for example, number 3 with S_1_25 gives 120 ms,
	 * and number 2 with MIN gives 120000 ms.
	 */
	private TimerUnit timerUnit = TimerUnit.S;

	/**
	 * Non-null exactly while a schedule is active; isTimerRunning relies on this, so every stop
	 * path must reset it to null.
	 */
	private ScheduledExecutorService executorService = null;

	public TimerElement()
	{
	}

	public TimerElement( DOMImportExportHandler importHandler, LNElement element )
	{
		super( importHandler, element );
		// The task reference itself is resolved later by the import handler, but the plain
		// attributes are read at once.
		readElement( importHandler, element );
	}

	@Override
	public int getRowFormatID()
	{
		return Resources.FORMAT_CONTENT_BLUE;
	}

	@Override
	public DOMGUIController getGUIController()
	{
		return this;
	}

	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	@Override
	@NotNull
	public Data getTypeName()
	{
		return typeName;
	}

	@Override
	@NotNull
	public Symbol getSymbol()
	{
		return symbol;
	}

	@Override
	public Object getDataItem( final DOMUIContext uiContext, final int row )
	{
		return this;
	}

	@Override
	public DOMDPSection createDOMDPSection( final DOMUIContext uiContext, final DOMDPSectionModel sectionModel,
		final boolean tabbed, final Mode mode, final DOMGUIController.Options... options )
	{
		return new TimerDPSection( uiContext, sectionModel, mode, HelpID.create( TimerElement.class.getSimpleName() ),
			options );
	}

	@Override
	public void validateNode( final List<Data> result )
	{
		if( taskElement == null )
		{
			result.add( UIText.DE("Bitte wählen Sie eine Aufgabe!") );
		}
	}

	public void startTimer( final DOMExecutionContext domExecutionContext, final ProcessLogger processLogger,
		final ScriptExecutionContext scriptExecutionContext ) throws ScriptExecutionException
	{
		// The context check comes first, so no dashboard registration happens when timers are not
		// allowed.
		checkExecutionAllowed( scriptExecutionContext );

		final DashboardUIContext dashboardUIContext =
			scriptExecutionContext.getScriptEngine().getDashboardUIContext();
		if( dashboardUIContext != null )
		{
			// Registering before the task check lets a later dashboard deactivation stop this
			// timer through DashboardTimerComponent.
			dashboardUIContext.addActivatableComponent( dashboardComponent );
			dashboardUIContext.activate();
		}

		if( !hasTaskElement() )
		{
			throw new ScriptExecutionException(
				UIText.DE("Der Timer kann nicht gestartet werden, da keine Aufgabe " + "gesetzt wurde!") );
		}
		// A second start while running is ignored rather than creating a second executor, so at
		// most one schedule exists per node.
		if( !isTimerRunning() )
		{
			scheduleTask( createTaskRunnable( domExecutionContext, processLogger,
				scriptExecutionContext.getScriptEngine(), scriptExecutionContext.getDataProvider() ) );
		}
	}

	public void stopTimer( final ScriptExecutionContext scriptExecutionContext ) throws ScriptExecutionException
	{
		// Stopping is subject to the same designer-only rule as starting, so it throws in the same
		// contexts.
		checkExecutionAllowed( scriptExecutionContext );

		if( isTimerRunning() )
		{
			shutdownExecutor();
		}
	}

	/**
	 * Returns true, if the timer is running.
	 */
	public boolean isTimerRunning()
	{
		return executorService != null;
	}

	@Override
	public void nodeKilled( final DOMExecutionContext context, final AbstractDOMNode subject,
		final AbstractDOMNode replacer )
	{
		// Only the deletion of the selected task matters; other killed nodes leave the timer
		// untouched.
		if( subject == taskElement )
		{
			shutdownExecutor();
			taskElement = null;
			taskParameterValues.clear();
		}
	}

	@Override
	public void subjectChanged( final DOMExecutionContext context, final DOMNodeListener.Subject subject )
	{
		if( subject == taskElement )
		{
			// Reconciles the stored overrides with the task's current input parameters. For
			// example, stored values for a and b, where the task now has a (with a type builder)
			// and c, leave a coerced to its current type, remove b, and add nothing for c.
			final List<TaskParameter> parameters = taskElement.getTaskParameterHandler().getInputParameter();

			Set<String> remainingParameterNames = new HashSet<>( taskParameterValues.keySet() );
			for( TaskParameter parameter : parameters )
			{
				if( remainingParameterNames.contains( parameter.getName() ) )
				{

					remainingParameterNames.remove( parameter.getName() );
					// check if we have a data type builder for this parameter

					if( parameter.getDataTypeBuilder() != null )
					{
						// fail safely: if the type has changed from what the value is,
						// we adapt
						taskParameterValues.put( parameter.getName(), parameter.getDataTypeBuilder().getDataType()
							.accept( taskParameterValues.get( parameter.getName() ) ) );
					}
					else
					{
						// fail safely. Since we do not know how to handle
						// the type, we remove the previous value
						taskParameterValues.remove( parameter.getName() );
					}
				}
			}

			for( String oldParameterName : remainingParameterNames )
			{
				taskParameterValues.remove( oldParameterName );
			}

			// The task changed, so a running schedule would execute stale settings and is stopped.
			shutdownExecutor();
		}
	}

	@Override
	public void register( final Set<Subject> subjects )
	{
		// Subscribes this node to changes of the selected task, which then reach subjectChanged
		// and nodeKilled.
		subjects.add( taskElement );
	}

	@Override
	protected void parentChanged( final DOMExecutionContext context, final AbstractDOMNode oldParent,
		@Nullable final AbstractDOMNode newParent )
	{
		super.parentChanged( context, oldParent, newParent );
		// Moving the node in the tree always stops the timer, because the runnable captured the
		// old root script.
		shutdownExecutor();
	}

	@Override
	protected void doFillXMLElement( final LNElement targetElement )
	{
		if( taskElement != null )
		{
			// Stores only the task's element ID; readElement resolves it back into a node through
			// the import handler.
			targetElement.setAttribute( "taskElement", XMLUtil.toString( taskElement.getElementID() ) );
		}
		targetElement.setAttribute( "repetitive", XMLUtil.toString( repetitive ) );
		targetElement.setAttribute( "number", XMLUtil.toString( number ) );
		// The unit is written by enum name so that readElement can restore it with
		// TimerUnit.valueOf.
		targetElement.setAttribute( "timerUnit", XMLUtil.toString( timerUnit.name() ) );

		for( Map.Entry<String, Data> taskParameterEntry : taskParameterValues.entrySet() )
		{
			LNElement currentTaskParameterValue = new LNElement( "ChangedTaskParameterValue" );
			currentTaskParameterValue.setAttribute( "parameterName", XMLUtil.toString( taskParameterEntry.getKey() ) );
			// Each value is encoded to a string attribute; readElement decodes it and coerces it
			// through the parameter's data type.
			currentTaskParameterValue.setAttribute( "data", Encodings.encodeToXML( taskParameterEntry.getValue() ) );

			targetElement.addChild( currentTaskParameterValue );
		}
	}

	@Override
	protected void doKill( final DOMExecutionContext context )
	{
		// release timer for GC
		shutdownExecutor();
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion()
	{
		return DOMVersion.V8_0;
	}

	protected ScheduledExecutorService getExecutorService()
	{
		return executorService;
	}

	/**
	 * Setting the field to null after shutdown marks the timer as stopped, so a later startTimer
	 * builds a fresh executor. Calling this when the timer is not running does nothing.
	 */
	void shutdownExecutor()
	{
		if( executorService != null )
		{
			executorService.shutdown();
			executorService = null;
		}
	}

	boolean hasTaskElement()
	{
		return taskElement != null;
	}

	private void checkExecutionAllowed( final ScriptExecutionContext scriptExecutionContext )
		throws ScriptExecutionException
	{
		// Execution is allowed only when both conditions hold: a dashboard UI context exists and
		// the engine is run by the designer.
		if( scriptExecutionContext.getScriptEngine().getDashboardUIContext() == null ||
			!scriptExecutionContext.getScriptEngine().isExecutedByDesigner() )
		{
			throw new ScriptExecutionException(
				UIText.DE("Timer stehen im Rahmen der Ausführung eines Skripts nicht " + "zur Verfügung!") );
		}
	}

	private Runnable createTaskRunnable( final DOMExecutionContext domExecutionContext,
		final ProcessLogger processLogger, final ScriptEngine scriptEngine,
		final DOMVariableDataProvider dataProvider )
	{
		// Resolved once, when the runnable is created, so each tick executes against the root that
		// was current at start; parentChanged stops the timer when that root changes.
		final Script domRootNode = (Script)getDOMRootNode();
		return new Runnable()
		{
			@Override
			public void run()
			{
				// The scheduler thread only posts the work, and the script execution itself runs
				// inside the posted runnable.
				LNSwingUtilities.invokeLater( new Runnable()
				{
					@Override
					public void run()
					{
						// Every tick gets its own child logger, so the error dialog shows only
						// that run's log.
						ProcessLogger myProcessLogger = createProcessLogger( processLogger );

						try
						{
							domRootNode.execute( myProcessLogger, domExecutionContext, taskElement, scriptEngine,
								dataProvider, new DefaultExecutionContextEnhancer( taskElement, taskParameterValues ) );
							if( !repetitive )
							{
								// A one-shot timer clears the running flag after its single
								// successful run, so it can be started again.
								shutdownExecutor();
							}
						}
						catch( ScriptExecutionException e )
						{
							// Any failure stops even a repetitive timer, so the error is reported
							// once instead of on every period.
							shutdownExecutor();

							ScriptExceptionUtil.logOnce( e, processLogger );

							DashboardUIContext dashboardUIContext = scriptEngine.getDashboardUIContext();
							if( dashboardUIContext == null )
							{
								// Without a dashboard there is no window for the dialog, so a
								// second message is logged instead.
								ScriptExceptionUtil.logOnce( new ScriptExecutionException(
									UIText.DE("Timer stehen im Rahmen der Ausführung eines Skripts nicht " +
										"zur Verfügung!") ), processLogger );
							}
							else
							{
								UIContext uiContext = dashboardUIContext.getUIContext();
								ProcessLoggerViewDialogCreator.showDialog( uiContext.getXWindow(), uiContext,
									UIText.DE("Aufgabe ausführen"), myProcessLogger.getProcessLogElement(), true );
							}
						}
					}
				} );
			}
		};
	}

	private ProcessLogger createProcessLogger( final ProcessLogger processLogger )
	{
		try
		{
			return processLogger.logProcess( UIText.DE("Timer") );
		}
		catch( UserAbortedException e )
		{
			// Turns the checked abort into an unchecked exception, which is not caught by the
			// ScriptExecutionException handler and leaves the running runnable.
			throw new IllegalStateException( e );
		}
	}

	private void scheduleTask( final Runnable taskRunnable )
	{
		// Assigned before scheduling so that isTimerRunning is already true; the catch below
		// undoes this if scheduling throws.
		executorService = Executors.newSingleThreadScheduledExecutor();

		try
		{
			if( repetitive )
			{
				// A repetitive timer fires almost at once, after 1 ms, and then once every period.
				executorService.scheduleAtFixedRate( taskRunnable, 1, getPeriodMillis(), TimeUnit.MILLISECONDS );
			}
			else
			{
				// A one-shot timer waits a full period before its single run.
				executorService.schedule( taskRunnable, getPeriodMillis(), TimeUnit.MILLISECONDS );
			}
		}
		catch( RuntimeException e )
		{
			// Nothing was scheduled, so the timer must not stay marked as running.
			shutdownExecutor();
			throw e;
		}
	}

	/**
	 * Converts number and unit to milliseconds: 1/25 s is 40 ms per unit, so number 25 with S_1_25
	 * gives 1000 ms. Long factors keep the product from overflowing int.
	 */
	private long getPeriodMillis()
	{
		switch( timerUnit )
		{
			case S_1_25 :
				return 40L * number;
			case S :
				return 1000L * number;
			case MIN :
				return 60000L * number;
		}

		throw new IllegalArgumentException( "snh - unknown timer unit!" );
	}

	// getter and setter for element taskElement
	private TaskableElement getTaskElement()
	{
		return taskElement;
	}

	/**
	 * Each setter returns the keys of the properties that changed so the UI can refresh them, or
	 * an empty list when the value is equal and nothing is done. Each change also stops the timer,
	 * so the new settings take effect on the next start.
	 */
	private List<String> setTaskElement( final DOMUIContext uiContext, final TaskableElement taskElement )
	{
		if( !Util.equals( this.taskElement, taskElement ) )
		{
			this.taskElement = taskElement;

			// remove all old parameter values
			taskParameterValues.clear();

			nodeChanged( uiContext );
			shutdownExecutor();
			return Arrays.asList( TimerElement.EditController.TASK_ELEMENT,
				TimerElement.EditController.TASK_PARAMETER_VALUE_MAP );
		}
		return Collections.emptyList();
	}

	private boolean isRepetitive()
	{
		return repetitive;
	}

	private List<String> setRepetitive( final DOMUIContext uiContext, final boolean repetitive )
	{
		if( !Util.equals( this.repetitive, repetitive ) )
		{
			this.repetitive = repetitive;
			nodeChanged( uiContext );
			shutdownExecutor();
			return Collections.singletonList( EditController.REPETITIVE );
		}
		return Collections.emptyList();
	}

	private int getNumber()
	{
		return number;
	}

	private List<String> setNumber( final DOMUIContext uiContext, final int number )
	{
		if( !Util.equals( this.number, number ) )
		{
			// Values above the unit's maximum are cut to that maximum; for example, 5000 in S
			// becomes 3600.
			if( number > timerUnit.getMaxValue() )
			{
				this.number = timerUnit.getMaxValue();
			}
			else
			{
				this.number = number;
			}

			shutdownExecutor();
			nodeChanged( uiContext );
			return Collections.singletonList( TimerElement.EditController.NUMBER );
		}
		return Collections.emptyList();
	}

	private TimerUnit getTimerUnit()
	{
		return timerUnit;
	}

	private List<String> setTimerUnit( final DOMUIContext uiContext, final TimerUnit timerUnit )
	{
		if( !Util.equals( this.timerUnit, timerUnit ) )
		{
			List<String> changedProperties = new ArrayList<>();
			changedProperties.add( EditController.TIMER_UNIT );

			this.timerUnit = timerUnit;

			// adjust number if the new timer unit would not allow it
			if( number > timerUnit.getMaxValue() )
			{
				changedProperties.addAll( setNumber( uiContext, timerUnit.getMaxValue() ) );
			}

			shutdownExecutor();
			nodeChanged( uiContext );
			return changedProperties;
		}
		return Collections.emptyList();
	}

	private void readElement( final DOMImportExportHandler importHandler, final LNElement element )
	{
		if( XMLUtil.containsAttribute( element, "taskElement" ) )
		{
			// The task node may not exist yet while importing, so the parameter values are
			// restored inside the deferred setter, once the task's parameter list is known.
			importHandler.addReferenceSetter( XMLUtil.getUUIDOrNull( element, "taskElement" ),
				new DOMImportExportHandler.DefaultReferenceSetter()
			{
				@Override
				public void setReference( final DOMNode foundNode )
				{
					taskElement = (TaskableElement)foundNode;
					List<LNElement> changedParameter = element.getChildren( "ChangedTaskParameterValue" );
					List<TaskParameter> taskParameters =
						taskElement.getTaskParameterHandler().getInputParameter();

					for( LNElement currentElement : changedParameter )
					{
						final String parameterName = XMLUtil.getString( currentElement, "parameterName" );
						for( TaskParameter parameter : taskParameters )
						{
							// A stored value is kept only when its name matches a current
							// parameter that has a type builder; any other stored value is
							// dropped.
							if( Util.equals( parameter.getName(), parameterName ) &&
								parameter.getDataTypeBuilder() != null )
							{
								taskParameterValues.put( parameter.getName(), parameter.getDataTypeBuilder()
									.getDataType().accept( Encodings.decodeFromXML(
										XMLUtil.getString( currentElement, "data" ) ) ) );
								break;
							}
						}
					}
				}
			} );
		}

		// A missing repetitive attribute defaults to true, the same as a new node.
		repetitive = XMLUtil.getBoolean( element, "repetitive", true );
		number = XMLUtil.getInteger( element, "number" );

		timerUnit = TimerUnit.valueOf( XMLUtil.getString( element, "timerUnit" ) );
	}

	/**
	 * Returns the live map rather than a copy, so the UI edits overrides in place; this is why
	 * setting TASK_PARAMETER_VALUE_MAP only signals the change.
	 */
	private Map<String, Data> getTaskParameterValues()
	{
		return taskParameterValues;
	}

	public static final class EditController extends AbstractDOMLeafEditController<TimerElement>
	{
		public static final String TASK_ELEMENT = "keyTask";
		public static final String TASK_PARAMETER_VALUE_MAP = "keyTaskParameterValueMap";
		public static final String REPETITIVE = "keyRepetitive";
		public static final String NUMBER = "keyNumber";
		public static final String TIMER_UNIT = "keyTimerUnit";

		public EditController( final TimerElement timerElement )
		{
			super( timerElement );
		}

		@Override
		protected Object doGetValue( final DOMUIContext uiContext, final TimerElement domObject, final String key )
		{
			if( Util.equals( key, TimerElement.EditController.TASK_ELEMENT ) )
			{
				return domObject.getTaskElement();
			}

			if( Util.equals( key, TimerElement.EditController.TASK_PARAMETER_VALUE_MAP ) )
			{
				return domObject.getTaskParameterValues();
			}

			if( Util.equals( key, TimerElement.EditController.REPETITIVE ) )
			{
				return domObject.isRepetitive();
			}

			if( Util.equals( key, TimerElement.EditController.NUMBER ) )
			{
				// The number is wrapped for formatted display; doSetValue accepts any Number back
				// and uses its int value.
				return new NaturalFormattedNumber( domObject.getNumber(), true );
			}

			if( Util.equals( key, TimerElement.EditController.TIMER_UNIT ) )
			{
				return domObject.getTimerUnit();
			}

			throw new IllegalArgumentException( "snh - unknown property key" );
		}

		@Override
		protected List<String> doSetValue( final DOMUIContext uiContext, final TimerElement domObject,
			final String key, final Object value )
		{
			if( Util.equals( key, TimerElement.EditController.TASK_ELEMENT ) )
			{
				return domObject.setTaskElement( uiContext, (TaskableElement)value );
			}

			if( Util.equals( key, TimerElement.EditController.TASK_PARAMETER_VALUE_MAP ) )
			{
				// what has happened: a task parameter has been changed.
				domObject.nodeChanged( uiContext );
				return Collections.singletonList( TimerElement.EditController.TASK_PARAMETER_VALUE_MAP );
			}

			if( Util.equals( key, TimerElement.EditController.REPETITIVE ) )
			{
				return domObject.setRepetitive( uiContext, (Boolean)value );
			}

			if( Util.equals( key, TimerElement.EditController.NUMBER ) )
			{
				return domObject.setNumber( uiContext, ((Number)value).intValue() );
			}

			if( Util.equals( key, TimerElement.EditController.TIMER_UNIT ) )
			{
				return domObject.setTimerUnit( uiContext, (TimerUnit)value );
			}

			throw new IllegalArgumentException( "snh - unknown property key" );
		}

		@Override
		public boolean doIsForcedProperty( final String key )
		{
			// Adds the parameter map key to the properties the base class already treats as
			// forced.
			return Util.equals( key, EditController.TASK_PARAMETER_VALUE_MAP ) || super.doIsForcedProperty( key );
		}
	}

	private class DashboardTimerComponent implements ActivatableDashboardComponent
	{
		@Override
		public void activate()
		{
			// nothing to do on activation
		}

		@Override
		public void deactivate()
		{
			// Deactivating the dashboard stops the timer; this is the link that startTimer sets up
			// by registering this component.
			shutdownExecutor();
		}

		@Override
		public void kill()
		{
			// nothing to release
		}
	}

	/**
	 * A timer's unit of measurement.
	 */
	public enum TimerUnit
	{
		S_1_25( UIText.DE("1/25 s") ), S( UIText.DE("s") ), MIN( UIText.DE("min") );

		private final UIText label;

		private TimerUnit( @NotNull final UIText label )
		{
			this.label = label;
		}

		/**
		 * Every unit's maximum equals one hour: 90000 × 40 ms, 3600 s and 60 min.
		 */
		public int getMaxValue()
		{
			switch( this )
			{
				case S_1_25 :
					return 3600 * 25;
				case S :
					return 3600;
				case MIN :
					return 60;
			}

			throw new IllegalArgumentException( "snh - unknown timer unit!" );
		}

		@Override
		public String toString()
		{
			// The localized label is what the UI shows when it lists the units.
			return DisplayDataFormatContextManager.toDisplayString( label );
		}
	}
}
