/*
 * Builds a MyMediaData from an XML file through the DOM API. Each child element of the root whose
 * name is a key of MyMediaObject.TYPE_MAP becomes an object created by MyMediaObject.createObject
 * from its gid attribute. The picture, localfile and weblink elements inside it become entries
 * attached to that object in file order, and every one of their attributes is optional. Any
 * exception ends the parse: it is printed, shown through MmoFrame.showException, and the
 * MyMediaData comes back without the parsed objects, because setObjects only runs after the whole
 * loop.
 */
package dfs.mmo;

import dfs.mmo.model.LocalFile;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mmo.model.WebLink;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomParser {
	// -- constants -------
	private static final String GID = "gid";
	private static final String PICTURE = "picture";
	private static final String LOCALFILE = "localfile";
	private static final String WEBLINK = "weblink";
	private static final String FILENAME = "filename";
	private static final String URL = "url";
	private static final String INFO = "info";
	private static final String QUALITY = "quality";
	private static final String VALIDFROM = "validfrom";
	private static final String MARKED = "marked";
	/**
	 * The name DOM gives to text nodes, such as the whitespace between elements.
	 */
	private static final String TEXT = "#text";

	/**
	 * Format of validfrom attributes: four-digit year, month and day separated by hyphens, unlike
	 * the dotted Const.DF.
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Never throws and never returns null; any failure is reported here instead.
	 */
	public static MyMediaData parseMMD(String filename) {
	   	MyMediaData mmd = new MyMediaData();
	    try {
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// no DOCTYPE allowed, so no external entities are resolved
	    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	        // A missing file, malformed XML or a document containing a DOCTYPE throws here and
	        // ends in the catch below.
	        Document doc = db.parse(new File(filename));
	        Element e = doc.getDocumentElement();
	        NodeList list = e.getChildNodes();
	        MyMediaObject mmObj;
	        String type;
	        long gid;
	        int size = list.getLength();
	        // Sized to every child node, text nodes included, so this capacity is only an upper
	        // bound.
	        List<MyMediaObject> objects = new ArrayList<MyMediaObject>(size);
	        for (int i=0; i<size; i++) {
	            Node node = list.item(i);       
	            type = node.getNodeName();
	            // Root children with any other name are skipped without notice.
	            if (! type.equals(TEXT) && MyMediaObject.TYPE_MAP.containsKey(type)) {
	            	// A missing gid attribute causes a NullPointerException and a non-numeric one
	            	// a NumberFormatException; either one aborts the whole file, not just this
	            	// object.
	            	gid = Long.parseLong(node.getAttributes().getNamedItem(GID).getNodeValue());
	            	mmObj = MyMediaObject.createObject(type, gid);
	            	objects.add(mmObj);
	           		NodeList children = node.getChildNodes();
	           		Node child;
	           		String name;
	           		int length = children.getLength();
	           		for (int j=0; j<length; j++) {
	           			child = children.item(j);
	           			name = child.getNodeName();
	           			// getAttributes returns null for non-element nodes such as comments, but
	           			// map is only read in the three branches below, which match element names
	           			// only.
	           			if (! name.equals(TEXT)) {
	           				NamedNodeMap map = child.getAttributes();
	           				if (name.equals(PICTURE)) {
	           					Picture pict = new Picture();
	           										
								Node n = map.getNamedItem(FILENAME);
								if (n != null) pict.setFilename(n.getNodeValue());
								n = map.getNamedItem(INFO);
								if (n != null) pict.setInfo(n.getNodeValue());
								n = map.getNamedItem(QUALITY);
								if (n != null) pict.setQuality(n.getNodeValue());
								n = map.getNamedItem(VALIDFROM);
								// An unparsable date throws ParseException and aborts the whole
								// file.
								if (n != null) pict.setValidfrom(DF.parse(n.getNodeValue()));
								n = map.getNamedItem(MARKED);
								// Boolean.valueOf yields true only for "true" in any letter case;
								// every other value gives false.
								if (n != null) pict.setMarked(Boolean.valueOf(n.getNodeValue()));
	
								mmObj.addPicture(pict);
							}
	           				else if (name.equals(LOCALFILE)) {
	           					// Same attribute handling as for pictures; children with names
	           					// other than the three handled here are ignored.
	           					LocalFile lf = new LocalFile();
	           										
								Node n = map.getNamedItem(FILENAME);
								if (n != null) lf.setFilename(n.getNodeValue());
								n = map.getNamedItem(INFO);
								if (n != null) lf.setInfo(n.getNodeValue());
								n = map.getNamedItem(QUALITY);
								if (n != null) lf.setQuality(n.getNodeValue());
								n = map.getNamedItem(VALIDFROM);
								if (n != null) lf.setValidfrom(DF.parse(n.getNodeValue()));
								n = map.getNamedItem(MARKED);
								if (n != null) lf.setMarked(Boolean.valueOf(n.getNodeValue()));
	
								mmObj.addLocalFile(lf);
							}
	           				else if (name.equals(WEBLINK)) {
	           					// A web link takes its address from the url attribute and never
	           					// reads filename.
	           					WebLink wl = new WebLink();
	           										
								Node n = map.getNamedItem(URL);
								if (n != null) wl.setUrl(n.getNodeValue());
								n = map.getNamedItem(INFO);
								if (n != null) wl.setInfo(n.getNodeValue());
								n = map.getNamedItem(QUALITY);
								if (n != null) wl.setQuality(n.getNodeValue());
								n = map.getNamedItem(VALIDFROM);
								if (n != null) wl.setValidfrom(DF.parse(n.getNodeValue()));
								n = map.getNamedItem(MARKED);
								if (n != null) wl.setMarked(Boolean.valueOf(n.getNodeValue()));
								
								mmObj.addWebLink(wl);
	           				}
	           			}
	           		}
	            }
	        }
	        // Only reached when every node was read, so the objects are set all or nothing.
	        mmd.setObjects(objects);
	    } catch (Exception e) {
	        e.printStackTrace();
	        MmoFrame.showException(e);
	    }
	    return mmd;
	}
}
