/*
 * Builds ModuleEvent objects in one place. Normal events get resultCode 0 and at most one payload:
 * a single object, a list, or an Intent. Error events carry the given code and message.
 */
package com.cx.base.utils;

import android.content.Intent;

import com.cx.base.module.common.event.ModuleEvent;
import com.cx.base.module.common.event.ModuleEvent.Type;

import java.util.List;

public class ModuleEventFactory {

	public static <T> ModuleEvent<T> createNormalEvent(T data, Type type) {
		ModuleEvent<T> event = new ModuleEvent<T>();
		event.type = type;
		event.resultCode = 0;
		event.dataObject = data;
		return event;
	}

	/**
	 * A List argument picks this overload over the generic one, so the list lands in listObjects
	 * and not in dataObject.
	 */
	public static <T> ModuleEvent<T> createNormalEvent(List<T> lists, Type type) {
		ModuleEvent<T> event = new ModuleEvent<T>();
		event.type = type;
		event.resultCode = 0;
		event.listObjects = lists;
		return event;
	}
	
	public static <T> ModuleEvent<T> createNormalEvent(Intent intent, Type type) {
		ModuleEvent<T> event = new ModuleEvent<T>();
		event.type = type;
		event.resultCode = 0;
		event.intent = intent;
		return event;
	}
	
	public static <T> ModuleEvent<T> createNormalNullDataEvent(Type type){
		ModuleEvent<T> event = new ModuleEvent<T>();
		event.type = type;
		event.resultCode = 0;
		return event;
	}
	
	/**
	 * errorCode is stored as given. Passing 0 makes the event's code the same as a normal event's.
	 */
	public static <T> ModuleEvent<T> createErrorEvent(Type type, int errorCode, String errorMessage) {
		ModuleEvent<T> event = new ModuleEvent<T>();
		event.type = type;
		event.resultCode = errorCode;
		event.errorMsg = errorMessage;
		return event;
	}
	
	public static <T> ModuleEvent<T> createErrorDataEvent(Intent intent,Type type, int errorCode, String errorMessage) {
		ModuleEvent<T> event = new ModuleEvent<T>();
		event.intent = intent;
		event.type = type;
		event.resultCode = errorCode;
		event.errorMsg = errorMessage;
		return event;
	}

}
