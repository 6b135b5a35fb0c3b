package com.garvadex.chemistconnect.fragments;

/**
 * A drawer fragment that is told when the drawer has just shown it.
 */
public interface ActivatedFragment {
	public void activatedFragment();
}
