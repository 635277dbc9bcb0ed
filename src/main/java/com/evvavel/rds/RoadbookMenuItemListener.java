/*
 * Menu item listener bound to one country string. A click hands that country and the item to
 * RoadbookLibrary.onCountrySelected, then returns true to mark the click handled.
 */
package com.evvavel.rds;

import android.view.MenuItem;

public final class RoadbookMenuItemListener implements MenuItem.OnMenuItemClickListener {

    public final RoadbookLibrary library;

    public final String country;

    public RoadbookMenuItemListener(RoadbookLibrary roadbookLibrary, String country) {
        this.library = roadbookLibrary;
        this.country = country;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        RoadbookLibrary.onCountrySelected(this.library, this.country, menuItem);
        return true;
    }
}
