/*
 * Produces an XML Schema describing a budget export, in two independent ways. buildSchema
 * assembles a partial schema as a DOM tree and keeps it in the document field, which writeDocument
 * then serializes by hand through writeNode and writeStartTag, so buildSchema must run before
 * writeDocument. writeSchemaFile instead writes a complete schema from literal text and never
 * touches the DOM. Both writers create or overwrite the file at outputPath, and the version and
 * build strings go into a header comment.
 */
package unnamed;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaExporter
{
 // Member fields
 private Document 	document;	
 /**
  * Target file for both writers; FileWriter truncates an existing file each time.
  */
 private String		outputPath;

 private String 	version;
 private String 	build;

 /*
  * Constructor
  */	
 public SchemaExporter(String versionIn, String buildIn, String outputPathIn)
 {
  this.version = 		versionIn;
  this.build   =		buildIn;
  this.outputPath = 	outputPathIn;
 }

/*
 * buildSchema() builds a partial schema as a DOM document
 */	
public Document buildSchema()
{
 try
 {
  // Uses the Xerces DOM implementation class directly, not a factory lookup.
  DOMImplementation	domImpl = new DOMImplementationImpl();

  // The root is an xs:schema element in the XML Schema namespace, with no doctype.
  document = domImpl.createDocument("http://www.w3.org/2001/XMLSchema", "xs:schema", null); 

  Element root = document.getDocumentElement();
  
  root.setAttribute("attributeFormDefault", "unqualified");
  
  // The header comments become the first children of the root, ahead of the type definitions.
  Comment comment = document.createComment("MM Budgeting, A Production Office Suite");
  root.appendChild(comment);

  comment = document.createComment("SMG Vista Accounting Export XML Schema File");
  root.appendChild(comment);

  comment = document.createComment("Version " + version + ", Build " + build);
  root.appendChild(comment);

  comment = document.createComment("Copyright (c) 2003. Sample Media Group. All Rights Reserved.");
  root.appendChild(comment);
  
  // Create and append the category type as a restriction of type xs:integer
  Element simpleType = document.createElement("xs:simpleType");
  // Named integer type whose allowed values are the three xs:enumeration children added below, in
  // the order 1, 101, 3.
  simpleType.setAttribute("name", "category-type");
  
  Element restriction = document.createElement("xs:restriction");
  restriction.setAttribute("base", "xs:integer");
  
  Element enumeration = document.createElement("xs:enumeration");
  enumeration.setAttribute("value", "1");
  restriction.appendChild(enumeration);

  enumeration = document.createElement("xs:enumeration");
  enumeration.setAttribute("value", "101");
  restriction.appendChild(enumeration);

  enumeration = document.createElement("xs:enumeration");
  enumeration.setAttribute("value", "3");
  restriction.appendChild(enumeration);
    
  simpleType.appendChild(restriction);
  
  // Append simple type to root
  root.appendChild(simpleType);
  
  // Create and append category/account  attribute. This attribute specifies the calculation status of a total. 
  // That is, if the current total was calculated using the currency of the actual values from which it was calculated 
  // from or if the total was calculated using the convertion rate;
  Element attribute = document.createElement("xs:attribute");
  // The global attribute calc carries an anonymous string type restricted to "native" and
  // "converted".
  attribute.setAttribute("name", "calc");
  
  simpleType = document.createElement("xs:simpleType");

  restriction = document.createElement("xs:restriction");
  restriction.setAttribute("base", "xs:string");
  
  enumeration = document.createElement("xs:enumeration");
  enumeration.setAttribute("value", "native");
  restriction.appendChild(enumeration);

  enumeration = document.createElement("xs:enumeration");
  enumeration.setAttribute("value", "converted");
  restriction.appendChild(enumeration);

  simpleType.appendChild(restriction);
  attribute.appendChild(simpleType);
  
  // Append attribute to root
  root.appendChild(attribute);
  
  // Create the budget element; it is not appended
  
  Element rootElement = document.createElement("xs:element");
  // The budget element is created but never appended, so it does not appear in the tree or in
  // writeDocument's output.
  rootElement.setAttribute("name", "budget");
  
	
  return document;
 }
 catch(ExportRuntimeException2 e) { return null; }

}

/*
 * writeDocument() writes the DOM document to the output path
 */	
public void writeDocument() throws IOException
{
 try 
 {
  // Needs document from a previous buildSchema call.
  Element root = document.getDocumentElement();
 
  FileWriter output = new FileWriter(outputPath);
  
  // The finally block closes the writer even when a write throws.
  try {
  output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
  
  // The xs namespace declaration is written from the root's namespace URI; the loop below then
  // writes the root's attributes.
  output.write("<" + root.getNodeName()  + " xmlns:xs=\"" 
									   + root.getNamespaceURI() +"\" " );
  
  NamedNodeMap    attrMap    = root.getAttributes();
  for(int q = 0; q < attrMap.getLength(); q++)
  {
   Node	attr = attrMap.item(q);
   output.write(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\" ");
  }
  output.write(" >\n");

  Node          node      = null;
  NodeList      childNodes = root.getChildNodes();

  for(int q = 0; q < childNodes.getLength(); q++)
  {
   node = childNodes.item(q);
   writeNode(output, node);
   // writeNode leaves element tags open, so the closing tag of each element child of the root is
   // written here; comment children need none.
   if(node.getNodeType() == Node.ELEMENT_NODE)
   {
    output.write("</" + node.getNodeName() + ">\n");
   }
  }

  output.write("</" + root.getNodeName() + ">");
  } finally { output.close(); }
 }
 catch(ExportRuntimeException2 e) { return; }
}	

/*
 *  writeNode() writes a node and its children; the caller writes the closing tag
 */	
private final void writeNode(FileWriter output, Node node) throws IOException
{
 // Comments are written as <!-- value --> and text nodes as their raw value, with no start or end
 // tags.
 if(node.getNodeType() == Node.COMMENT_NODE)
 {
  output.write("<!-- " + node.getNodeValue() + " -->\n");
  return;
 }
 else if (node.getNodeType() == Node.TEXT_NODE)
 {
  output.write(node.getNodeValue());
  return;	
 }

 // The start tag ends with " >" here because the element has children; the caller closes it.
 writeStartTag(output, node);
 
 Node children;

 NodeList      childNodes = node.getChildNodes();

 
 for(int q = 0; q < childNodes.getLength(); q++)
 {
  children = childNodes.item(q);
  
  // A child with its own children is written recursively and closed here. A childless child with
  // attributes gets a self-closing tag, e.g. <xs:enumeration value="1" />. A childless child with
  // no attributes is not written.
  if(children.hasChildNodes())
  {
   writeNode(output, children);
  
   output.write("</" + children.getNodeName() + ">\n");
  }
  else if (children.hasAttributes())
  { 
   writeStartTag(output, children);
  }
 }
}

private final void writeStartTag(FileWriter output, Node node)
								throws IOException
{
 try 
 {
  output.write("<" + node.getNodeName());
  Node attr;
  NamedNodeMap attrs = node.getAttributes();
  // getAttributes returns null for nodes other than elements, hence the check.
  if (attrs != null)
  {
	for(int r = 0; r < attrs.getLength(); r++)
	{
	 attr = attrs.item(r);
	 output.write(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\" ");
	}
  }

  // Elements with children are left open for the caller; childless ones close themselves.
  if(node.hasChildNodes()) output.write(" >\n");
  else output.write(" />\n");
 }
 catch(ExportRuntimeException2 e) { return; }
}

/*
 * writeSchemaFile() writes the complete schema text to the output path
 */	
public void writeSchemaFile() throws IOException
{
 try 
 {
  // The whole schema is built in memory and written in one call.
  StringBuffer strBuf = new StringBuffer();

  strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- MM Budgeting, A Production Office Suite -->\n");
  strBuf.append("<!-- SMG Accounting Export XML Schema File -->\n");
  strBuf.append("<!-- Version "+ version + ", Build " + build + " -->");
  strBuf.append("<!-- Copyright (c) 2003. Sample Media Group. All Rights Reserved. -->\n");
  // This text sets elementFormDefault to qualified and names the integer type
  // category-and-acct-type, which differs from the DOM version's category-type; the type
  // attributes below refer to it by this name.
  strBuf.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\" attributeFormDefault=\"unqualified\">\n");  
  strBuf.append("<xs:simpleType name=\"category-and-acct-type\">\n");
  strBuf.append("<xs:restriction base=\"xs:integer\">\n");
  // Each enumeration value carries an xs:annotation whose documentation describes it.
  strBuf.append("<xs:enumeration value=\"1\">\n");
  strBuf.append("<xs:annotation>\n");
  strBuf.append("<xs:documentation>Regular Category or Account Line Item</xs:documentation>\n");
  strBuf.append("</xs:annotation>\n");
  strBuf.append("</xs:enumeration>\n");

  strBuf.append("<xs:enumeration value=\"101\">\n");
  strBuf.append("<xs:annotation>\n");
  strBuf.append("<xs:documentation>Production Fringe</xs:documentation>\n");
  strBuf.append("</xs:annotation>\n");
  strBuf.append("</xs:enumeration>\n");

  strBuf.append("<xs:enumeration value=\"3\">\n");
  strBuf.append("<xs:annotation>\n");
  strBuf.append("<xs:documentation>Contractual Charge</xs:documentation>\n");
  strBuf.append("</xs:annotation>\n");
  strBuf.append("</xs:enumeration>\n");

  strBuf.append("</xs:restriction>\n");
  strBuf.append("</xs:simpleType>");
  
  // Global calc attribute, referenced from the budget element near the end.
  strBuf.append("<xs:attribute name=\"calc\">\n");
  strBuf.append("<xs:simpleType>\n");
  strBuf.append("<xs:restriction base=\"xs:string\">\n");
  strBuf.append("<xs:enumeration value=\"native\">\n");
  strBuf.append("<xs:annotation>\n");
  strBuf.append("<xs:documentation>The result of the subtotal is calculated base on the its actual currency</xs:documentation>\n");
  strBuf.append("</xs:annotation>\n");
  strBuf.append("</xs:enumeration>\n");
  strBuf.append("<xs:enumeration value=\"converted\">\n");
  strBuf.append("<xs:annotation>\n");
  strBuf.append("<xs:documentation>The result of the subtotal is calculated base on the budget convertion currency</xs:documentation>\n");
  strBuf.append("</xs:annotation>\n");
  strBuf.append("</xs:enumeration>\n");
  strBuf.append("</xs:restriction>\n");
  strBuf.append("</xs:simpleType>\n");
  strBuf.append("</xs:attribute>\n");
     
  // The root budget element holds a sequence of currency elements followed by category elements.
  strBuf.append("<xs:element name=\"budget\">\n");
  strBuf.append("<xs:annotation><xs:documentation>The Root Element, which represent a whole budget</xs:documentation></xs:annotation>\n");
  strBuf.append("<xs:complexType>\n");
  strBuf.append("<xs:sequence>\n");

  // At least one currency is required; its name, desc and rate may appear in any order (xs:all),
  // with base and conv as boolean attributes.
  strBuf.append("<xs:element name=\"currency\" maxOccurs=\"unbounded\">\n");
  strBuf.append("<xs:complexType>\n");
  strBuf.append("<xs:all>\n");
  strBuf.append("<xs:element name=\"name\" type=\"xs:string\"/>\n");
  strBuf.append("<xs:element name=\"desc\" type=\"xs:string\"/>\n");
  strBuf.append("<xs:element name=\"rate\" type=\"xs:decimal\"/>\n");
  strBuf.append("</xs:all>\n");
  strBuf.append("<xs:attribute name=\"base\" type=\"xs:boolean\"/>\n");
  strBuf.append("<xs:attribute name=\"conv\" type=\"xs:boolean\"/>\n");
  strBuf.append("</xs:complexType>\n");
  strBuf.append("</xs:element>\n");
  
  // Categories are optional and repeatable; each has an optional acct, then desc and total, then
  // nested accounts.
  strBuf.append("<xs:element name=\"category\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
  strBuf.append("<xs:annotation>\n");
  strBuf.append("<xs:documentation>Category / Topsheet Line Item</xs:documentation>\n");
  strBuf.append("</xs:annotation>\n");
  strBuf.append("<xs:complexType>\n");
  strBuf.append("<xs:sequence>\n");
  strBuf.append("<xs:element name=\"acct\" type=\"xs:string\" minOccurs=\"0\"/>\n");
  strBuf.append("<xs:element name=\"desc\" type=\"xs:string\"/>\n");
  strBuf.append("<xs:element name=\"total\" type=\"xs:decimal\"/>\n");

  // Accounts nest inside a category and require acct, while desc is optional.
  strBuf.append("<xs:element name=\"account\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
  strBuf.append("<xs:annotation>\n");
  strBuf.append("<xs:documentation>Account Line Item</xs:documentation>\n");
  strBuf.append("</xs:annotation>\n");
  strBuf.append("<xs:complexType>\n");
  strBuf.append("<xs:sequence>\n");
  strBuf.append("<xs:element name=\"acct\" type=\"xs:string\"/>\n");
  strBuf.append("<xs:element name=\"desc\" type=\"xs:string\" minOccurs=\"0\"/>\n");
  
  // Optional subtotal holding one or more total elements with string content and curr, set and
  // value attributes.
  strBuf.append("<xs:element name=\"subtotal\" minOccurs=\"0\">\n");
  strBuf.append("<xs:complexType>\n");
  strBuf.append("<xs:sequence>\n");
  strBuf.append("<xs:element name=\"total\" maxOccurs=\"unbounded\">\n");
  strBuf.append("<xs:complexType>\n");
  strBuf.append("<xs:simpleContent>\n");
  strBuf.append("<xs:extension base=\"xs:string\">\n");
  strBuf.append("<xs:attribute name=\"curr\" type=\"xs:string\"/>\n");
  strBuf.append("<xs:attribute name=\"set\" type=\"xs:string\"/>\n");
  strBuf.append("<xs:attribute name=\"value\" type=\"xs:decimal\"/>\n");
  strBuf.append("</xs:extension>\n");
  strBuf.append("</xs:simpleContent>\n");
  strBuf.append("</xs:complexType>\n");
  strBuf.append("</xs:element>\n");
  strBuf.append("</xs:sequence>\n");
  strBuf.append("</xs:complexType>\n");
  strBuf.append("</xs:element>\n");


  // This optional total and the type attribute close the account definition.
  strBuf.append("<xs:element name=\"total\" type=\"xs:decimal\" minOccurs=\"0\"/>\n");
  strBuf.append("</xs:sequence>\n");
  strBuf.append("<xs:attribute name=\"type\" type=\"category-and-acct-type\"/>\n");
  strBuf.append("</xs:complexType>\n");
  strBuf.append("</xs:element>\n");
    
  strBuf.append("</xs:sequence>\n");
  // This type attribute belongs to the category element, after its sequence is closed.
  strBuf.append("<xs:attribute name=\"type\" type=\"category-and-acct-type\"/>\n");
  strBuf.append("</xs:complexType>\n");
  strBuf.append("</xs:element>\n");
    
  
  strBuf.append("</xs:sequence>\n");
  // The calc attribute is attached to the budget root by reference.
  strBuf.append("<xs:attribute ref=\"calc\"/>\n");
  strBuf.append("</xs:complexType>\n");
  strBuf.append("</xs:element>\n");

  strBuf.append("</xs:schema>");

  // Written only after the buffer is complete, so no partial file is started while the text is
  // being built.
  FileWriter output = new FileWriter(outputPath);
  try { output.write(strBuf.toString()); }
  finally { output.close(); }
 }
 catch(ExportRuntimeException2 e) { return; }
}

public static void main(String args[])
{
 // Writes the full text schema to test.xsd in the working directory with fixed version and build
 // strings; an IOException only prints its stack trace.
 SchemaExporter exporter = new SchemaExporter("1.4", "59", "test.xsd");
 
 try {exporter.writeSchemaFile();}
 catch(IOException e) {e.printStackTrace();}

}
	
}
