package com.evvavel.rds

/**
 * Fetches product details first, so showDetails renders fresh data; buttons stay deactivated until
 * the download state is refreshed.
 */
suspend fun RoadbookDetail.updateAfterBillingSetup() {
    getProductDetails()
    showDetails(productDetails, buttonsDeactivated = true)
    refreshDownloadState()
}
