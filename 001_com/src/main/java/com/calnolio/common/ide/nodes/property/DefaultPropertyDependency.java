package com.calnolio.common.ide.nodes.property;

import com.calnolio.common.ide.nodes.IDENodeEditController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A dependency between a prerequisite IDE node property and a fixed collection of
 * dependent properties, all looked up by name.
 */
public class DefaultPropertyDependency implements PropertyDependency {

    private final IDENodeProperty prerequisite;
    private final Collection<IDENodeProperty> dependents;

    public DefaultPropertyDependency(String prerequisiteName, String... dependentNames) {
        // The prerequisite is not null-checked, unlike the dependents below, so an unknown
        // prerequisite name is stored as null.
        this.prerequisite = IDENodeEditController.getProperty(prerequisiteName);
        // Any unknown dependent name fails construction with a NullPointerException; the resulting
        // list is read-only and keeps the given order and duplicates.
        this.dependents = Arrays.stream(dependentNames)
                .map(IDENodeEditController::getProperty)
                .map(Objects::requireNonNull) // require all names to have a known property
                .collect(Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new),
                        Collections::unmodifiableList));
    }

    @Override
    public IDENodeProperty getPrerequisiteProperty() {
        return prerequisite;
    }

    @Override
    public Collection<IDENodeProperty> getDependentProperties(DependencyContext context) {
        // The context is ignored; the same fixed list is returned on every call.
        return dependents;
    }
}
