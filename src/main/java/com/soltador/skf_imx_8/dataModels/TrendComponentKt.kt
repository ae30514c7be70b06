/*
 * Provides linear first-match lookups over trend component and threshold lists; each returns the
 * earliest element whose type equals the argument, or null when the list is empty or nothing
 * matches.
 */
@file:JvmName("TrendComponentKt")

package com.soltador.skf_imx_8.dataModels

import com.soltador.skf_imx_8.dataModels.Threshold.ThresholdType
import com.soltador.skf_imx_8.dataModels.TrendComponent.TrendComponentType

fun List<TrendComponent>.trendComponentForType(type: TrendComponentType): TrendComponent? {
    for (tc in this) {
        if (tc.type == type) return tc
    }
    return null
}

fun List<Threshold>.thresholdForType(type: ThresholdType): Threshold? {
    for (t in this) {
        if (t.type == type) return t
    }
    return null
}
