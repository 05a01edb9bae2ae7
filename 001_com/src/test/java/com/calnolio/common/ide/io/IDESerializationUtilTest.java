/*
 * Covers reading and writing IDE program files. A project with a start program is written for an
 * older language level and read back as an executable. Licence checks apply when a program is read
 * for running, and bytes that are not a program file are refused. The serialized content codec
 * must round-trip a tree and reject other objects, and a header without a program type must
 * survive being written again. Two legacy handlers are run on bare property containers to check
 * their conversions between versions.
 */
package com.calnolio.common.ide.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.execution.ExecutableIDEExternalAccessManager;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.version106.RQLEnumLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.RQLRoleOperationsNodeLegacyHandler;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCExecuteStatementNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Program files: a project saved for an older IDE version (its language level) is read back migrated to the current
 * version, with its nodes, their settings and references; a program that needs a licence is not read for running
 * without one; other files are refused.
 */
class IDESerializationUtilTest {

	/**
	 * Used both as user.home for the started IDE and as the place the program files are written.
	 */
	@TempDir
	Path dir;

	@Test
	void programSavedForTheOldestVersionOpensMigrated() throws Exception {
		// Must precede IDETestProject.start so that the IDE uses the temporary home.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		JDBCExecuteStatementNode statement = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, "Anlegen");
		ide.set(statement, JDBCExecuteStatementNode.PROPERTY_STATEMENT, VarChar.valueOf("DELETE FROM KUNDE"));
		ScriptMainClass program = ide.create(module, IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS, "Programm");
		// The program's start task is a reference to the statement node; it must still resolve
		// after reading.
		ide.set(program, ScriptMainClass.PROPERTY_START_TASK, statement);
		// Lowering the language level makes the file be written for that older version, which
		// forces a migration on reading.
		ide.set(ide.root(), ProjectNode.PROPERTY_PROJECT_LANGUAGE_LEVEL, IDEVersion.V105);

		File file = dir.resolve("programm.ide").toFile();
		// The arguments are the root, the UUID of the program to run and revision 0; the call
		// returns true when the file was written.
		assertTrue(IDESerializationUtil.writeIDEProgramToFile(file, ProcessLogger.EMPTY, (IDERootNode) ide.root(),
				program.getUUID(), Int32.valueOf(0)));
		// The IDE is closed before reading, so the read below works from the file alone.
		ide.close();

		// Reads the file as an executable program, with its header and migrated project tree.
		IDEProgram read = IDESerializationUtil.readExecutable(file);
		assertEquals(ProgramType.SCRIPT, read.getFileHeader().getProgramType());
		// the file was written at 105; the upgrade's last language level step is 1905
		assertEquals(IDEVersion.V1905, read.getProjectNode().getLanguageLevel());
		ScriptMainClass start = (ScriptMainClass) NodeResolver.findNodeInTree(read.getProjectNode(), program.getUUID());
		// A fresh access manager with an empty environment is enough to resolve the start-task
		// reference in the read tree.
		TaskNode startTask = start.getStartTask(new ExecutableIDEExternalAccessManager(EnvironmentConfiguration.EMPTY));
		assertEquals(statement.getUUID(), startTask.getUUID());
		// The statement keeps its parent module and its SQL text through the write and the
		// migration.
		assertEquals("Modul", startTask.getParent().getName().stringValue());
		assertEquals("DELETE FROM KUNDE", startTask.getProperties().get(JDBCExecuteStatementNode.PROPERTY_STATEMENT).toString());
	}

	@Test
	void programNeedingALicenceDoesNotRunWithoutOne() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		ScriptMainClass program = ide.create(module, IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS, "Programm");
		File free = dir.resolve("frei.ide").toFile();
		// Written while the program's licence type is still the default, so this file needs no
		// licence.
		IDESerializationUtil.writeIDEProgramToFile(free, ProcessLogger.EMPTY, (IDERootNode) ide.root(), program.getUUID(), Int32.valueOf(0));
		// Only the second file carries the SINGLE licence type.
		ide.set(program, AbstractMainClass.PROPERTY_LICENSE_TYPE, LicenseType.SINGLE);
		File licensed = dir.resolve("lizenz.ide").toFile();
		IDESerializationUtil.writeIDEProgramToFile(licensed, ProcessLogger.EMPTY, (IDERootNode) ide.root(), program.getUUID(), Int32.valueOf(0));
		ide.close();

