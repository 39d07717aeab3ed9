package com.torlanix.settings.referee

import com.torlanix.data.model.referee.RefereeLocationListInfo
import kotlin.math.cos
import kotlin.math.pow

/** Orders stores by their distance from ([lat], [lng]); a store without coordinates counts as farthest. */
class LocationRefereeComparator(private val lat: Double, private val lng: Double) : Comparator<RefereeLocationListInfo?> {
    override fun compare(a: RefereeLocationListInfo?, b: RefereeLocationListInfo?) = distance(a).compareTo(distance(b))

    /** Squared equirectangular distance: enough to order stores of one region. */
    private fun distance(store: RefereeLocationListInfo?): Double {
        val storeLat = store?.Latitude?.toDoubleOrNull() ?: return Double.MAX_VALUE
        val storeLng = store.Longitude?.toDoubleOrNull() ?: return Double.MAX_VALUE
        val x = (storeLng - lng) * cos(Math.toRadians((storeLat + lat) / 2))
        return x.pow(2) + (storeLat - lat).pow(2)
    }
}
