package com.calnolio.lisa.applicationframe.navigation;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.NavigationManager}.
 * <p>
 * Keeps a history of navigation points per history key (each section has its own) and gives the back and forward
 * actions that walk it. Navigations made by walking the history are not recorded again.
 */
public class NavigationManager {

	/** The points of one history and where in it the user is. */
	private static final class History {
		private final List<InternalNavigationPoint> points = new ArrayList<>();
		private int current = -1;
		private final List<AbstractUserAction> backActions = new ArrayList<>();
		private final List<AbstractUserAction> forwardActions = new ArrayList<>();

		boolean canGoBack() {
			return current > 0;
		}

		boolean canGoForward() {
			return current < points.size() - 1;
		}
	}

	private final Map<String, History> histories = new HashMap<>();
	private boolean walking;

	private History history(String historyKey) {
		return histories.computeIfAbsent(historyKey, k -> new History());
	}

	/** Records that the user got to {@code point} (by other means than the back and forward actions). */
	public void navigationPerformed(InternalNavigationPoint point) {
		if (point == null || walking) {
			return;
		}
		History history = history(point.getHistoryKey());
		if (history.current >= 0 && Objects.equals(history.points.get(history.current), point)) {
			return;
		}
		history.points.subList(history.current + 1, history.points.size()).clear();
		history.points.add(point);
		history.current = history.points.size() - 1;
		updateActions(history);
	}

	/** Goes to {@code point}; when it got there, the point is recorded in its history. */
	public void navigateTo(UIContext uiContext, InternalNavigationPoint point) {
		point.navigate(uiContext, new NavigationObserver() {
			@Override
			public void navigationSucceeded() {
				navigationPerformed(point);
			}

			@Override
			public void navigationExceptionOccurred(NavigationException exception) {
				// the user stays where he is; nothing to record
			}
		});
	}

	/** @return the action that goes back in history {@code historyKey}; enabled while there is a point before */
	public AbstractUserAction createBackNavigateUserAction(UIContext uiContext, String historyKey, boolean showName) {
		return createWalkAction(uiContext, historyKey, -1, showName);
	}

	/** @return the action that goes forward in history {@code historyKey}; enabled while there is a point after */
	public AbstractUserAction createNextNavigateUserAction(UIContext uiContext, String historyKey, boolean showName) {
		return createWalkAction(uiContext, historyKey, 1, showName);
	}

	private AbstractUserAction createWalkAction(UIContext uiContext, String historyKey, int step, boolean showName) {
		History history = history(historyKey);
		AbstractUserAction action = new AbstractUserAction(uiContext, UIText.DE(step < 0 ? "Zurück" : "Vorwärts"),
				step < 0 ? Symbol.ARROW_LEFT_16 : Symbol.ARROW_RIGHT_16) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void execute(ActionEvent e) {
				walk(getUIContext(), history, step);
			}
		};
		action.setTooltip(action.getName());
		action.setAccelerator(LNKeyStroke.create(step < 0 ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
		action.setDisplayTextOnButton(showName);
		(step < 0 ? history.backActions : history.forwardActions).add(action);
		updateActions(history);
		return action;
	}

	/** Goes {@code step} points back (negative) or forward in {@code history}, skipping points that fail. */
	private void walk(UIContext uiContext, History history, int step) {
		int target = history.current + step;
		while (target >= 0 && target < history.points.size()) {
			boolean[] succeeded = new boolean[1];
			walking = true;
			try {
				history.points.get(target).navigate(uiContext, new NavigationObserver() {
					@Override
					public void navigationSucceeded() {
						succeeded[0] = true;
					}

					@Override
					public void navigationExceptionOccurred(NavigationException exception) {
						succeeded[0] = false;
					}
				});
			} finally {
				walking = false;
			}
			if (succeeded[0]) {
				history.current = target;
				break;
			}
			// an invalid point (e.g. of a deleted element) is dropped from the history
			history.points.remove(target);
			if (step < 0) {
				history.current--;
				target--;
			}
		}
		updateActions(history);
	}

	private static void updateActions(History history) {
		for (AbstractUserAction action : history.backActions) {
			action.setEnabled(history.canGoBack());
		}
		for (AbstractUserAction action : history.forwardActions) {
			action.setEnabled(history.canGoForward());
		}
	}
}
