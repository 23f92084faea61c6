package com.bea.ide.common.ui;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public interface INode {
	/**
	 * Gets the parent for the node. 
	 * 
	 * @return the parent.
	 */
	public INode getParent();
	
	/**
	 * Determines if node has children.
	 * @return true if has, otherwise false.
	 */
	public boolean hasChildren();
	
	/**
	 * Gets the children for the node. 
	 * 
	 * @return the children.
	 */
	public List <? extends INode> getChildren();
	
	/**
	 * Gets the label for the node.
	 * @return the label.
	 */
	public String getLabel();
	
	/**
	 * Gets the image for the node.
	 * @return the image.
	 */
	public Image getImage();
}
