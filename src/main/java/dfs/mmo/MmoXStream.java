/*
 * XStream configured once as a singleton that maps the model classes to and from their XML form,
 * through element aliases, attribute fields, a date format and implicit collections. The static
 * toXML writes the XML header first and then appends the body in ISO-8859-1; failures show up as
 * error dialogs through MmoFrame. MmoFrame's clipboard listener reads through the same instance
 * with fromXML.
 */
package dfs.mmo;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;

import dfs.mmo.model.DataBase;
import dfs.mmo.model.LocalFile;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mmo.model.WebLink;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MmoXStream extends XStream {
	
	private static MmoXStream instance = new MmoXStream();

	public static MmoXStream getInstance() {
		return instance;
	}
	
	private MmoXStream() {
		// Only types in the dfs packages and their subpackages, beyond XStream's defaults, may be
		// created when reading. Other types fail with an exception.
		allowTypesByWildcard(new String[] {"dfs.**"});
		alias("mymediaindex", MyMediaIndex.class);
		alias("mymediadefinition", MyMediaDefinition.class);
		alias("mymediadata", MyMediaData.class);
		alias("list", ArrayList.class);
		// Both element names read back as ArrayList.
		alias("xmlsnippets", ArrayList.class);
		// Registers one element name for each TYPE_MAP entry, mapping it to its MyMediaObject
		// class.
		for (String alias : MyMediaObject.TYPE_MAP.keySet()) {
			alias(alias, MyMediaObject.TYPE_MAP.get(alias));
		}
		alias("picture", Picture.class);
		alias("localfile", LocalFile.class);
		alias("weblink", WebLink.class);
		alias("db", DataBase.class);
		// Fields with these names and types are written as XML attributes, not child elements.
		useAttributeFor("gid", long.class);
		useAttributeFor("filename", String.class);
		useAttributeFor("folderpath", String.class);
		useAttributeFor("mediaobject", String.class);
		useAttributeFor("url", String.class);
		useAttributeFor("info", String.class);
		useAttributeFor("mode", String.class);
		useAttributeFor("quality", String.class);
		useAttributeFor("usevalidationdates", String.class);
		// Dates are written as yyyy-MM-dd; dd.MM.yyyy and yyyy-MMM-dd are also accepted when
		// reading.
		registerConverter(new DateConverter("yyyy-MM-dd", new String[] {"dd.MM.yyyy", "yyyy-MMM-dd"}, TimeZone.getDefault()));
		useAttributeFor("validfrom", Date.class);
		useAttributeFor("marked", Boolean.class);
		// These lists are written as direct child elements with no wrapper element, named picture,
		// localfile, weblink or db where given.
		addImplicitCollection(MyMediaIndex.class, "definitions", MyMediaDefinition.class);
		addImplicitCollection(MyMediaData.class, "objects", MyMediaObject.class);
		addImplicitCollection(MyMediaObject.class, "pictures", "picture", Picture.class);
		addImplicitCollection(MyMediaObject.class, "localfiles", "localfile", LocalFile.class);
		addImplicitCollection(MyMediaObject.class, "weblinks", "weblink", WebLink.class);
		addImplicitCollection(MyMediaDefinition.Dbs.class, "databases", "db", DataBase.class);
	}

	/**
	 * FileWriter first truncates the file and writes the header. The body is then appended through
	 * a second stream. Errors are shown and not rethrown, so callers carry on.
	 */
	public static void toXML(Object obj, String fileName) {
		try {
			FileWriter writer = new FileWriter(fileName);
			writer.write(Const.XML_HEADER);
			writer.close();
			// the body in the charset that the header declares
			try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName, true))) {
				getInstance().toXML(obj, new OutputStreamWriter(out, "ISO-8859-1"));
			}
		} catch (Exception ioe) {
			MmoFrame.showException(ioe);
		}
	}
}
