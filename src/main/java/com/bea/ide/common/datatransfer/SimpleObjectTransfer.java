package com.bea.ide.common.datatransfer;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public abstract class SimpleObjectTransfer extends ByteArrayTransfer {
	
	private long startTime;
	private Object object;
	
	public Object getObject() {
		return object;
	}
	
	/**
	 * Keeps the object in memory and transfers only the current time stamp
	 * as a marker for it.
	 */
	public void javaToNative (Object object, TransferData transferData) {
		
		this.setObject(object);
		startTime = System.currentTimeMillis();
		if (transferData != null) {
			super.javaToNative(String.valueOf(startTime).getBytes(), transferData);
		}
	}
	
	/**
	 * Returns the kept object if the transferred time stamp matches the one
	 * written by javaToNative, otherwise null.
	 */
	public Object nativeToJava(TransferData transferData){
		byte[] bytes = (byte[])super.nativeToJava(transferData);
		long time = Long.parseLong(new String(bytes));
		if( startTime == time) {
			return getObject();
		}
		return null;
	}
	
	/**
	 * Set the object @param object
	 */
	public void setObject(Object object) {
		this.object = object;
	}
}
