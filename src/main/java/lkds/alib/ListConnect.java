/*
 * Keeps the saved connections both as Connect objects in this vector and as the DOM document they
 * were read from. XMLLoad either builds a fresh document with a LISTCONNECT root or parses a
 * stream, then creates one Connect per direct CONNECT child of the root, each holding this list as
 * its owner. XMLSave first has every Connect write its fields back into its element, then
 * serializes the whole document, so attributes callers set on the root are written too. XMLLoad
 * must run before XMLSave, or m_XMLDoc is still null.
 */
package lkds.alib;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//-----------------------------------------------------------
// Список подключений, хранимый как XML-документ элементов CONNECT
//-----------------------------------------------------------
public class ListConnect extends Vector<Connect>
{
  private static final long serialVersionUID = 1L;
  private static final String s_LIST = "LISTCONNECT";

  /**
   * Public so callers can put attributes on the root; after a parse m_XMLElem is whatever root the
   * file has, its name is not checked.
   */
  public Document m_XMLDoc;
  public Element m_XMLElem;

  //-----------------------------------------------------------
  // Прочитать список (file == null - пустой список)
  //-----------------------------------------------------------
  public void XMLLoad(InputStream file) throws ErrorXML
  {
    // Cleared before parsing, so a failed parse leaves the vector empty while m_XMLDoc and
    // m_XMLElem keep their previous values.
    removeAllElements();
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // External general and parameter entities are not expanded while the stream is parsed.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      if (file == null)
      {
        m_XMLDoc = dbf.newDocumentBuilder().newDocument();
        m_XMLElem = m_XMLDoc.createElement(s_LIST);
        m_XMLDoc.appendChild(m_XMLElem);
        return;
      }
      m_XMLDoc = dbf.newDocumentBuilder().parse(file);
    }
    catch (Exception e)
    {
      throw new ErrorXML(e.getMessage(), 0);
    }
    m_XMLElem = m_XMLDoc.getDocumentElement();
    for (Node n = m_XMLElem.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(Connect.s_CONNECT))
      {
        Connect c = new Connect(this);
        c.XMLLoad((Element) n);
        add(c);
      }
    }
  }

  //-----------------------------------------------------------
  // Сохранить список
  //-----------------------------------------------------------
  public void XMLSave(OutputStream file) throws ErrorXML
  {
    for (Connect c : this)
      c.XMLUpdate();
    try
    {
      TransformerFactory.newInstance().newTransformer()
          .transform(new DOMSource(m_XMLDoc), new StreamResult(file));
    }
    catch (Exception e)
    {
      throw new ErrorXML(e.getMessage(), 0);
    }
  }
}
