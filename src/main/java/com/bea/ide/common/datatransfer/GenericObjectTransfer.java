package com.bea.ide.common.datatransfer;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class GenericObjectTransfer<T> extends ByteArrayTransfer {
    
    private long startTime;
    private T object;
    private final String TYPE_NAME;
    private final int TYPEID;
    
    public GenericObjectTransfer(Class<T> type) {
        TYPE_NAME = type.getName() + System.currentTimeMillis() + ":" + hashCode();
        TYPEID = registerType(TYPE_NAME);
    }
    
    public T getObject() {
        return object;
    }
    
    /**
     * Keeps the object in memory and transfers only the current time stamp
     * as a marker for it.
     */
    public void javaToNative (Object object, TransferData transferData) {
        
        this.setObject((T)object);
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
     * Set the object
     * @param object
     */
    public void setObject(T object) {
        this.object = object;
    }
    
    protected int[] getTypeIds() {
        return new int[]{TYPEID};
    }
    
    protected String[] getTypeNames() {
        return new String[] {TYPE_NAME};
    }
}
