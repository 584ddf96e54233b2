/*
 * Turns the scanner's push callbacks into a pull-style cursor. Each callback appends an Event to a
 * queue, and getNextEvent drains that queue, asking the scanner for more while it is empty.
 * Attribute events collect into a pending set that is resolved against the in-scope namespaces
 * when the next start element arrives, then pushed on a per-element stack. Runs of text and CDATA
 * go into one buffer and are reported as a single TEXT when a structural event arrives; that event
 * is pushed back to the front of the queue for the next call. The getters report the state left by
 * the most recent getNextEvent call.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.AttrImpl;
import com.raldevik.util.xmlaccess.scanner.CharacterDataImpl;
import com.raldevik.util.xmlaccess.scanner.ScannerEventProcessor;
import com.raldevik.util.xmlaccess.scanner.ScannerReader;
import com.raldevik.util.xmlaccess.scanner.XMLScanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.DOMException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PullParser implements XmlCursorProvider, ScannerEventProcessor
{
   /**
    * Namespace URI of the xml prefix, which is predefined. See the
    * Namespaces in XML specification.
    */
   public static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
   
   /**
    * Namespace URI of the xmlns "attribute", which is predefined. See the
    * Namespaces in XML specification.
    */
   public static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

   
   /**
    * Events are appended by the scanner callbacks and taken from the head by nextEvent; pushback
    * puts one back at the head so the next getNextEvent sees it first.
    */
   private LinkedList eventQueue = new LinkedList();
   
   private XMLScanner m_scanner;
   private ScannerReader m_rdr;
   /**
    * Set once END_DOCUMENT has been returned, and not cleared afterwards.
    */
   private boolean m_done;
   
   private String m_name;
   private String m_localName;
   private String m_namespaceUri;
   /**
    * Text and CDATA pieces are appended here until a structural event arrives. m_value caches the
    * buffer's string and is reset to null whenever the buffer changes, so getValue rebuilds it
    * lazily.
    */
   private StringBuffer m_valueBuffer;
   private String m_value;
   /**
    * Holds a DOM node-type constant: DOCUMENT_NODE, ELEMENT_NODE for both start and end element,
    * or TEXT_NODE.
    */
   private int m_nodeType;
   
   /**
    * Collects attributes of the tag currently being scanned; the set is moved onto m_attrsStack
    * when that tag's start element event is processed.
    */
   private AttributesImpl m_newAttrs;
   /**
    * Holds prefixed attributes whose prefix is neither xmlns nor xml; their URI can only be looked
    * up after every xmlns attribute of the same tag has been bound.
    */
   private List m_incompleteAttrs;
   private Stack m_attrsStack;
   /**
    * Maps a prefix (null for the default namespace) to a Stack of URIs. The top is the binding in
    * scope, and a null entry marks the prefix as unbound, as after xmlns:p="".
    */
   private Map m_namespaces;
   /**
    * True while text or CDATA has been buffered but not yet reported as TEXT.
    */
   private boolean m_lookingForText;
   
   /**
    * These are internal event kinds kept in Event.eventType, separate from the public codes
    * returned by getNextEvent. For example, EV_START_ELEMENT is 5 while START_ELEMENT is 2.
    */
   static final int EV_END_DOCUMENT = 1;
   static final int EV_END_ELEMENT = 2;
   static final int EV_NEW_ATTR = 3;
   static final int EV_START_DOCUMENT = 4;
   static final int EV_START_ELEMENT = 5;
   static final int EV_TEXT = 6;
   static final int EV_CDATA = 7;
   
   public PullParser(XMLScanner scanner)
   {
      m_scanner = scanner;
      // Registers this object as the callback target, so each m_scanner.nextNode() call may invoke
      // the producer methods below.
      scanner.setEventProcessor(this);
      m_rdr = scanner.getReader();
      m_newAttrs = new AttributesImpl();
      m_incompleteAttrs = new ArrayList();
      m_attrsStack = new Stack();
      
      //the top of the stack holds the attributes of the current element
      m_attrsStack.push(new AttributesImpl());
      
      m_namespaces = new HashMap();

      m_valueBuffer = new StringBuffer();
   }
   
   public void close()
   {
      m_scanner.close();
   }
   
   //
   // -------------- event producers
   //
   public void startDocument()
   {
      Event ev = new Event();
      ev.eventType = EV_START_DOCUMENT;
      eventQueue.addLast(ev);
   }
   
   public void endDocument() throws SAXException
   {
      Event ev = new Event();
      ev.eventType = EV_END_DOCUMENT;
      eventQueue.addLast(ev);
   }

   public void newAttr(int tagStart, int endPos, int colonPos,
      int tagEnd, int valueStart, boolean needsNormalization)
   {
      Event ev = new Event();
      ev.eventType = EV_NEW_ATTR;
      ev.tagStart = tagStart;
      ev.colonPos = colonPos;
      ev.mustNormalize = needsNormalization;
      ev.tagEnd = tagEnd;
      // Narrows the value range by one character at each end before AttrImpl.getAttrValue reads
      // it; valueStart 10 and endPos 20 give the range 11 to 19.
      ev.valueStart = valueStart+1;
      ev.valueEnd = endPos-1;
      eventQueue.addLast(ev);
   }
   
   /**
    * Comments queue no Event, so the cursor does not report them; the same holds for document
    * types, entity references and processing instructions below.
    */
   public void newComment(int startPos, int endPos)
   {
   }
   
   public void newDocumentType(String name, String publicId,
      String systemId, String internalSubset)
   {
   }
   
   public void startElement(int tagStart, int colonPos, int tagEnd)
   {
      Event ev = new Event();
      ev.eventType = EV_START_ELEMENT;
      ev.tagStart = tagStart;
      ev.colonPos = colonPos;
      ev.tagEnd = tagEnd;
      eventQueue.addLast(ev);
   }
   
   public void endElement()
   {
      Event ev = new Event();
      ev.eventType = EV_END_ELEMENT;
      eventQueue.addLast(ev);
   }
   
   public void newCDATA(int startPos, int endPos, boolean needsEOLNormalization)
   {
      Event ev = new Event();
      ev.eventType = EV_CDATA;
      ev.tagStart = startPos;
      ev.mustNormalize = needsEOLNormalization;
      ev.tagEnd = endPos;
      eventQueue.addLast(ev);
   }
   
   public void newEntityReference(String name)
   {
   }
   
   public void newProcessingInstruction(int targetStart, int targetEnd, int contentStart, int contentEnd)
   {
   }
   
   /**
    * Text delivered as a ready string is kept in Event.string, and processText uses it instead of
    * a position range.
    */
   public void newText(String text)
   {
      Event ev = new Event();
      ev.eventType = EV_TEXT;
      ev.string = text;
      eventQueue.addLast(ev);
   }
   
   public void newText(int startPos, int endPos, boolean needsEOLNormalization)
   {
      Event ev = new Event();
      ev.eventType = EV_TEXT;
      ev.tagStart = startPos;
      ev.mustNormalize = needsEOLNormalization;
      ev.tagEnd = endPos;
      eventQueue.addLast(ev);
   }
   
   //
   // ------------ event processors
   //
   
   private int processStartDocument(Event ev)
   {
      // Clears names and text, so the name getters return null and getValue returns an empty
      // string.
      m_value = null;
      m_namespaceUri = null;
      m_localName = null;
      m_name = null;
      m_valueBuffer.setLength(0);
      m_nodeType = org.w3c.dom.Node.DOCUMENT_NODE;

      return START_DOCUMENT;
   }

   private int processEndDocument(Event ev)
   {
      m_value = null;
      m_namespaceUri = null;
      m_localName = null;
      m_name = null;
      m_valueBuffer.setLength(0);
      m_nodeType = org.w3c.dom.Node.DOCUMENT_NODE;

      return END_DOCUMENT;
   }
   
   /**
    * Classifies one attribute. An xmlns: or xml: prefix has a fixed URI and is added at once; an
    * unprefixed name gets an empty URI (XMLNS_NS for xmlns itself) and is added at once. Any other
    * prefix is deferred, because p:a may come before the xmlns:p that binds it in the same tag.
    */
   private void processNewAttr(Event ev)
   {
      boolean isComplete = false;
      String prefix = null;
      String uri = null;
      String qname;
      String local;
      boolean isNS = false;
      boolean isDefaultNS = false;
      
      if (ev.colonPos != -1) {
         qname = m_rdr.getString(ev.tagStart, ev.tagEnd);
         // The offset is relative to the name start: tagStart 40 and colonPos 45 give 5, so
         // "xmlns:foo" splits into "xmlns" and "foo".
         int colonOffset = ev.colonPos - ev.tagStart;

         prefix = qname.substring(0,colonOffset);
         local = qname.substring(colonOffset+1);

         if ("xmlns".equals(prefix)) {
            uri = XMLNS_NS;
            isComplete = true;
            isNS = true;
         }
         else if ("xml".equals(prefix)) {
            uri = XML_NS;
            isComplete = true;
         }
         
         //if namespace is mapped, process the attribute here
         //otherwise process it in the start element method
      }
      else {
         qname = local = m_rdr.getString(ev.tagStart, ev.tagEnd);
         if ("xmlns".equals(qname)) {
            uri = XMLNS_NS;
            isDefaultNS = true;
            isNS = true;
         }
         isComplete = true;
      }
      
      String value = AttrImpl.getAttrValue(m_rdr,
         ev.valueStart,
         ev.valueEnd,
         qname,
         ev.mustNormalize);

      if (isComplete) {
         // An attribute with no namespace is stored under "" rather than null, which matches
         // getAttr's mapping of a null URI to "".
         m_newAttrs.addAttribute(uri==null?"":uri,
            local,
            qname,
            "CDATA",
            value);

         // xmlns="v" binds the default namespace (key null) and xmlns:p="v" binds p. Both are
         // pushed now, so the element name and the deferred attributes of this same tag can see
         // them.
         if (isDefaultNS) {
            addNamespace(null, value);
         }
         else if (isNS) {
            addNamespace(local, value);
         }
      }
      else {
         m_incompleteAttrs.add(new NodeDescriptor(qname,
            prefix,
            local,
            uri,
            value,
            isComplete));
      }
   }

   /**
    * The order matters: deferred attributes are resolved first, because all of this tag's xmlns
    * bindings are only complete here. The finished set is then pushed, and only then is the
    * element's own name resolved.
    */
   private int processStartElement(Event ev)
   {
      m_valueBuffer.setLength(0);
      m_value = null;

      //first map the last batch of namespaces
      Iterator iter = m_incompleteAttrs.iterator();
      while (iter.hasNext()) {
         NodeDescriptor desc = (NodeDescriptor)iter.next();
         desc.namespaceUri = lookupNamespace(desc.prefix);
         // An unbound prefix throws NAMESPACE_ERR. Unbound means no stack, an empty stack, or a
         // null top.
         if (desc.namespaceUri == null) {
            throw new DOMException(DOMException.NAMESPACE_ERR,
                  "There is no namespace defined for the attribute "
                  + desc.name);
         }
         
         String uri = desc.namespaceUri;
         m_newAttrs.addAttribute(uri==null?"":uri,
            desc.localName,
            desc.name,
            "CDATA",
            desc.value);
      }

      // The finished set becomes the top of the stack, so getAllAttrs and getAttr now answer for
      // this element; a new AttributesImpl collects the next tag's attributes.
      m_attrsStack.push(m_newAttrs);
      m_newAttrs = new AttributesImpl();
      m_incompleteAttrs.clear();
      
      m_name = m_rdr.getString(ev.tagStart, ev.tagEnd);
      m_nodeType = org.w3c.dom.Node.ELEMENT_NODE;
      if (ev.colonPos < 0) {
         m_localName = m_name;
         // An unprefixed element takes the default namespace, or null when none is bound; unlike a
         // prefixed name, this is not an error.
         m_namespaceUri = lookupNamespace(null);
      }
      else {
         int colonOffset = ev.colonPos-ev.tagStart;
         String prefix = m_name.substring(0,colonOffset);
         m_localName = m_name.substring(colonOffset+1);
         m_namespaceUri = lookupNamespace(prefix);
         if (m_namespaceUri == null) {
            throw new DOMException(DOMException.NAMESPACE_ERR,
                  "There is no namespace defined for the eleemnt "
                  + m_name);
         }
      }
      return START_ELEMENT;
   }

   private int processEndElement(Event ev)
   {
      // Reads the closing element's attributes before they are popped, and pops one URI for each
      // xmlns or xmlns:p attribute it declared. This undoes exactly the bindings its start tag
      // pushed and restores the outer ones.
      Attributes myAttrs = getAllAttrs();
      m_valueBuffer.setLength(0);
      m_value = null;
      
      for (int i=0; i < myAttrs.getLength(); i++) {
         if (XMLNS_NS.equals(myAttrs.getURI(i))) {
            String attrLocal = myAttrs.getLocalName(i);
            if (attrLocal.equals("xmlns")) {
               removeNamespace(null);
            }
            else {
               removeNamespace(attrLocal);
            }
         }
      }

      m_attrsStack.pop();
      // m_name, m_localName and m_namespaceUri are not touched here, so after END_ELEMENT they
      // still describe the most recently started element.
      m_nodeType = org.w3c.dom.Node.ELEMENT_NODE;
      return END_ELEMENT;
   }

   private void processCDATA(Event ev)
   {
      addText(CharacterDataImpl.getData(m_rdr,
         ev.tagStart, ev.tagEnd, ev.mustNormalize));
   }
   
   private void processText(Event ev)
   {
      if (ev.string != null) {
         addText(ev.string);
      }
      else {
         addText(CharacterDataImpl.getData(m_rdr,
            ev.tagStart, ev.tagEnd, ev.mustNormalize));
      }
   }

   /**
    * Adjacent pieces join into one value: text "a" followed by CDATA "b" gives "ab".
    */
   private void addText(String str)
   {
      m_valueBuffer.append(str);
      m_value = null;
      m_nodeType = org.w3c.dom.Node.TEXT_NODE;
   }

   private void addNamespace(String prefix, String uri)
   {
      // The key may be null for the default namespace, which HashMap accepts.
      Stack stack =(Stack)m_namespaces.get(prefix);
      if (stack == null) {
         stack = new Stack();
         m_namespaces.put(prefix, stack);
      }
      //an empty URI is stored as an unmapped prefix
      stack.push("".equals(uri)?null:uri);
   }

   private void removeNamespace(String prefix)
   {
      Stack stack = (Stack)m_namespaces.get(prefix);
      stack.pop();
   }

   /**
    * Returns the innermost binding. A prefix declared as "" yields null, because addNamespace
    * stores it as null.
    */
   private String lookupNamespace(String prefix)
   {
      Stack stack = (Stack)m_namespaces.get(prefix);
      if (stack == null) return null;   //prefix is not mapped
      if (stack.size() == 0) return null;   //NSDefinitionNotFound
      return (String)stack.peek();
   }

   //
   // ---------------- stream methods
   //

   public int getNextEvent() throws IOException, SAXException
   {
      // Loops until it has a public code to return, consuming attribute, text and CDATA events
      // without returning. For example, the queue [text "a", CDATA "b", end element] yields TEXT
      // with value "ab" on one call and END_ELEMENT on the next.
      Event ev;
      while (true) {
         // Once END_DOCUMENT has been returned, every later call throws here, even if events are
         // still queued.
         if (m_done) {
            throw new SAXException("Cursor past end");
         }

         // nextNode is called repeatedly while nothing is queued, since one scanner step may queue
         // no event (a comment, for instance); the loop also stops as soon as nextNode returns
         // true.
         while (eventQueue.size() == 0) {
            if (m_scanner.nextNode()) break;
         }         
         
         ev = nextEvent();
         switch (ev.eventType) {
            case EV_NEW_ATTR:
               // Every event kind except start document, text and CDATA first flushes pending
               // text. The event goes back to the head of the queue and TEXT is returned; the next
               // call then handles it with the flag cleared.
               if (m_lookingForText) {
                  m_lookingForText = false;
                  pushback(ev);
                  return TEXT;

               }
               processNewAttr(ev); 
               break;
               
            case EV_START_ELEMENT:
               if (m_lookingForText) {
                  m_lookingForText = false;
                  pushback(ev);
                  return TEXT;
               }
               return processStartElement(ev);
               
            case EV_END_ELEMENT:
               if (m_lookingForText) {
                  m_lookingForText = false;
                  pushback(ev);
                  return TEXT;
               }
               return processEndElement(ev);
               
            case EV_START_DOCUMENT:
               return processStartDocument(ev);
            case EV_END_DOCUMENT:
            {
               if (m_lookingForText) {
                  m_lookingForText = false;
                  pushback(ev);
                  return TEXT;
               }
               int retval = processEndDocument(ev);
               if (retval == END_DOCUMENT) {  //signifies a completely spent cursor
                  m_done = true;
               }
               return retval;
            }
            case EV_CDATA:
               processCDATA(ev);
               // The flag is set after buffering, so a following text or CDATA event keeps
               // appending to the same run.
               m_lookingForText = true;
               break;
            case EV_TEXT:
               processText(ev);
               m_lookingForText = true;
               break;
            // Unknown kinds are dropped, and the loop reads the next event.
            default:
               break;
         }
      }
   }

   public String getName()
   {
      return m_name;
   }
   
   public String getLocalName()
   {
      return m_localName;
   }
   
   public String getNamespaceUri()
   {
      return m_namespaceUri;
   }

   /**
    * Element and document events clear the buffer, so after them the value is an empty string, not
    * null.
    */
   public Object getValue()
   {
      if (m_value == null) {
         m_value = m_valueBuffer.toString();
      }
      return m_value;
   }
   
   public int getNodeType()
   {
      return m_nodeType;
   }
   
   public String getAttr(String ns, String local)
   {
      // A null URI means no namespace and is mapped to "", matching how unprefixed attributes were
      // stored.
      if (ns == null) ns = "";
      return getAllAttrs().getValue(ns, local);
   }
   
   /**
    * Before any start element, this is the empty set pushed in the constructor. After END_ELEMENT,
    * it is the enclosing element's set, since the closed element's set has just been popped.
    */
   public Attributes getAllAttrs()
   {
      return (Attributes)m_attrsStack.peek();
   }
   
   public String getNamespace(String prefix)
   {
      return lookupNamespace(prefix);
   }
   
   Event nextEvent()
   {
      // LinkedList.removeFirst throws NoSuchElementException on an empty queue; getNextEvent calls
      // this only after trying to fill the queue.
      return (Event)eventQueue.removeFirst();
   }
   
   void pushback(Event ev)
   {
      eventQueue.addFirst(ev);
   }

   /**
    * Describes a deferred prefixed attribute; processStartElement fills namespaceUri once the
    * tag's bindings are known.
    */
   static class NodeDescriptor {
      String name;
      String prefix;
      String localName;
      String namespaceUri;
      String value;
      boolean isComplete;
      
      NodeDescriptor(String name,
         String prefix,
         String localName,
         String namespaceUri,
         String value,
         boolean complete)
      {
         this.name = name;
         this.prefix = prefix;
         this.localName = localName;
         this.namespaceUri = namespaceUri;
         this.value = value;
         this.isComplete = complete;
      }
   }
   
   /**
    * Records one scanner callback. tagStart and tagEnd hold a name range for elements and
    * attributes, or a content range for text and CDATA. string is set only for text passed as a
    * String, and valueStart and valueEnd only for attributes.
    */
   static class Event {
      int eventType;
      int tagStart;
      int tagEnd;
      int colonPos;
      boolean mustNormalize;
      String string;
      int valueStart;
      int valueEnd;
      
   }
   private static boolean	_apDoNotTranslate;
}
