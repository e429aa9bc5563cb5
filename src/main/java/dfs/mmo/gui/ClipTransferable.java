package dfs.mmo.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries the text of the cells that are copied or dragged out of a table.
 */
class ClipTransferable implements Transferable {
  private String text;

  ClipTransferable(String text) {
    this.text = text;
  }
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { DataFlavor.stringFlavor };
  }
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return DataFlavor.stringFlavor.equals(flavor);
  }
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if(!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return text;
  }
}
