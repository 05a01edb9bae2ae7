package calnolio.api.dashboard.fidataaccess;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.text.NameData;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.ExternalAccessManager}: the access to
 * the FI data model server (its elements, names, URI paths, connection nodes and licence).
 * <p>
 * The FI data model server can't be had: this is a plain stand-in without a server. It knows no FI elements, no
 * names and no connection nodes, finds no URI paths and holds no licence; an application that has a server connection
 * registers its own manager with {@link #setInstance}.
 */
public class ExternalAccessManager {
	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.ExternalAccessManager.IdentifiableKey}: the kind of object a name is looked up for. */
	public enum IdentifiableKey {
		DEFAULT, ACCOUNTING_AREA_KEY, INSTANCE_DOCUMENT_KEY
	}

	/** The connection nodes (JDBC connections) the FI data model server keeps. */
	public interface ConnectionNodeModelAccess {
		/** Supplies the connection nodes to choose from. */
		Supplier<List<?>> getConnectionNodeSearchSupplier(UIContext context);

		/** Maps a connection node to the place it is shown at. */
		Function<Object, Object> readConnectionNodeNavigationPointFunction(UIContext context);

		/** Maps a connection node's object ID to its JDBC configuration; {@code null} for unknown IDs. */
		Function<Object, Object> readConnectionNodeJDBCCDatabaseConfigFunction();
	}

	private static volatile ExternalAccessManager instance = new ExternalAccessManager();

	private final Map<IdentifierFieldDataType, FIDataModelAccess> modelAccess = new EnumMap<>(IdentifierFieldDataType.class);
	private volatile boolean eventHandlingEnabled = true;

	protected ExternalAccessManager() {
	}

	public static ExternalAccessManager getInstance() {
		return instance;
	}

	/** Registers the manager of an application with a server connection. */
	public static void setInstance(ExternalAccessManager manager) {
		instance = manager;
	}

	/** The access to the FI data model elements identified the given way. */
	public synchronized FIDataModelAccess getFIDataModelAccess(IdentifierFieldDataType type) {
		return modelAccess.computeIfAbsent(type, FIDataModelAccess::new);
	}

	/** The name of the object with the ID; {@code null} when it is unknown (without a server: always). */
	public NameData getIdentifiableName(IdentifiableKey key, long objectID) {
		return null;
	}

	/** The URI paths of the objects, as a report; {@code null} when none could be read (without a server: always). */
	public SimpleTableReport getURIPathes(Collection<?> objectIDs, String prefix) {
		return null;
	}

	/** The licence the server granted; {@code null}: without a licence server no licence is granted. */
	public License getLicense() {
		return null;
	}

	/** While disabled, changes of the FI data model are not handed to listeners. */
	public void setEventHandlingEnabled(boolean enabled) {
		this.eventHandlingEnabled = enabled;
	}

	public boolean isEventHandlingEnabled() {
		return eventHandlingEnabled;
	}

	/** The connection nodes of the server; without a server there are none. */
	public ConnectionNodeModelAccess getConnectionNodeModelAccess() {
		return new ConnectionNodeModelAccess() {
			@Override
			public Supplier<List<?>> getConnectionNodeSearchSupplier(UIContext context) {
				return List::of;
			}

			@Override
			public Function<Object, Object> readConnectionNodeNavigationPointFunction(UIContext context) {
				return node -> null;
			}

			@Override
			public Function<Object, Object> readConnectionNodeJDBCCDatabaseConfigFunction() {
				return objectID -> null;
			}
		};
	}
}
