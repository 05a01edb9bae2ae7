/*
 * Connects the IDE to a separately started Java VM through the Java Debug Interface and keeps its
 * breakpoints in step with the IDE's debug manager. createVmToDebug attaches over a socket,
 * resumes the VM and starts an EventDispatcher thread; initBreakPointEventRequest then creates
 * breakpoint requests for classes already loaded and class-prepare requests for the rest. The
 * dispatcher answers those class-prepare events by adding the missing breakpoints, marks the
 * session suspended on each hit, and clears the console's breakpoint and active-line state when
 * the VM disconnects. Helpers turn JDI locations into class names and display text.
 */
package com.calnolio.common.ide.debug;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.perspective.console.IDEConsolePerspective;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DebugUtils {

  /**
   * Attaches to a VM that listens (or is about to listen) on the given local socket port, resumes it and
   * starts a background thread dispatching its debug events.
   */
  @NotNull
  public static VirtualMachineWrapper createVmToDebug(final int port, final W_ObservableBoolean suspended,
                                                      final IDEContext context,
                                                      final IDEConsolePerspective console) throws IOException, IllegalConnectorArgumentsException {
    // Uses the socket attaching connector and sets only its port argument, leaving every other
    // argument at the connector's default.
    final AttachingConnector connector = findSocketAttachConnector();
    final Map<String, Connector.Argument> connectorArgs = connector.defaultArguments();
    connectorArgs.get("port").setValue(String.valueOf(port));
    // The VM was just started and listens on the port only once its debug agent is up: attach as soon as it does
    // (tried for ten seconds).
    VirtualMachine vm = null;
    // Only ConnectException is retried, with a 100 ms pause between attempts; the hundredth
    // failure is rethrown, and any other attach error propagates at once.
    for (int tries = 1; vm == null; tries++) {
      try {
        vm = connector.attach(connectorArgs);
      } catch (ConnectException e) {
        if (tries == 100) {
          throw e;
        }
        LockSupport.parkNanos(100_000_000L);
      }
    }
    // Events raised before the dispatcher starts stay in the VM's event queue until the dispatcher
    // reads them.
    vm.resume();
    new EventDispatcher(suspended, vm, context, console).start();
    return new VirtualMachineWrapper(vm);
  }

  /**
   * Initialize event requests for all breakpoints. Must be called when a new process gets debugged.
   */
  public static void initBreakPointEventRequest(@NotNull final VirtualMachineWrapper vmWrapper, final IDEContext context,
                                                final UUID consoleUUID) {
    final VirtualMachine vm = vmWrapper.getDelegate();
    final EventRequestManager reqManager = vm.eventRequestManager();
    // If the VM has loaded the class, breakpoints are requested now; otherwise a class-prepare
    // request filtered by its name lets the dispatcher request them once the class loads.
    for (String fullClassName : context.getDebugManager().getBreakpointClasses()) {
      final List<ReferenceType> matchingClasses = vm.classesByName(fullClassName);
      if (matchingClasses.isEmpty()) {
        final ClassPrepareRequest req = reqManager.createClassPrepareRequest();
        req.addClassFilter(fullClassName);
        req.enable();
      } else {
        // Only the first loaded class of that name gets breakpoints.
        final ReferenceType classType = matchingClasses.get(0);
        final Collection<CodePoint> breakpoints = context.getDebugManager().getBreakpointsForClass(classType.name());
        enableBreakPointEventRequest(vm, classType, breakpoints, context, consoleUUID);
      }
    }
  }

  /**
   * Disables, without deleting, every breakpoint request at the code point's class and line; other
   * requests stay untouched.
   */
  public static void removeBreakPoint(final VirtualMachineWrapper vmWrapper, final CodePoint cp) {
    final VirtualMachine vm = vmWrapper.getDelegate();
    vm.eventRequestManager().breakpointRequests().stream()
        .filter(breakpointRequest -> isBreakpointLocation(cp, breakpointRequest.location()))
        .forEach(EventRequest::disable);
  }

  @Nullable
  public static String extractClassName(final Location location) {
    try {
      final String sourcePath = location.sourcePath();
      final String withoutExt = sourcePath.substring(0, sourcePath.lastIndexOf('.'));
      return withoutExt.replace("\\", ".");
    } catch (final AbsentInformationException ignore) {
      return "";
    }
  }

  public static String formatLocation(final Location location) {
    if (location != null) {
      final int lineNumber = location.lineNumber();
      final String packageAndClass = location.declaringType().name();
      final int classIdx = packageAndClass.lastIndexOf('.');
      final String formattedLocation;
      if (classIdx == -1) {
        formattedLocation = packageAndClass;
      } else {
        final String packageOnly = packageAndClass.substring(0, classIdx);
        formattedLocation = packageAndClass.substring(classIdx + 1) + " (" + packageOnly + ")";
      }
      return String.format("%s:%s, %s", location.method().name(), lineNumber, formattedLocation);
    }
    return "Debug info not available";
  }

  public static void enableBreakPointEventRequest(final VirtualMachine vm, final ReferenceType classType, final Collection<CodePoint> bpsForClass,
                                                  final IDEContext context, final UUID consoleUUID) {
    final EventRequestManager eventReqMgr = vm.eventRequestManager();
    for (CodePoint bp : bpsForClass) {
      final int lineNumber = bp.getLineNumber() + 1;
      try {
        final List<Location> locations = classType.locationsOfLine(lineNumber);
        final IDEDebugManager breakpointManager = context.getDebugManager();
        final boolean bpLocationsFound = !locations.isEmpty();
        if (bpLocationsFound) {
          eventReqMgr.createBreakpointRequest(locations.get(0)).enable();
          breakpointManager.enableBreakpointForConsole(bp, consoleUUID, context);
        } else { // disable to update the gui
          breakpointManager.disableBreakpointForConsole(bp, consoleUUID, context);
        }
      } catch (AbsentInformationException e) {
        // Missing line information in the class becomes an IllegalArgumentException naming the
        // class and line.
        throw new IllegalArgumentException("The breakpoint location is invalid! classtype: " + classType + ", line number: " + lineNumber, e);
      }
    }
  }

  /**
   * Holds the attached VM; getDelegate returns it for JDI calls.
   */
  public static class VirtualMachineWrapper {

    private final VirtualMachine vm;

    public VirtualMachineWrapper(final VirtualMachine vm) {
      this.vm = vm;
    }

    public VirtualMachine getDelegate() {
      return vm;
    }
  }

  /**
   * Probes one JDI class; if it cannot be loaded, throws an LNIOException whose message asks the
   * user to copy the JDK's tools.jar into the directory below java.home given in the text and
   * restart.
   */
  public static void ensureJdiApiIsLoadable() throws IOException {
    try {
      Class.forName("com.sun.jdi.LocalVariable");
    } catch (ClassNotFoundException e) {
      final File toolsLocation = new File(System.getProperty("java.home"), "com/calnolio/lib/ext");
      final UITextBlock errorMsg = UITextBlock.textDE("Um das IDE-Debugging verwenden zu können, muss die JDI-Api verfügbar sein. \n" +
          "Diese API wird standardmäßig nicht mit dem Java Runtime Environment (JRE) ausgeliefert, \n" +
          "sondern ist in der Datei 'tools.jar' des Java Development Kit (JDK) enthalten. \n\n" +
          "Bitte kopieren Sie diese Datei in das Verzeichnis '%1' und starten die Anwendung erneut.")
          .param("%1", Text.valueOf(toolsLocation.getAbsolutePath()))
          .build();

      throw new LNIOException(errorMsg, e);
    }
  }

  /**
   * Returns the first attaching connector whose name ends with SocketAttach, or null if none does.
   */
  private static AttachingConnector findSocketAttachConnector() {
    final List<AttachingConnector> connectors = Bootstrap.virtualMachineManager().attachingConnectors();
    AttachingConnector connector = null;
    for (AttachingConnector ac : connectors) {
      if (ac.name().endsWith("SocketAttach")) {
        connector = ac;
        break;
      }
    }
    return connector;
  }

  /**
   * Reads the VM's event queue on its own thread until a disconnect event or an interrupt ends the
   * loop.
   */
  private static class EventDispatcher implements Runnable {
    private final W_ObservableBoolean suspended;
    private final VirtualMachine vm;
    private final IDEContext context;
    private final IDEConsolePerspective console;

    private EventDispatcher(final W_ObservableBoolean suspended, final VirtualMachine vm, final IDEContext context,
                            final IDEConsolePerspective console) {
      this.suspended = suspended;
      this.vm = vm;
      this.context = context;
      this.console = console;
    }

    private void start() {
      new Thread(this).start();
    }

    @Override
    public void run() {
      boolean moreEventsToCome = true;
      while (moreEventsToCome) {
        try {
          final EventQueue eventQueue = vm.eventQueue();
          final EventSet eventSet = eventQueue.remove();
          for (Event ev : eventSet) {
            // Once any handler returns false the flag stays false, yet the remaining events of the
            // current set are still handled before the loop stops.
            moreEventsToCome &= handleEvent(ev);
          }
        } catch (InterruptedException ignore) {
          moreEventsToCome = false; // stop the dispatch loop when interrupted
        }
      }
    }

    private boolean handleEvent(final Event event) {
      // Only locatable events leave the VM suspended; the start and class-prepare branches resume
      // it themselves.
      if (event instanceof VMStartEvent) {
        vm.resume();
        return true;
      }
      if (event instanceof LocatableEvent) {
        suspended.set(true);
        LocatableEventHandler handler = new LocatableEventHandler((LocatableEvent) event, context, console.getConsoleUUID());
        // The active line is recorded first, then the panels are updated on the Swing thread from
        // the handler built here.
        context.getDebugManager().setActiveLine(handler.getFullClassName(), handler.getLineNumber(), console.getConsoleUUID(), context);
        LNSwingUtilities.invokeLater(() -> console.updateDebugPanelsBy(handler));
        return true;  // stay suspended until the user presses a button
      }
      if (event instanceof ClassPrepareEvent) {
        final ReferenceType classType = ((ClassPrepareEvent) event).referenceType();
        // Breakpoints for the newly loaded class are requested before resuming, so none of its
        // code runs until they exist.
        enableBreakPointEventRequest(vm, classType,
                                     context.getDebugManager().getBreakpointsForClass(classType.name()), context, console.getConsoleUUID());
        vm.resume();
        return true;
      }
      if (event instanceof VMDeathEvent) {
        return true;  // keep listening until the disconnect event arrives
      }
      if (event instanceof VMDisconnectEvent) {
        console.updateDebugPanelsBy(null);
        context.getDebugManager().removeAllBreakPointStatesForConsole(console.getConsoleUUID(), context);
        context.getDebugManager().removeActiveLineForConsole(console.getConsoleUUID(), context);
        return false;  // stop listening for events
      }
      // Any other event type throws out of run and ends the dispatcher thread.
      throw new IllegalStateException("snh: this event was not expected! event: " + event);
    }
  }

  /**
   * True only when the location's line equals the code point's line plus one and its source path
   * up to the first dot, with backslashes turned into dots, equals the code point's class name;
   * missing source information gives false.
   */
  private static boolean isBreakpointLocation(final CodePoint bp, final Location location) {
    try {
      final boolean lineMatches = bp.getLineNumber() + 1 == location.lineNumber(); // all lineNumbers are off by one!
      final String locationClassName = location.sourcePath().substring(0, location.sourcePath().indexOf('.')).replace("\\", ".");
      final boolean classMatches = bp.getClassName().equals(locationClassName);
      return lineMatches && classMatches;
    } catch (final AbsentInformationException ignore) {
    }
    return false;
  }

}
