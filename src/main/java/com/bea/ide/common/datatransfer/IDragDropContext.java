package com.bea.ide.common.datatransfer;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public interface IDragDropContext {

    /**
     * determine if data flavor is supported
     * @param datatflavor data flavor
     * @return true if it is, otherwise false
     */
    public boolean isDataFlavorSupported(DataFlavor datatflavor);
	
    /**
     * get data flavor
     * @return data flavor
     */
	public DataFlavor[] getDataFlavors();
	
	/**
	 * get source action 
	 * @return source action
	 */
	public int getSourceActions();
	
	/**
	 * get componet
	 * @return component
	 */
	public Component getComponent();
	
	/**
	 * get transfer object
	 * @return transferable object
	 */
	public Transferable getTransferable();
	
	/**
	 * get action
	 * @return action
	 */
	public int getAction();
	
	/**
	 * get drop point
	 * @return drop point
	 */
	public Point getLocation();
	
}
