/*
 * Holds the outcome of one validation: messages grouped by validation state, plus an overall
 * state. The state starts with the value chosen by the factory, and each added message merges its
 * own state in through IDENodeValidationState.worstOf. Public factories create UNKNOWN and VALID
 * results. The package-private factories SCHEDULED and VALIDATING produce the interim results that
 * the node managers publish.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.text.DirectFormatter;
import com.calnolio.common.ide.text.IDEMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Ein Validierungsergebnis.
 *
 */
public final class ValidationResult implements Serializable {

    /**
     * Lists are created on first use, so a state with no messages has no key.
     */
    private final Map<IDENodeValidationState, List<IDEMessage>> messagesByState = new HashMap<>();

    private IDENodeValidationState state;

    private ValidationResult(IDENodeValidationState validationState) {
        state = validationState;
    }

    public static ValidationResult createUnknown() {
        return new ValidationResult(IDENodeValidationState.UNKNOWN);
    }

    public static ValidationResult createValid() {
        return new ValidationResult(IDENodeValidationState.VALID);
    }

    static ValidationResult createScheduled() {
        return new ValidationResult(IDENodeValidationState.SCHEDULED);
    }

    static ValidationResult createValidating() {
        return new ValidationResult(IDENodeValidationState.VALIDATING);
    }

    public void error(@NotNull Data msg) {
        addMessage(IDENodeValidationState.ERROR, new IDEMessage.DataMessage(msg));
    }

    public void error(IDEMessage msg) {
        addMessage(IDENodeValidationState.ERROR, msg);
    }

    public void warning(@NotNull Data msg) {
        addMessage(IDENodeValidationState.WARNING, new IDEMessage.DataMessage(msg));
    }

    public void invalidVersion() {
        addMessage(IDENodeValidationState.INVALID_VERSION,
                new IDEMessage.DataMessage(UIText.DE("Das Element ist in der eingestellten Zielversion nicht verf\u00fcgbar!")));
    }

    public void invalidVersion(@NotNull Data msg) {
        addMessage(IDENodeValidationState.INVALID_VERSION, new IDEMessage.DataMessage(msg));
    }

    @NotNull
    public List<Data> getValidationMessageTexts(IDENodeValidationState state) {
        // Each message is rendered with its own new DirectFormatter; a state without messages
        // gives a new empty list.
        if(messagesByState.containsKey(state)) {
            messagesByState.get(state).get(0).getMessageText(new DirectFormatter());

            return messagesByState.get(state).stream().
                    map(msg -> msg.getMessageText(new DirectFormatter())).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Returns the stored list itself when present, so callers see later additions. A state without
     * messages gives a new empty list that is not stored.
     */
    public List<IDEMessage> getValidationMessages(IDENodeValidationState state) {
        if(messagesByState.containsKey(state)) {
            return messagesByState.get(state);
        }
        return new ArrayList<>();
    }

    public IDENodeValidationState getValidationState() {
        return state;
    }

    private void addMessage(IDENodeValidationState state, IDEMessage message) {
        List<IDEMessage> messages = messagesByState.get(state);
        if (messages == null) {
            messages = new ArrayList<>();
            messagesByState.put(state, messages);
        }

        messages.add(message);
        // The state passed in is merged with the current one, not assigned, so adding a warning
        // after an error keeps whatever worstOf picks.
        this.state = IDENodeValidationState.worstOf(this.state, state);
    }
}
