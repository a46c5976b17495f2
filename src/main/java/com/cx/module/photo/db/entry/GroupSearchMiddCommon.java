/*
 * A serializable ArrayList of SearchMiddCommon entries, with no added behaviour.
 */
package com.cx.module.photo.db.entry;

import java.util.ArrayList;

public class GroupSearchMiddCommon extends ArrayList<SearchMiddCommon> {
	private static final long serialVersionUID = 1L;
}
