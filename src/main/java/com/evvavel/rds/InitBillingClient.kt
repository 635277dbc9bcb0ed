/*
 * Billing setup here consists solely of fetching product details.
 */
package com.evvavel.rds

suspend fun RoadbookDetail.initBillingClient() {
    getProductDetails()
}
