package com.bea.ide.common.util;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * <code>SwingUtil</code> provides several convenience methods related to Swing.
 */
public class SwingUtil {
	
	/**
	 * This API converts the given <code>Image</code> to a fully buffered
	 * <code>BufferedImage</code> with an alpha channel.
	 *
	 * @param originalImage The <code>Image</code> to convert to a fully-buffered
	 * representation
	 * @return The fully-buffered <code>BufferedImage</code>, or <code>null</code>
	 * if the given image is <code>null</code>
	 */
	public static Image bufferImage(Image originalImage) {
		BufferedImage buffered = null;
		if (originalImage != null) {
			// ImageIcon waits for the image to load so its size is known. A failed load reports -1
			// and is rejected by the size check.
			ImageIcon buffer = new ImageIcon(originalImage);
			if (buffer.getIconHeight() < 1 || buffer.getIconWidth() < 1) {
				throw new IllegalArgumentException("attempt to buffer image with illegal size: "
						+ buffer.getIconWidth() + "x" + buffer.getIconHeight());
			}
			buffered = new BufferedImage(buffer.getIconWidth(), buffer
					.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = buffered.createGraphics();
			// Src writes source pixels, alpha included, directly rather than blending them.
			graphics.setComposite(AlphaComposite.Src);
			graphics.drawImage(originalImage, 0, 0, null);
			graphics.dispose();
		}
		return buffered;
	}

	/**
	 * If we're not in the Swing dispatch thread, execute the <code>Runnable</code> in the
	 * Swing dispatch thread, and wait for it to complete. If we are already in the Swing
	 * dispatch thread, execute the <code>Runnable</code> while we're here.
	 */
	public static void invokeAndWaitIfBackground(Runnable runnable) {
		// Runs directly on the dispatch thread, since invokeAndWait throws an Error when called
		// from it.
		if(SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch(Exception e) {
				// An interrupt or an exception from the runnable is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Walks up the Swing hierarchy and returns the first
	 * <code>Window</code> found, starting with the passed-in component itself.
	 * @param component - the component to function on
	 * @return <code>Container</code> found
	 */
	public static Container getRootDialogOrWindow(Component component) {
		// Returns null when no Window ancestor exists or the component is null.
		if(component == null || component instanceof Window) {
			return (Container)component;
		}
		return getRootDialogOrWindow(component.getParent());
	}

}
