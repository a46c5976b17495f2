/*
 * Base for configs that fill the shared mIntMap from a JSON object.
 */
package com.cx.base.fsystem.model;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseConf {

	public HashMap<String, Integer> mIntMap = new HashMap<String, Integer>();

	abstract void json2Arr(JSONObject data);
}
