/*
 * Root module class that gives its fully qualified class name as the module name.
 */
package com.cx.base.module.common;

public class BaseModule {
    public static String getModuleName() {
        return BaseModule.class.getName();
    }
}
