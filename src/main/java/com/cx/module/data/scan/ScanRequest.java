/*
 * A value object naming a root path to scan plus optional path substrings to skip. equals and
 * hashCode cover both fields, so equal requests share one map key in FileScanManager. toString is
 * built from both fields and serves as the stored key for the last finish time.
 */
package com.cx.module.data.scan;

import android.text.TextUtils;

import java.util.Set;

public class ScanRequest {
	private String path = null;
	private Set<String> excludePath = null;

	public ScanRequest(String path) {
		this.path = path;
	}

	public ScanRequest(String path, Set<String> excludePath) {
		this.path = path;
		this.excludePath = excludePath;
	}

	public String getPath() {
		return path;
	}

	public Set<String> getExcludePath() {
		return excludePath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The exclude set is held by reference, so changing it after the request is used as a map
		// key changes its hash.
		result = prime * result + ((excludePath == null) ? 0 : excludePath.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScanRequest other = (ScanRequest) obj;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;

		if (excludePath == null) {
			if (other.excludePath != null)
				return false;
		} else if (!excludePath.equals(other.excludePath))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return "ScanRequest [path=" + this.path + ", excludePath=" + this.excludePath + "]";
	}

	/**
	 * Only the path is checked. A null or empty path is invalid, and the exclude set may be null.
	 */
	public boolean isValid() {
		if (TextUtils.isEmpty(path)) {
			return false;
		} else {
			return true;
		}
	}

}
