package unnamed;

/**
 * Exception caught by the WorkbookXmlHandler
 */
public class XmlParseException extends RuntimeException
{
   
}
