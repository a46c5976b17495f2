/*
 * Base class for parameter holders that fill their fields from a file under a given directory
 * path.
 */
package com.cx.tools.fsystem;

/**
 * 设备信息、用户信息等
 */
public abstract class AbstractParams {

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void loadParamFromFile(String dirPath);

}
