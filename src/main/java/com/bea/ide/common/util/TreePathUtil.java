package com.bea.ide.common.util;

import com.bea.ide.common.ui.INode;

import java.util.Stack;

import javax.swing.tree.TreePath;

/**
 * Utility class that provides several convenience methods for dealing
 * with the TreePath of a schema.
 */
public class TreePathUtil {
	
	/**
	 * Converts a given <code>INode</code> to a <code>TreePath</code>.
	 * @param node The <code>INode</code> to convert
	 * @return <code>TreePath</code> representation of the given <code>INode</code>
	 */
	public static TreePath getSchemaTreePathFromNode(INode node) {
		Stack nodes = new Stack();
		while(node != null) {
			nodes.push(node);
			node = node.getParent();
		}
		Object[] elements = new Object[nodes.size()];
		for(int i = 0; i < elements.length; i++) {
			elements[i] = nodes.pop();
		}
		TreePath treePath = new TreePath(elements);
		return treePath;
	}
	
}
