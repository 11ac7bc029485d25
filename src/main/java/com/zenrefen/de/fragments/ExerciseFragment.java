package com.zenrefen.de.fragments;

// SKELETON: to be written (issue 5).
public class ExerciseFragment extends FragmentWrapper {

	int structureId;

	public ExerciseFragment() {
	}

	public ExerciseFragment(int structureId) {
		this.structureId = structureId;
	}
}