		// The free file reads for running, and its header names the program's UUID as its main
		// class.
		assertEquals(program.getUUID(), IDESerializationUtil.readExecutableFromStream(new FileInputStream(free)).getFileHeader().getMainClassID());
		// With no licence present, reading the licensed file throws instead of returning a
		// program.
		assertThrows(LicenseException.class, () -> IDESerializationUtil.readExecutableFromStream(new FileInputStream(licensed)));
	}

	@Test
	void fileOfAnotherFormatIsRefused() {
		// A few bytes in another format must raise the format exception rather than be read as a
		// program.
		assertThrows(IDEFileFormatException.class,
				() -> IDESerializationUtil.readExecutable(new ByteArrayInputStream("PK\3\4".getBytes())));
	}

	/** A tree in the serialized content form reads back; a stream that holds another object is refused. */
	@Test
	void serializedContentReadsTreesAndRefusesOtherObjects() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		JDBCExecuteStatementNode statement = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, "Anlegen");
		ide.set(statement, JDBCExecuteStatementNode.PROPERTY_STATEMENT, VarChar.valueOf("DELETE FROM KUNDE"));
		// Serializes the whole tree at the current version, the form the codec writes.
		IDESerializedTree tree = IDESerializationUtil.serializeTree(ide.root(), IDEVersion.getCurrentVersion());
		ide.close();
		IDEFileSerializedContentHandler codec = new IDEFileSerializedContentHandler();
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		codec.writeContent(written, tree);
		// The content written by the codec reads back with equal serialized properties.
		assertEquals(tree.getSerializedProperties(), codec.readContent(new ByteArrayInputStream(written.toByteArray())).getSerializedProperties());

		ByteArrayOutputStream other = new ByteArrayOutputStream();
		// A valid Java serialization stream that holds a Point rather than a tree.
		new ObjectOutputStream(other).writeObject(new Point(1, 2));
		// The codec refuses a stream holding any other object with an IOException.
		assertThrows(IOException.class, () -> codec.readContent(new ByteArrayInputStream(other.toByteArray())));
	}

	@Test
	void headerOfAnOlderFileWithoutProgramTypeIsWrittenAgain() throws Exception {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// A header with revision 7 at version 105, later stripped of its program type.
		new IDEFileHeader(ProgramType.PROGRAM, UUID.NIL, LicenseType.NONE, null, Int32.valueOf(7), URI.NIL, UIName.NIL,
				Binary.NIL, IDEVersion.V105).write(written);
		// Removing the programType attribute from the written text imitates a header from an older
		// IDE; this relies on the exact text the writer produces.
		String olderHeader = written.toString(StandardCharsets.UTF_8).replace(" programType=\"PROGRAM\"", "");
		IDEFileHeader read = new IDEFileHeader(new ByteArrayInputStream(olderHeader.getBytes(StandardCharsets.UTF_8)));

		ByteArrayOutputStream writtenAgain = new ByteArrayOutputStream();
		read.write(writtenAgain);
		IDEFileHeader readAgain = new IDEFileHeader(new ByteArrayInputStream(writtenAgain.toByteArray()));
		// The missing program type stays null through a second write and read, while the revision
		// stays 7.
		assertEquals(null, readAgain.getProgramType());
		assertEquals(Int32.valueOf(7), readAgain.getProjectRevision());
	}

	@Test
	void enumWithEntriesButNoFieldsOpensMigrated() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		IDENodePropertiesContainer enumNode = new IDENodePropertiesContainer(null, IDENodeMetaInfo.NODE_ID_RQL_ENUM_NODE);
		// An enum with an empty field list.
		enumNode.putValue("propEnumFieldList", ReadableDataList.valueOf(IList.of()));
		// One constant entry under the enum.
		IDENodePropertiesContainer entry = new IDENodePropertiesContainer(enumNode, IDENodeMetaInfo.NODE_ID_RQL_CONSTANT_NODE);

		new RQLEnumLegacyHandler().convertToNextVersion(enumNode, null);
		ide.close();

		ReadableDataMap<UUID, Data> values = entry.getValue("propConstantDataStructureEntries");
		// With no fields, the converted entry holds a map of constant values with zero entries.
		assertEquals(0, values.size());
	}

	/** An object with a class, opened from a version before 111 and saved for it again, holds just its class and no namespace wrapper. */
	@Test
	void objectWithAClassSavedForAnOlderVersionLosesTheAddedWrapper() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		IDENodePropertiesContainer object = new IDENodePropertiesContainer(null, IDENodeMetaInfo.NODE_ID_RQL_OBJECT_NODE);
		IDENodePropertiesContainer objectClass = new IDENodePropertiesContainer(object, IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE);
		// The object lists its class as its only child, by element ID.
		object.putValue("childrenList", ReadableDataList.valueOf(IList.of(objectClass.getElementID())));
		RQLRoleOperationsNodeLegacyHandler handler = RQLRoleOperationsNodeLegacyHandler.createForObject();

		handler.convertToNextVersion(object, null);
		// Converting forward and then back again.
		handler.convertToPreviousVersion(object, null);
		ide.close();

		// The back conversion leaves only the class as the object's child, both as a child node
		// and in childrenList.
		assertEquals(List.of(objectClass), object.getChildren());
		assertEquals(List.of(objectClass.getElementID()), PropertyMapDataUtil.fromReadableDataList(object.getValue("childrenList")));
	}
}
