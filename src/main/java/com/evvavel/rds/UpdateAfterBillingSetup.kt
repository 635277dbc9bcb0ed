package com.evvavel.rds

/**
 * Fetches product details first, then the purchases already made, so the roadbook state is refreshed
 * with fresh billing data.
 */
suspend fun RoadbookDetail.updateAfterBillingSetup() {
    getProductDetails()
    queryPurchases()
    updateRoadbook(now, true)
}
