/*
 * Provides one shared XStream that reads and writes the web search index model as XML. The
 * constructor limits which types it accepts to the dfs packages, gives the model classes short
 * lower-case element names and writes the listed fields as attributes. It also puts
 * specialisations directly under their engine element without a wrapper. toXML writes a fixed XML
 * header and then the serialised object into the same file. The nested reflection provider changes
 * how SearchFor is handled: each criterion is written as an empty child element and collected back
 * into the criteria list when the file is read.
 */
package dfs.mws;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;

import dfs.mmo.MmoFrame;
import dfs.mws.model.MyWebSearchIndex;
import dfs.mws.model.SearchEngine;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;

public class MwsXStream extends XStream
{
  /**
   * Created eagerly when the class loads, so every caller shares the same configuration.
   */
  private static MwsXStream instance = new MwsXStream();
  public static MwsXStream getInstance() { return instance; }

  private MwsXStream()
  {
    super(new MwsReflectionProvider());
    // On reading, XStream accepts classes under the dfs packages that match this wildcard, in
    // addition to its own defaults.
    allowTypesByWildcard(new String[] {"dfs.**"});

    alias("mywebsearchindex", MyWebSearchIndex.class);
    alias("searchengine", SearchEngine.class);
    alias("url", SearchEngine.URL.class);
    alias("searchvalue", SearchEngine.SearchValue.class);
    alias("searchfor", SearchEngine.SearchFor.class);
    // Each call applies to every field with that name and type in any class, so for example a
    // "domain" String is written as an attribute wherever it occurs.
    useAttributeFor("info", String.class);
    useAttributeFor("isimagesearch", String.class);
    useAttributeFor("isvisible", String.class);
    useAttributeFor("domain", String.class);
    useAttributeFor("searchprefix", String.class);
    useAttributeFor("searchsuffix", String.class);
    useAttributeFor("isinquotes", String.class);
    useAttributeFor("islowercase", String.class);
    useAttributeFor("replacespaceswith", String.class);
    useAttributeFor("object", SearchEngine.ForObject.class);
    // Writes each SearchFor of searchForList as a searchfor element directly inside searchengine,
    // with no enclosing list element.
    addImplicitCollection(SearchEngine.class, "searchForList", SearchEngine.SearchFor.class);
  }

  public static void toXML(Object obj, String fileName)
  {
    try
    {
      // FileWriter truncates the file and writes the header. The file is then reopened in append
      // mode so the XStream output follows the header, in the charset that it declares. Errors
      // are shown in a dialog, not rethrown, so a half-written file can remain.
      FileWriter writer = new FileWriter(fileName);
      writer.write(XML_HEADER);
      writer.close();
      FileOutputStream out = new FileOutputStream(fileName, true);
      // The writer encodes in ISO-8859-1 to match the header. Characters outside that charset are
      // written as '?' by the encoder's default replacement.
      instance.toXML(obj, new OutputStreamWriter(out, "ISO-8859-1"));
      out.close();
    }
    catch(Exception e)
    {
      MmoFrame.showException(e);
    }
  }

  private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<!-- This XML-file is produced with the help of XStream - open source software (BSD Style License).\nCopyright (c) 2003-2006, Joe Walnes. Copyright (c) 2006-2007, XStream Committers. All rights reserved. http://xstream.codehaus.org -->\n";

  /**
   * Replaces field visiting only for SearchFor. All other classes are written by the default
   * reflection.
   */
  private static class MwsReflectionProvider extends PureJavaReflectionProvider
  {
    public void visitSerializableFields(Object obj, ReflectionProvider.Visitor visitor)
    {
      if(obj instanceof SearchEngine.SearchFor)
      {
        SearchEngine.SearchFor sf = (SearchEngine.SearchFor)obj;
        // These names match the useAttributeFor rules, so a player specialisation with criteria
        // vorname and name is written as <searchfor object="spieler" searchprefix=".."
        // searchsuffix=".."><vorname/><name/></searchfor>.
        visitor.visit("object", SearchEngine.ForObject.class, SearchEngine.SearchFor.class, sf.getObject());
        visitor.visit("searchprefix", String.class, SearchEngine.SearchFor.class, sf.getPrefix());
        visitor.visit("searchsuffix", String.class, SearchEngine.SearchFor.class, sf.getSuffix());
        // each criterion is written as an empty element named after it
        for(String criterion : sf.getCriteria())
        {
          visitor.visit(criterion, Object.class, SearchEngine.SearchFor.class, new Object());
        }
        return;
      }
      super.visitSerializableFields(obj, visitor);
    }
    public void writeField(Object obj, String fieldName, Object value, Class definedIn)
    {
      super.writeField(obj, fieldName, value, definedIn);
      // on reading, criterion elements are collected back into the criteria list
      if(obj instanceof SearchEngine.SearchFor && SearchEngine.CRITERIA.contains(fieldName))
        ((SearchEngine.SearchFor)obj).addCriterium(fieldName);
    }
  }
}
