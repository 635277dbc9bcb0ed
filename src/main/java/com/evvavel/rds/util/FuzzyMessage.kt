/*
 * Holds fixed lists of loading-screen status phrases and returns a freshly shuffled copy of one of
 * them on each call. The messages list holds the general phrases, and messagesPro holds eleven
 * separate ones.
 */
package com.evvavel.rds.util

class FuzzyMessage {
    private val messages = listOf(
        "Connecting to RDS",
        "Establishing GPS Connection",
        "Enabling Rally Mode",
        "Installing Courage",
        "Watering the Tulips",
        "Feeding the Bugs",
        "Validating FIM regulations",
        "Installing the Rally Raid Lexicon",
        "Removing the asphalt",
        "Activating SOS System",
        "Installing sand whoops",
        "Locating nearby Beer suppliers",
        "Testing Internet Availability",
        "Loading FIM regulations",
        "Installing Waypoints",
        "Updating Roadbook Library",
        "Cleaning the Odometer",
        "Calibrating the Compass",
        "Preparing the Cockpit",
        "Activating Special Stages",
        "Deploying Speed Zones",
        "Masking Waypoints",
        "Measuring Rider's patience",
        "Synchronizing the Chronometer",
        "Checking for Events",
        "Preparing TSD countdown",
        "Preparing Live Tracking",
        "Registering Account",
        "Searching for Bluetooth controllers",
        "Cleaning GPS data",
        "Loading User Preferences",
        "Ordering Spare Parts",
        "Building a Legacy",
        "Changing the Future",
        "Messaging HAL9000",
        "Touching the Monolith",
        "Taking the Red Pill",
        "Searching shell for ghost",
        "Preparing the Roadbooks",
        "Enforcing Speed Zones",
        "Updating Event Database",
        "Adjusting the Timezone",
        "Installing On Screen Buttons",
        "Loading GPS Widget",
        "Downloading Briefings",
        "Installing Bookmarks",
        "Preparing Highlighter Pen"
    )
    private val messagesPro = listOf(
        "Calibrating the compass",
        "Establishing GPS connection",
        "Updating FIA/FIM regulations",
        "Installing the Rally Raid Lexicon",
        "Downloading Roadbooks",
        "Validating credentials",
        "Checking Internet connection",
        "Updating the Roadbook Library",
        "Connecting to RDS",
        "Searching for bluetooth remotes",
        "Searching for external buzzer",
    )
    // Return a new list with shuffled items
    fun shuffledMessages(): ArrayList<String> {
        // Copies messages so the shared list is never reordered; this copy is the only list that
        // shuffledMessages draws from.
        val shuffled = messages.toMutableList()
        // Shuffles in place, so each call can give a different order.
        shuffled.shuffle()
        // Wraps the result in a new ArrayList to match the return type, so callers can change it
        // without touching messages.
        return ArrayList(shuffled)
    }
}
