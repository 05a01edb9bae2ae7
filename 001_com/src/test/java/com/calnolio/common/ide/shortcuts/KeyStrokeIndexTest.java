/*
 * Exercises KeyStrokeIndex, which is rebuilt from a list of key-stroke configurations and then
 * asked about conflicts per category and stroke and about the listeners bound to a stroke.
 * Listeners are dynamic proxies that answer only their category and identity-based equals and
 * hashCode. Any other call the index made would throw and fail the test. The first test shows that
 * a rebuild replaces what an earlier rebuild recorded.
 */
package com.calnolio.common.ide.shortcuts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Job 36: the shortcut dialog flags a key stroke bound to two actions that can be active at once.
 */
class KeyStrokeIndexTest {

	@Test
	void sameStrokeTwiceInOneCategoryIsAConflictUntilOneIsRebound() {
		IDEActionListener first = listener(AcceleratorCategory.EXPLORER_PERSPECTIVE);
		IDEActionListener second = listener(AcceleratorCategory.EXPLORER_PERSPECTIVE);
		KeyStrokeIndex index = new KeyStrokeIndex();

		// first binds NEW, and second binds COPY and NEW in the same category, so NEW is held by
		// two listeners.
		index.rebuild(Arrays.asList(config(first, LNKeyStroke.NEW), config(second, LNKeyStroke.COPY, LNKeyStroke.NEW)));
		assertTrue(index.isConflicted());
		assertTrue(index.hasConflict(AcceleratorCategory.EXPLORER_PERSPECTIVE, LNKeyStroke.NEW));
		assertEquals(Set.of(first, second), index.getListeners(AcceleratorCategory.EXPLORER_PERSPECTIVE, LNKeyStroke.NEW));

		// Rebuilding with second's NEW removed clears the conflict, so nothing from the previous
		// rebuild survives.
		index.rebuild(Arrays.asList(config(first, LNKeyStroke.NEW), config(second, LNKeyStroke.COPY)));
		assertFalse(index.isConflicted());
		assertFalse(index.hasConflict(AcceleratorCategory.EXPLORER_PERSPECTIVE, LNKeyStroke.NEW));
	}

	/** GENERAL strokes clash with every category; two specific categories never clash with each other. */
	@Test
	void generalStrokesClashWithEveryCategoryOthersOnlyWithThemselves() {
		IDEActionListener general = listener(AcceleratorCategory.GENERAL);
		IDEActionListener editor = listener(AcceleratorCategory.EDITOR);
		IDEActionListener usage = listener(AcceleratorCategory.USAGE_PERSPECTIVE);
		KeyStrokeIndex index = new KeyStrokeIndex();

		// A GENERAL and an EDITOR binding of SAVE clash, and the conflict is reported under both
		// categories.
		index.rebuild(Arrays.asList(config(general, LNKeyStroke.SAVE), config(editor, LNKeyStroke.SAVE)));
		assertTrue(index.isConflicted());
		assertTrue(index.hasConflict(AcceleratorCategory.GENERAL, LNKeyStroke.SAVE));
		assertTrue(index.hasConflict(AcceleratorCategory.EDITOR, LNKeyStroke.SAVE));
		assertFalse(index.hasConflict(AcceleratorCategory.USAGE_PERSPECTIVE, LNKeyStroke.SAVE),
				"only the GENERAL listener is active in the usage view");

		// EDITOR and USAGE_PERSPECTIVE share SAVE without clashing. hasConflict for GENERAL is
		// still true although no GENERAL listener is bound, so it can differ from isConflicted.
		index.rebuild(Arrays.asList(config(editor, LNKeyStroke.SAVE), config(usage, LNKeyStroke.SAVE)));
		assertFalse(index.isConflicted());
		assertFalse(index.hasConflict(AcceleratorCategory.EDITOR, LNKeyStroke.SAVE));
		assertTrue(index.hasConflict(AcceleratorCategory.GENERAL, LNKeyStroke.SAVE),
				"a GENERAL stroke would fire while either of them is active");
	}

	/** Only the first two strokes are offered in the dialog, and a configuration without a listener binds nothing. */
	@Test
	void onlyTwoSlotsOfRegisteredActionsCount() {
		IDEActionListener first = listener(AcceleratorCategory.EDITOR);
		IDEActionListener second = listener(AcceleratorCategory.EDITOR);
		KeyStrokeIndex index = new KeyStrokeIndex();

		// first's third stroke PASTE is ignored, leaving second as PASTE's only listener. The
		// configuration without a listener adds nothing to COPY, so first holds COPY alone.
		index.rebuild(Arrays.asList(config(first, LNKeyStroke.COPY, LNKeyStroke.CUT, LNKeyStroke.PASTE),
				config(second, LNKeyStroke.PASTE), config(null, LNKeyStroke.COPY)));
		assertFalse(index.isConflicted());
		assertEquals(Set.of(second), index.getListeners(AcceleratorCategory.EDITOR, LNKeyStroke.PASTE));
		assertEquals(Set.of(first), index.getListeners(AcceleratorCategory.EDITOR, LNKeyStroke.COPY));
	}

	/**
	 * Builds a configuration that binds the given strokes, in order, to the listener, which may be
	 * null.
	 */
	private static KeyStrokeConfiguration config(IDEActionListener listener, LNKeyStroke... strokes) {
		KeyStrokeConfiguration configuration = new KeyStrokeConfiguration();
		configuration.setActionListener(listener);
		configuration.addKeyStrokes(List.of(strokes));
		return configuration;
	}

	private static IDEActionListener listener(AcceleratorCategory category) {
		return (IDEActionListener) Proxy.newProxyInstance(KeyStrokeIndexTest.class.getClassLoader(),
				new Class<?>[] { IDEActionListener.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "getAcceleratorCategory":
							return category;
						case "equals":
							// Reference equality keeps two proxies of the same category distinct
							// inside the expected sets.
							return proxy == args[0];
						case "hashCode":
							return System.identityHashCode(proxy);
						default:
							// Any other method throws, so the test fails if the index calls more
							// than these three methods.
							throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
