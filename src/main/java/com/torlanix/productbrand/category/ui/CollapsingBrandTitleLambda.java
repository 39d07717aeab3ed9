package com.torlanix.productbrand.category.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import kotlin.jvm.functions.Function3;

/**
 * Captures values at creation and forwards them to CollapsingBrandTitleKt.f, together with the
 * scope, measurable and constraints given at invoke.
 */
public final class CollapsingBrandTitleLambda implements Function3 {

    public final float firstFloat;
    public final MutableState mutableState;
    public final State state;
    public final float secondFloat;
    public final float thirdFloat;
    public final float fourthFloat;
    public final int intValue;

    public CollapsingBrandTitleLambda(float firstFloat, MutableState mutableState, State state, float secondFloat, float thirdFloat, float fourthFloat, int intValue) {
        this.firstFloat = firstFloat;
        this.mutableState = mutableState;
        this.state = state;
        this.secondFloat = secondFloat;
        this.thirdFloat = thirdFloat;
        this.fourthFloat = fourthFloat;
        this.intValue = intValue;
    }

    @Override
    public final Object invoke(Object o, Object o2, Object o3) {
        // The arguments arrive untyped. Callers must pass MeasureScope, Measurable and Constraints
        // in that order, or the casts throw ClassCastException.
        return CollapsingBrandTitleKt.f(this.firstFloat, this.mutableState, this.state, this.secondFloat, this.thirdFloat, this.fourthFloat, this.intValue, (MeasureScope) o, (Measurable) o2, (Constraints) o3);
    }
}
