// Stand-in for com.gu:option, which no registry serves: the members that the served directory
// chooser library (net.rdrei.android.dirchooser) calls, and no more.
package com.gu.option;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Option<T> {

	private static final Option<Object> NONE = new Option<Object>(null);

	private final T value;

	private Option(T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static <T> Option<T> none() {
		return (Option<T>) NONE;
	}

	public static <T> Option<T> some(T value) {
		if (value == null)
			throw new NullPointerException("some(null)");
		return new Option<T>(value);
	}

	public static <T> Option<T> option(T value) {
		return value == null ? Option.<T> none() : new Option<T>(value);
	}

	public T get() {
		if (value == null)
			throw new NoSuchElementException("none.get()");
		return value;
	}

	public void foreach(UnitFunction<T> function) {
		if (value != null)
			function.apply(value);
	}
}
