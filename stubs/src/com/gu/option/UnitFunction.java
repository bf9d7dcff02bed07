// Stand-in for com.gu:option, which no registry serves (see Option).
package com.gu.option;

public interface UnitFunction<T> {
	void apply(T value);
}
