/*
 * Holds two final references; with no equals or hashCode, pairs compare by identity.
 */
package com.quavivex.android.luckchick.model;

/**
 * Two values handed on together, such as a view and the data it waits for.
 */
public class Pair<F, S> {
	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
