package ln.base_util.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase;

/**
 * Stands in for the framework type {@code ln.base_util.classloader.CustomerProgramFileClassLoader}: loads classes from the
 * customer program files ({@link CustomerProgramFileManagerBase}) on top of a parent class loader.
 */
public final class CustomerProgramFileClassLoader {

	private static final Map<ClassLoader, ClassLoader> LOADERS = new WeakHashMap<>();

	private CustomerProgramFileClassLoader() {
	}

	/** The class loader over the customer program files with {@code parent} as parent (one per parent). */
	public static synchronized ClassLoader getLoader(ClassLoader parent) {
		return LOADERS.computeIfAbsent(parent, p -> {
			List<File> files = CustomerProgramFileManagerBase.getInstance().getCustomerProgramFilesForCompilation();
			URL[] urls = new URL[files.size()];
			for (int i = 0; i < urls.length; i++) {
				try {
					urls[i] = files.get(i).toURI().toURL();
				} catch (MalformedURLException e) {
					throw new IllegalStateException(e);
				}
			}
			return new URLClassLoader("customer program", urls, p);
		});
	}

	/**
	 * Called when a run starts, before it takes its class loader: the class loaders made so far are not handed out any
	 * more, so the next {@link #getLoader(ClassLoader)} loads the customer program files as they are now (no classes of a
	 * former run wrapped into the new one). The meaning is taken from the one caller (an execution context's start).
	 */
	public static synchronized void wrappedClientBlocker() {
		LOADERS.clear();
	}
}
