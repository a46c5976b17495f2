/*
 * Predicate that data managers use to accept or reject a record.
 */
package com.cx.module.data.center;

public interface DataFilter<T> {
	public boolean isValid(T t);
}
