/*
 * Hands one folder path to a drop target in the same program, offered only under FLAVOR and
 * returned as the String given to the constructor.
 */
package dfs.mmo.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries the folder path of a dragged tree node.
 */
class FolderTransferable implements Transferable
{
  /**
   * JVM-local flavor: the String passes by reference inside this JVM; the second argument is only
   * its display name.
   */
  static DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.String", "MyMedia Ordner");

  private String folder;

  FolderTransferable(String folder)
  {
    this.folder = folder;
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] {FLAVOR};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return FLAVOR.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return folder;
  }
}
