package com.torlanix.data.model.recommendprodcut

/** Where a recommended card was shown: the recommendation's [source] and the card's [position]. */
class RecommendProductTrackingInfo(val source: String, val position: Int)
