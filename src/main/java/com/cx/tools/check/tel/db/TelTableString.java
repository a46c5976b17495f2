package com.cx.tools.check.tel.db;

/**
 * One table of check.db, as TelTableManager creates and versions it.
 */
public interface TelTableString {

	int getTableVersion();

	String getTableName();

	String getCreateTableString();
}
