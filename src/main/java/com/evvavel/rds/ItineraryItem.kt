/*
 * Declares ItineraryItem, an empty class with no members or state.
 */
package com.evvavel.rds

class ItineraryItem
