/*
 * Exercises the two object transfers, once through a real clipboard and once directly through
 * their javaToNative and nativeToJava pair. The clipboard test expects the very instance put in to
 * come back. The stamp test expects data converted before a newer conversion to read back as null,
 * for both the generic transfer and a subclass of the simple one.
 */
package com.bea.ide.common.datatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import headless.HeadlessEclipse;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransferTest {

	/** A caller's transfer, naming its own type as callers of SimpleObjectTransfer do. */
	static class NodeTransfer extends SimpleObjectTransfer {
		private static final String TYPE_NAME = "test-node-transfer";
		/**
		 * registerType answers the platform id for the name, so the id is fixed once at class load
		 * and both getters report the same name and id.
		 */
		private static final int TYPE_ID = registerType(TYPE_NAME);

		protected int[] getTypeIds() {
			return new int[] { TYPE_ID };
		}

		protected String[] getTypeNames() {
			return new String[] { TYPE_NAME };
		}
	}

	private static Display display;

	@BeforeClass
	public static void startEclipse() throws Exception {
		HeadlessEclipse.start();
		display = Display.getDefault();
	}

	@Test
	public void clipboardHandsOnTheObjectItself() {
		GenericObjectTransfer<StringBuilder> generic = new GenericObjectTransfer<StringBuilder>(StringBuilder.class);
		NodeTransfer simple = new NodeTransfer();
		Clipboard clipboard = new Clipboard(display);
		try {
			StringBuilder object = new StringBuilder("first");
			Object[] node = { "first" };
			// Each slot in the data array pairs with the same slot in the transfer array.
			clipboard.setContents(new Object[] { object, node }, new Transfer[] { generic, simple });
			// assertSame, not assertEquals: the transfer must hand back the stored reference, not
			// an equal object rebuilt from bytes.
			assertSame(object, clipboard.getContents(generic));
			assertSame(node, clipboard.getContents(simple));
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	public void staleTimeStampAnswersNull() throws Exception {
		GenericObjectTransfer<String> generic = new GenericObjectTransfer<String>(String.class);
		// Each getSupportedTypes call yields a new TransferData, so the old and new carriers are
		// separate objects filled one after the other.
		TransferData oldData = generic.getSupportedTypes()[0];
		generic.javaToNative("old", oldData);
		// The 5 ms pause keeps the second conversion's time stamp later than the first, so the
		// older carrier is the stale one.
		Thread.sleep(5);
		TransferData newData = generic.getSupportedTypes()[0];
		generic.javaToNative("new", newData);
		assertNull(generic.nativeToJava(oldData));
		assertEquals("new", generic.nativeToJava(newData));

		NodeTransfer simple = new NodeTransfer();
		oldData = simple.getSupportedTypes()[0];
		simple.javaToNative("old", oldData);
		Thread.sleep(5);
		newData = simple.getSupportedTypes()[0];
		simple.javaToNative("new", newData);
		assertNull(simple.nativeToJava(oldData));
		assertEquals("new", simple.nativeToJava(newData));
	}
}
