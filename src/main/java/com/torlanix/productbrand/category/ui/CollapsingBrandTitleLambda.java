/*
 * A Kotlin three-argument function object for a Compose measure block: it holds the heights, start
 * offsets, end padding and two state objects given to its constructor. On each invoke it passes
 * them, with the measure arguments, to measureCollapsingTitle and returns that result as is.
 */
package com.torlanix.productbrand.category.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import kotlin.jvm.functions.Function3;

/**
 * Captures values at creation and forwards them to CollapsingBrandTitleKt.measureCollapsingTitle,
 * together with the scope, measurable and constraints given at invoke.
 */
public final class CollapsingBrandTitleLambda implements Function3 {

    public final float expandedHeight;
    public final MutableState titleHeight;
    /**
     * Both state fields hold the state objects themselves, so every invoke passes the same holder
     * and not a value taken at construction.
     */
    public final State collapseFraction;
    public final float collapsedHeight;
    public final float expandedStart;
    public final float collapsedStart;
    public final int endPadding;

    public CollapsingBrandTitleLambda(float expandedHeight, MutableState titleHeight, State collapseFraction, float collapsedHeight, float expandedStart, float collapsedStart, int endPadding) {
        this.expandedHeight = expandedHeight;
        this.titleHeight = titleHeight;
        this.collapseFraction = collapseFraction;
        this.collapsedHeight = collapsedHeight;
        this.expandedStart = expandedStart;
        this.collapsedStart = collapsedStart;
        this.endPadding = endPadding;
    }

    /**
     * The three untyped arguments are cast to MeasureScope, Measurable and Constraints; an
     * argument of any other type throws ClassCastException.
     */
    @Override
    public final Object invoke(Object scope, Object measurable, Object constraints) {
        return CollapsingBrandTitleKt.measureCollapsingTitle(this.expandedHeight, this.titleHeight, this.collapseFraction, this.collapsedHeight, this.expandedStart, this.collapsedStart, this.endPadding, (MeasureScope) scope, (Measurable) measurable, (Constraints) constraints);
    }
}
