/*
 * Offers one private flavor whose data is the shared instance itself, so a clipboard holding it
 * carries no text; the class is also its own clipboard owner and does nothing when it loses
 * ownership.
 */
package dfs.mmo.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Placeholder that the auto insert puts on the clipboard, so that the next copied text fires
 * flavorsChanged again.
 */
public class DummyTransferable implements Transferable, ClipboardOwner {

	/**
	 * Built from this class, so isDataFlavorSupported accepts only this flavor and turns down
	 * stringFlavor.
	 */
	public static DataFlavor FLAVOR = new DataFlavor(DummyTransferable.class, "DummyTransferable");
	public static DummyTransferable instance = new DummyTransferable();

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {FLAVOR};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return this;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
