/*
 * Declares an empty interface with no methods to implement.
 */
package com.cx.module.data.observer;

public interface IDataModuleObserver {

}
