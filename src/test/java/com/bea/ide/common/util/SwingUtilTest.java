/*
 * Tests helpers of SwingUtil and TreePathUtil. The tests cover copying an image into an ARGB
 * buffer, running a task on the event thread and waiting for it, finding the window that holds a
 * component, and building a tree path from the root down to a node. The nested Node class gives
 * the path test a small INode tree.
 */
package com.bea.ide.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bea.ide.common.ui.INode;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingUtilTest {

	@Test
	public void buffersImages() {
		// A 3x2 image with pixels set at two opposite corners, so the test notices a copy that
		// drops or shifts pixels.
		BufferedImage original = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		original.setRGB(0, 0, 0xff0000);
		original.setRGB(2, 1, 0x00ff00);
		BufferedImage buffered = (BufferedImage) SwingUtil.bufferImage(original);
		assertEquals(BufferedImage.TYPE_INT_ARGB, buffered.getType());
		// getRGB returns default ARGB values for both image types, so the opaque source pixels
		// compare equal only if they were copied unchanged.
		assertArrayEquals(original.getRGB(0, 0, 3, 2, null, 0, 3), buffered.getRGB(0, 0, 3, 2, null, 0, 3));
		assertNull(SwingUtil.bufferImage(null));
		// An image made from an empty byte array has no known width or height, and bufferImage is
		// expected to reject it.
		Image empty = Toolkit.getDefaultToolkit().createImage(new byte[0]);
		try {
			SwingUtil.bufferImage(empty);
			fail("buffered an image with no size");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void runsOnTheEventThreadAndWaits() {
		final List<String> steps = new ArrayList<String>();
		// The test runs off the event thread, so the outer task should run on the event thread and
		// finish before this call returns. The nested call is already on that thread and should
		// run at once, which gives the order checked below.
		SwingUtil.invokeAndWaitIfBackground(new Runnable() {
			public void run() {
				steps.add("outer on event thread " + SwingUtilities.isEventDispatchThread());
				SwingUtil.invokeAndWaitIfBackground(new Runnable() {
					public void run() {
						steps.add("inner at once");
					}
				});
				steps.add("outer done");
			}
		});
		assertEquals("[outer on event thread true, inner at once, outer done]", steps.toString());
		final IllegalStateException thrown = new IllegalStateException("task failed");
		try {
			SwingUtil.invokeAndWaitIfBackground(new Runnable() {
				public void run() {
					throw thrown;
				}
			});
			fail("swallowed the task's exception");
		} catch (RuntimeException e) {
			// The task's own exception is expected two causes deep, so both wrappers must keep the
			// cause chain.
			assertSame(thrown, e.getCause().getCause());
		}
	}

	@Test
	public void findsTheEnclosingWindow() {
		JFrame frame = new JFrame();
		JDialog dialog = new JDialog(frame);
		// The frame and dialog are never shown, but they are disposed in the finally block to
		// release their native resources.
		try {
			JButton button = new JButton();
			JPanel panel = new JPanel();
			panel.add(button);
			frame.getContentPane().add(panel);
			JButton inDialog = new JButton();
			dialog.getContentPane().add(inDialog);
			assertSame(frame, SwingUtil.getRootDialogOrWindow(button));
			assertSame(dialog, SwingUtil.getRootDialogOrWindow(inDialog));
			assertSame(frame, SwingUtil.getRootDialogOrWindow(frame));
		} finally {
			dialog.dispose();
			frame.dispose();
		}
	}

	/** A caller's tree node. */
	static class Node implements INode {
		private final Node parent;
		private final String label;
		private final List<Node> children = new ArrayList<Node>();

		/**
		 * The constructor adds the node to its parent's children, so building the nodes alone
		 * builds the tree.
		 */
		Node(Node parent, String label) {
			this.parent = parent;
			this.label = label;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		public INode getParent() { return parent; }
		public boolean hasChildren() { return !children.isEmpty(); }
		public List<Node> getChildren() { return children; }
		public String getLabel() { return label; }
		public org.eclipse.swt.graphics.Image getImage() { return null; }
		public String toString() { return label; }
	}

	@Test
	public void treePathRunsFromTheRootDown() {
		Node root = new Node(null, "schema");
		Node element = new Node(root, "element");
		Node attribute = new Node(element, "attribute");
		// The sibling checks that the path holds only ancestors, not their other children.
		new Node(element, "sibling");
		assertEquals("[schema, element, attribute]", TreePathUtil.getSchemaTreePathFromNode(attribute).toString());
		// A root gives a path holding only itself.
		assertEquals("[schema]", TreePathUtil.getSchemaTreePathFromNode(root).toString());
	}
}
