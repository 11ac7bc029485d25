/*
 * Pairs a theory id and an exercise id with the time they were last opened, stored as a double.
 */
package com.zenrefen.de.model;

public class RecentlyOpened {

    private static final String TAG = "RecentlyOpened";

    public int theoryId;
    public int exerciseId;
    public double lastOpened;

    public RecentlyOpened () {}

    public RecentlyOpened (int theoryId, int exerciseId, double lastOpened) {
        this.theoryId = theoryId;
        this.exerciseId = exerciseId;
        this.lastOpened = lastOpened;
    }
}
