/*
 * Mutable holder for contact data fields that sorts by ascending _id, and any instance sorts after
 * null.
 */
package com.cx.tools.check.tel.sysapi;

public class ProjectArrange implements Comparable<ProjectArrange>{
	public int contact_id;
	public String mimetype;
	public String data1;
	public String data2;
	public int _id;

	@Override
	public int compareTo(ProjectArrange another) {
		if (another == null)
			return 1;
		return this._id - another._id;
	}
	
}
