/*
 * Entry for a recently visited exercise or theory, told apart by isTheory, with its visit time
 * stored as a double.
 */
package com.zenrefen.de.model;

public class Recents {
    private static final String TAG = "RecentVisited";

    public int id, difficulty, duration;
    public String problemSingle, problem, name;
    public double visitedDate;
    public boolean isTheory, isSolved, isProcessed;

    public Recents () {
        this.isTheory = false;
    }

    /**
     * Fills id, the texts, name, isTheory and visitedDate; difficulty and duration stay 0 and the
     * solved and processed flags stay false.
     */
    public Recents(int id, String problemSingle, String problem,
                   String name, boolean isTheory, double visitedDate, int position, int subPosition) {
        this.id = id;
        this.problemSingle = problemSingle;
        this.problem = problem;
        this.name = name;
        this.isTheory = isTheory;
        this.visitedDate = visitedDate;
    }
}
