/*
 * Wraps a stored roadbook record for display and pairs it with a logo path. Every getter except
 * getCreatorLogo forwards straight to the wrapped record. The two setters write into that same
 * record, so a change made here is seen by any other code holding the same LocalRoadbook object,
 * and the reverse also holds. Nothing is cached here, so each read reflects the record's state at
 * that moment.
 */
package com.evvavel.rds;

import com.evvavel.rds.storage.LocalRoadbook;

/**
 * A roadbook as the screens show it: the stored LocalRoadbook, read through, plus the path of its
 * organiser's logo file ("" when there is none). Roadbook files are kept encrypted in the cache.
 */
public class Roadbook {
    /**
     * Set once in the constructor and never replaced; all record data is read from it on demand.
     */
    private final LocalRoadbook local;
    /**
     * The only value this class owns rather than forwards.
     */
    private final String creatorLogo;

    /**
     * Both references are stored as given, with no copy or null check; a null local makes every
     * forwarding call below throw NullPointerException.
     */
    public Roadbook(LocalRoadbook local, String creatorLogo) {
        this.local = local;
        this.creatorLogo = creatorLogo;
    }

    /**
     * Comes from the constructor, not from the record.
     */
    public String getCreatorLogo() { return creatorLogo; }

    public String getId() { return local.getId(); }
    public String getName() { return local.getName(); }
    public boolean getLoop() { return local.getLoop(); }
    public String getLocation() { return local.getLocation(); }
    public String getLocationEnd() { return local.getLocationEnd(); }
    public String getStatus() { return local.getStatus(); }
    public long getRentalEndda() { return local.getRentalEndda(); }
    /**
     * Writes into the wrapped record; this and setLiveTracking are the only two values this class
     * can change.
     */
    public void setRentalEndda(long rentalEndda) { local.setRentalEndda(rentalEndda); }
    public String getBannerUrl() { return local.getBannerUrl(); }
    public String getClaim() { return local.getClaim(); }
    public long getOpens() { return local.getOpens(); }
    public long getExpires() { return local.getExpires(); }
    public String getOrganizerUid() { return local.getOrganizerUid(); }
    public String getEvent() { return local.getEvent(); }
    public boolean getDisableForceOpen() { return local.getDisableForceOpen(); }
    public boolean getIgnoreWpts() { return local.getIgnoreWpts(); }
    public boolean getValidateByProximity() { return local.getValidateByProximity(); }
    public boolean getEnforceSpeedLimit() { return local.getEnforceSpeedLimit(); }
    public int getGlobalSpeedLimit() { return local.getGlobalSpeedLimit(); }
    public String getOrgaNumber() { return local.getOrgaNumber(); }
    public boolean getLiveTracking() { return local.getLiveTracking(); }
    /**
     * Like setRentalEndda, this forwards to the record, so the new flag is seen by every holder of
     * the same LocalRoadbook.
     */
    public void setLiveTracking(boolean liveTracking) { local.setLiveTracking(liveTracking); }
    public int getLiveTrackingInterval() { return local.getLiveTrackingInterval(); }
    public long getLiveTrackingBegda() { return local.getLiveTrackingBegda(); }
    public long getLiveTrackingEndda() { return local.getLiveTrackingEndda(); }
    /**
     * Coordinates come back as the strings the record holds; nothing here parses or checks them.
     */
    public String getStartLat() { return local.getStartLat(); }
    public String getStartLon() { return local.getStartLon(); }
    public String getEndLat() { return local.getEndLat(); }
    public String getEndLon() { return local.getEndLon(); }
    public String getSku() { return local.getSku(); }
    public double getPrice() { return local.getPrice(); }
    public int getDuration() { return local.getDuration(); }
    public String getMetadataUrl() { return local.getMetadataUrl(); }
    public String getEventItinerary() { return local.getEventItinerary(); }
    public String getDistance() { return local.getDistance(); }
    public String getAutonomy() { return local.getAutonomy(); }
    public String getWaypoints() { return local.getWaypoints(); }
    public String getFitnessPerc() { return local.getFitnessPerc(); }
    public String getTer01name() { return local.getTer01name(); }
    public String getTer01value() { return local.getTer01value(); }
    public String getTer02name() { return local.getTer02name(); }
    public String getTer02value() { return local.getTer02value(); }
    public String getTer03name() { return local.getTer03name(); }
    public String getTer03value() { return local.getTer03value(); }
    public String getDifficulty() { return local.getDifficulty(); }
    public String getNavigation() { return local.getNavigation(); }
    public String getFitness() { return local.getFitness(); }
    public String getDescription() { return local.getDescription(); }
    public String getCountryISO2() { return local.getCountryISO2(); }
    /**
     * Like the other getters, this forwards each call to the record with no default or conversion.
     */
    public int getNotes2close() { return local.getNotes2close(); }
}
