package com.calnolio.sarah.base.customerprogram;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.calnolio.program.ProgramPaths;

/**
 * Stands in for the framework type {@code com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase}: the
 * customer's own program files (jar files in the directory {@value #DIRECTORY} of the program directory), which customer
 * code is compiled and run against.
 */
public class CustomerProgramFileManagerBase {

	/** The directory of the customer program files, below the program directory. */
	public static final String DIRECTORY = "customerprogram";

	private static final CustomerProgramFileManagerBase INSTANCE = new CustomerProgramFileManagerBase();

	protected CustomerProgramFileManagerBase() {
	}

	public static CustomerProgramFileManagerBase getInstance() {
		return INSTANCE;
	}

	/** The customer program's jar files, sorted by name; none if the directory doesn't exist. */
	public List<File> getCustomerProgramFilesForCompilation() {
		File[] jars = new File(ProgramPaths.get().programDirectory.path, DIRECTORY)
				.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(".jar"));
		List<File> files = new ArrayList<>(jars == null ? List.of() : Arrays.asList(jars));
		files.sort(null);
		return files;
	}
}
