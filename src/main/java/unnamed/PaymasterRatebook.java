/*
 * Holds a rate book's data, made of six named lookup tables, a RateBook of rates and a
 * TemplateList, and moves it to and from XML. A save writes a zip with entries named tables,
 * ratebook and templates, or just templates when changesOnly is set. A load reads those entries
 * back by name from a zip, or reads three class-path resources. Every read passes through
 * readStream and readSource to parseDocument, where a SAX parse driven by a RateBookParser fills
 * this object. The merge flag is carried along that chain so that template-only loads can merge.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;

public class PaymasterRatebook 
{

	/**
	 * Set in the static initializer and only printed.
	 */
	public static String version;
	/**
	 * The file written by saveDefault and read by loadDefault; set once in the static initializer.
	 */
	public static String defaultFile;
	
	
	/**
	 * Each table's name comes from its constructor argument. setTable and getTable route on these
	 * same strings, so the names here must match those used there.
	 */
	public SubclassArray locales = new SubclassArray("LOCALES");
	public SubclassArray types = new SubclassArray("TYPES");
	public SubclassArray depts = new SubclassArray("DEPTS");
	public SubclassArray locations = new SubclassArray("LOCATIONS");
	public SubclassArray unions = new SubclassArray("UNIONS");
	public SubclassArray units = new SubclassArray("UNITS");
	
	public RateBook ratebook = new RateBook();
	
	public TemplateList templates = new TemplateList();
	
	public final SubclassArray getLocales() {
		return locales;
	}

	public final SubclassArray getTypes() {
		return types;
	}

	public final SubclassArray getDepts() {
		return depts;
	}

	public final SubclassArray getLocations() {
		return locations;
	}

	public final SubclassArray getUnions() {
		return unions;
	}

	public final SubclassArray getUnits() {
		return units;
	}


	public final TemplateList getTemplates(){
		return templates;
	}

	/**
	 * The order matches getTableNames and the write order in writeTables.
	 */
	public final Object[] getAllTables() {
		try {
			return new Object[] {
					locales, types, depts, locations, unions, units
			};
		} catch (PaymasterException e) {
			return null;
		}
	}


	/**
	 * Replaces the field whose constant equals table.getName(). An unknown name leaves every table
	 * unchanged.
	 */
	public final void setTable(SubclassArray table) {
		try {
			String name = table.getName();
			if("LOCALES".equals(name)) {
				locales = table;
			}
			else if("TYPES".equals(name)) {
				types = table;
			}
			else if("DEPTS".equals(name)) {
				depts = table;
			}
			else if("LOCATIONS".equals(name)) {
				locations = table;
			}
			else if("UNIONS".equals(name)) {
				unions = table;
			}
			else if("UNITS".equals(name)) {
				units = table;
			}
		} catch (PaymasterException e) {
		}
	}
	/**
	 * Matching is exact and case-sensitive. For example, "UNITS" returns the units table, while
	 * "units" or null returns null.
	 */
	public final SubclassArray getTable(String  name) {
		if("LOCALES".equals(name)) {
			return locales;
		}
		if("TYPES".equals(name)) {
			return types;
		}
		if("DEPTS".equals(name)) {
			return depts;
		}
		if("LOCATIONS".equals(name)) {
			return locations;
		}
		if("UNIONS".equals(name)) {
			return unions;
		}
		return 	("UNITS".equals(name)
				 ? units : null
				 );	 
	}
	
	/**
	 * Returns a new array on each call, so callers may change it without affecting later calls.
	 */
	public static String[] getTableNames() {
		try {
			return new String[] {
				"LOCALES",
				"TYPES",
				"DEPTS",
				"LOCATIONS",
				"UNIONS",
				"UNITS"
			};
		} catch (PaymasterException e) {
			return null;
		}
	}

	public final RateBook getRatebook() {
		return ratebook;
	}

	/**
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void saveDefault()
		throws FileNotFoundException, IOException {
		try {
			save(defaultFile);
		} catch (PaymasterException e) {
		}
	}

	/**
	 * Saves the tables, the ratebook and the templates to the given file.
	 * 
	 * 
	 * @param filename
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void save(String filename)
		throws FileNotFoundException, IOException {
		try {
			saveFile(filename, false);
		} catch (PaymasterException e) {
		}
	}

	// with changesOnly set, only the templates are written
	public void saveFile(String filename, boolean changesOnly) throws FileNotFoundException, IOException {
		

		// Opening the stream creates or truncates the file. The finally block closes the zip,
		// which finishes the archive and closes the wrapped streams.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
		try {
		
		// A full save writes tables and ratebook before templates. loadFile looks entries up by
		// name, so it does not depend on their order in the zip.
		if(false == changesOnly) {
			out.putNextEntry(new ZipEntry("tables"));
			writeTables(out);
			out.closeEntry();
			
			out.putNextEntry(new ZipEntry("ratebook"));
			writeRatebook(out);
			out.closeEntry();
		}

		out.putNextEntry(new ZipEntry("templates"));
		writeTemplates(out);
		out.closeEntry();
		
		} finally {
			out.close();
		}
		out = null;
		
	}
	
		
	/**
	 * Wraps all six tables in one PAYMASTER root element so the tables entry is a single XML
	 * document. Each table appends its own XML through writeTo.
	 */
	public final void writeTables(OutputStream out) throws IOException {
		try {
			XmlUtil.writeLine(out, "<?xml version=\"1.0\"?>\r\n");
			XmlUtil.writeLine(out, "<PAYMASTER>\r\n");
			 
			locales.writeTo(out);
			types.writeTo(out);
			depts.writeTo(out);
			locations.writeTo(out);
			unions.writeTo(out);
			units.writeTo(out);
			 
			
			XmlUtil.writeLine(out, "</PAYMASTER>\r\n");
		} catch (PaymasterException e) {
		}
	}

	/**
	 * Adds only the XML declaration; the rest of the entry comes from RateBook.writeTo.
	 */
	public final void writeRatebook(OutputStream out) throws IOException {
		try {
			XmlUtil.writeLine(out, "<?xml version=\"1.0\"?>\r\n");

			ratebook.writeTo(out);
		} catch (PaymasterException e) {
		}
		
	}

	public final void writeTemplates(OutputStream stream) throws IOException {
		try {
			XmlUtil.writeLine(stream, "<?xml version=\"1.0\"?>\r\n");
			 
			templates.writeXml(stream);
		} catch (PaymasterException e) {
		}

	}


	// ~---------[ END WRITE ]----------------------------------------~
	
	/**
	 * Loads the default file.
	 */
	public void loadDefault() throws FileNotFoundException, IOException, SAXException, ParserConfigurationException {
		try {
			load(defaultFile);
		} catch (PaymasterException e) {
		}
	}
	/**
	 * Performs a full load of the tables, ratebook and templates entries from a zip file.
	 */
	public void load(String file) throws FileNotFoundException, IOException, SAXException, ParserConfigurationException {
		try {
			loadFile(file, false);
		} catch (PaymasterException e) {
		}
	}
	
	/**
	 * With mergeResources false, tables and ratebook are read first, in replace mode. Templates
	 * are read last, in merge mode when mergeResources is true. The zip is closed in the finally
	 * block even when a parse throws.
	 */
	public void loadFile(String file, boolean mergeResources) throws FileNotFoundException, IOException, SAXException, ParserConfigurationException {

		ZipFile zip = new ZipFile(new File(file));
		try {
		if(mergeResources == false){
			ZipEntry entry = new ZipEntry("tables");
			readStream(new BufferedInputStream(zip.getInputStream(entry)));
		
			entry = new ZipEntry("ratebook");
			readStream(new BufferedInputStream(zip.getInputStream(entry)));
		}
		
		ZipEntry entry = new ZipEntry("templates");
		readStream(new BufferedInputStream(zip.getInputStream(entry)), mergeResources);
		} finally {
			zip.close();
		}
		

	}
	
	/**
	 * Reads tables, ratebook and templates from the class path in that order, each in replace
	 * mode. readStream closes each stream after parsing.
	 */
	public void loadResources() throws FileNotFoundException, IOException, SAXException, ParserConfigurationException
	{
		try {
			ClassLoader loader = getClass().getClassLoader();
			
			InputStream in = loader.getResourceAsStream("com/bradania/ui/paymaster/data/tables") ;
			readStream(in);
			
			in = loader.getResourceAsStream("com/bradania/ui/paymaster/data/ratebook");
			readStream(in);
			
			in = loader.getResourceAsStream("com/bradania/ui/paymaster/data/templates");
			readStream(in);
		} catch (PaymasterException e) {
		}
	}

	/**
	 * accepts an input stream.
	 * 
	 * 
	 * @param in
	 */
	public void readStream(InputStream in) throws SAXException,
			ParserConfigurationException, IOException {

		try {
			readStream(in, false);
		} catch (PaymasterException e) {
		}
		
	}
		
	public void readStream(InputStream in, boolean mergeMode) throws SAXException,
			ParserConfigurationException, IOException {
		
		// The stream is closed here once parsing ends.
		try {
			InputSource source = new InputSource(in);
			// The merge flag passes unchanged through readSource to parseDocument.
			readSource(source, mergeMode);
		} catch (PaymasterException e) {
		} finally {
			in.close();
		}
	}
	

	public void readSource(InputSource source) throws SAXException, ParserConfigurationException, IOException {
		try {
			readSource(source, false);
		} catch (PaymasterException e) {
		}
	}
	public void readSource(InputSource source, boolean mergeMode) throws SAXException, ParserConfigurationException, IOException {
		
		try {
			parseDocument(source, mergeMode);
		} catch (PaymasterException e) {
		}

		
	}
	
	public final void parseDocument(InputSource source) throws SAXException, ParserConfigurationException, IOException {
		try {
			parseDocument(source, false);
		} catch (PaymasterException e) {
		}
	}
	public final void parseDocument(InputSource source, boolean mergeMode) throws SAXException, ParserConfigurationException, IOException {
		
		try {
			// A new RateBookParser bound to this object receives the parse events, so parsing
			// writes straight into these fields.
			RateBookParser iface = new RateBookParser(this, mergeMode);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// getParser returns the older SAX1 Parser interface. ParserAdapter wraps it so a SAX2
			// ContentHandler can be attached.
			ParserAdapter adapter = new ParserAdapter(parser.getParser());
		
			adapter.setContentHandler(iface);
		
			adapter.parse(source);
			adapter.endDocument();
			
			iface.endDocument();
			iface = null;
			parser = null;
			source = null;
			adapter.endDocument();
			adapter = null;
		} catch (PaymasterException e) {
		}
		
	}


		/**
		 * Prints the version and the default file to standard output, then dumps each table, the
		 * ratebook and the templates.
		 */
		public final void printSummary() {
		
			try {
				System.out.println("version: " + version );
				System.out.println("default file: " + defaultFile );
				locales.dump();
				types.dump();
				depts.dump();
				locations.dump();
				unions.dump();
				units.dump();
				
				ratebook.dump();
				
				templates.print();
			} catch (PaymasterException e) {
			}

		}


	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		
		// The static initializer has set version before main runs, so this line prints the
		// configured version.
		System.out.println("Paymaster, version: " + version );

		try { 
			// Loads from defaultFile and prints the summary. Any failure is printed rather than
			// rethrown.
			PaymasterRatebook pr = new PaymasterRatebook();
			pr.loadDefault();

				pr.printSummary();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the class initializes, so defaultFile is set before any saveDefault or loadDefault
	 * call.
	 */
	static 
	{
		try {
		version = "1.0.4";
		defaultFile = "c:/EPData/EP Budgeting/ratebook.rb";
		 
		} 
		catch (PaymasterException e)
		{
		}

	}


	
}
