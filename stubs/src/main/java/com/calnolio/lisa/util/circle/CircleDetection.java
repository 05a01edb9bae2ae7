package com.calnolio.lisa.util.circle;

/** Stands in for the framework type {@code com.calnolio.lisa.util.circle.CircleDetection}. */
public class CircleDetection {
}
