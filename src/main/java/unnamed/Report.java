package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The open budget: the topsheet categories with their accounts and detail lines, the setup tables
 * kept by ProjectData, and the settings, page settings and record of the budget file. A budget file
 * is a ZIP archive: entry "Report" holds the setup tables and settings (read by ReportXmlHandler),
 * entry "Budget" the categories (read by BudgetXmlHandler) and entry "WorkBook" the 4th-level
 * sheets when there are any.
 */
public class Report extends RowListModel implements Serializable {
	public static boolean showInList = true;

	public static final String ENTRY_REPORT = "Report";
	public static final String ENTRY_BUDGET = "Budget";
	public static final String ENTRY_WORKBOOK = "WorkBook";

	/** Shortcut line items keyed by the upper-cased name. */
	private HashMap shortcuts = new HashMap();
	private BitSet changedItems = new BitSet();
	private HashMap selectionKeys = new HashMap();
	private HashMap notes = new HashMap();
	private ArrayList searchHistory = new ArrayList();
	private transient FindReplaceOperation lastSearch;
	private transient WorkBook workBook;
	private int lineItemId;
	private String vr;
	private String bl;
	private String cyr;
	private String filePath;
	/** The file the budget was last read from; null until load has run. */
	private File loadedFile;
	private String cachePath;
	private boolean modified;
	private boolean corrupt;
	private boolean calculated = true;
	/** -1 means no protection; -2 and -3 are the password levels of PasswordProtectDialog. */
	private int protectionLevel = -1;
	private int lockStatus;
	private int statusCode;
	private int pageNumber;
	private transient BrokenFringeRangeFinder rangeFinder;
	/** This budget's own print options; null means the application's print setup is used. */
	private transient PrintOptions printOptions;
	/** False once a report of this budget has been built (ReportRenderer). */
	private transient boolean ready;
	private transient ImageablePageFormat pageFormat;
	/** The defined-name registry of each 4th-level sheet, by sheet key. */
	private transient HashMap sheetRegistries;

	public Report() {
		this(true);
	}

	/**
	 * @param listed false for working copies (exports, subsets); the budget data is the same.
	 */
	public Report(boolean listed) {
		super();
	}

	// ------------------------------------------------------------------ categories

	public ArrayList<BudgetCategory> getCategories() {
		return this.rows;
	}

	public void setCategories(ArrayList categories) {
		setRows(categories);
	}

	public int getCategoryCount() {
		return this.rows.size();
	}

	public void addCategory(BudgetCategory category) {
		this.rows.add(category);
	}

	/**
	 * Inserts a credit row (type 3 of a BudgetItem2). With a topsheet open, insertRow places it
	 * below the total and adds its Sub Total and Net Total rows; without one it goes in at index.
	 */
	public int insertCategory(int index, BudgetCategory category) {
		if (BudgetAppState.getInstance().getStatusBar().getTabbedPane().findTopsheetFrame((JDesktopPane) null) != null) {
			return insertRow(index, category);
		}
		if (index < 0 || index > this.rows.size()) {
			index = this.rows.size();
		}
		this.rows.add(index, category);
		return index;
	}

	public Enumeration categoryElements() {
		return new BudgetCategoryEnumeration(this);
	}

	public Enumeration getAccounts() {
		return new NodeEnumerator(this);
	}

	public int getAccountCount() {
		int count = 0;
		for (int i = 0; i < this.rows.size(); i++) {
			count += this.rows.get(i).getLineItems().size();
		}
		return count;
	}

	/** The budget total is the total of the first type 201 row, which BudgetCalculator fills. */
	public double getTotalAmount() {
		int index = findStartMarker();
		return index < 0 ? 0.0 : this.rows.get(index).getTotal();
	}

	public Enumeration detailLineElements() {
		return new DetailEnumerator(this);
	}

	// ------------------------------------------------------------------ setup tables

	public HashMap getSets() {
		return getActMap();
	}

	public void setSets(HashMap sets) {
		setActMap(sets);
	}

	public HashMap getLocations() {
		return getEntryMap();
	}

	public void setLocations(HashMap locations) {
		setEntryMap(locations);
	}

	public HashMap getCurrencies() {
		return getCurrencyFormatMap();
	}

	public void setCurrencies(HashMap currencies) {
		setCurrencyFormatMap(currencies);
	}

	public HashMap getUnits() {
		return getUnitMap();
	}

	public void setUnits(HashMap units) {
		setUnitMap(units);
	}

	public HashMap getDefinedNames() {
		return getDefinedNameMap();
	}

	public void setDefinedNames(HashMap names) {
		setDefinedNameMap(names);
	}

	public SparseObjectArray getGroups() {
		return getAccountList();
	}

	public void setGroups(SparseObjectArray groups) {
		setAccountList(groups);
	}

	public SparseObjectArray getFringes() {
		return getFringeList();
	}

	public void setFringes(SparseObjectArray fringes) {
		setFringeList(fringes);
	}

	public SparseObjectArray getCharges() {
		return getItemList();
	}

	public void setCharges(SparseObjectArray charges) {
		setItemList(charges);
	}

	public HashMap getShortcuts() {
		return this.shortcuts;
	}

	public void setShortcuts(HashMap shortcuts) {
		this.shortcuts = shortcuts;
	}

	public int getFringeCount() {
		return getFringeList().count();
	}

	public int getGroupCount() {
		return getAccountList().count();
	}

	/** The next free index of the group (Account2) list. */
	public int nextGroupId() {
		return getAccountList().count();
	}

	public int nextFringeIndex() {
		return getFringeList().count();
	}

	public int nextChargeIndex() {
		return getItemList().count();
	}

	public void addGroup(int index, Account2 group) {
		getAccountList().set(index, group);
	}

	public void addFringe(int index, Fringe fringe) {
		getFringeList().set(index, fringe);
	}

	public void putItem(int index, BudgetItem item) {
		getItemList().set(index, item);
	}

	public void putAccount(int index, Account2 group) {
		getAccountList().set(index, group);
	}

	public void removeItem(Object item) {
		if (item instanceof LineItemData) {
			String key = ((LineItemData) item).getName().toUpperCase();
			if (item instanceof CurrencyFormat) {
				getCurrencyFormatMap().remove(key);
			} else if (item instanceof SetLineItemData) {
				getActMap().remove(key);
			} else if (item instanceof LocationLineItemXml) {
				getEntryMap().remove(key);
			} else if (item instanceof UnitItem) {
				getUnitMap().remove(((UnitItem) item).getName());
			}
		}
	}

	public CurrencyFormat getDefaultCurrency() {
		CurrencyFormat base = getSettings().getBaseCurrency();
		if (base == null) {
			for (Iterator it = getCurrencyFormatMap().values().iterator(); it.hasNext(); ) {
				CurrencyFormat format = (CurrencyFormat) it.next();
				if (format.getBase()) {
					return format;
				}
			}
		}
		return base;
	}

	// ------------------------------------------------------------------ copies

	/**
	 * Copies a table element by element; each element is cloned, so the copy shares no element with
	 * this budget.
	 */
	public HashMap copyItems(HashMap items) {
		HashMap copy = new HashMap();
		if (items != null) {
			for (Iterator it = items.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				copy.put(entry.getKey(), copyElement(entry.getValue()));
			}
		}
		return copy;
	}

	public SparseObjectArray copyItems(SparseObjectArray items) {
		SparseObjectArray copy = new SparseObjectArray();
		if (items != null) {
			for (int i = 0; i < items.capacity(); i++) {
				Object element = items.get(i);
				if (element != null) {
					copy.set(i, copyElement(element));
				}
			}
		}
		return copy;
	}

	public ArrayList copyItems(ArrayList items) {
		ArrayList copy = new ArrayList();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				copy.add(copyElement(items.get(i)));
			}
		}
		return copy;
	}

	private static Object copyElement(Object element) {
		if (element instanceof LineItemData) {
			return ((LineItemData) element).clone();
		}
		if (element instanceof GroupData) {
			return ((GroupData) element).clone();
		}
		if (element instanceof BudgetItem) {
			return ((BudgetItem) element).clone();
		}
		return element;
	}

	// ------------------------------------------------------------------ settings

	public BudgetSettings getSettings() {
		return getPrefs();
	}

	public void setSettings(BudgetSettings settings) {
		setPrefs(settings);
	}

	public ReportPageSettings getPageSettings() {
		return getStyle();
	}

	public void setPageSettings(ReportPageSettings settings) {
		this.style = settings;
		this.pageFormat = null;
	}

	/**
	 * The page format of the first page: the one Page Setup stored, else one made from the page
	 * settings and kept, so a change of its orientation lasts.
	 */
	public ImageablePageFormat getPageFormat() {
		if (this.pageFormat == null) {
			this.pageFormat = ImageablePageFormat.createPageFormat(getPageSettings(), 0);
		}
		return this.pageFormat;
	}

	public void setPageFormat(ImageablePageFormat format) {
		this.pageFormat = format;
	}

	public BudgetRecord getRecord() {
		return getOptions();
	}

	public void setRecord(BudgetRecord record) {
		setOptions(record);
	}

	public String getTitle() {
		return getRecord().getTitle();
	}

	public void setTitle(String title) {
		getRecord().setTitle(title);
	}

	public String getBudgetName() {
		return getName();
	}

	public String getDisplayName() {
		return this.filePath == null ? getName() : new File(this.filePath).getName();
	}

	public BitSet getChangedItems() {
		return this.changedItems;
	}

	public HashMap getSelectionKeys() {
		return this.selectionKeys;
	}

	public HashMap getNotes(boolean create) {
		return this.notes;
	}

	public void setNotes(HashMap notes) {
		this.notes = notes;
	}

	public ArrayList getSearchHistory() {
		return this.searchHistory;
	}

	public void setSearchHistory(ArrayList history) {
		this.searchHistory = history;
	}

	public FindReplaceOperation getFindOperation() {
		return this.lastSearch;
	}

	public void setLastSearch(FindReplaceOperation operation) {
		this.lastSearch = operation;
	}

	public WorkBook getWorkBook() {
		return this.workBook;
	}

	public void setWorkBook(WorkBook workBook) {
		this.workBook = workBook;
	}

	public void setLineItemId(int id) {
		this.lineItemId = id;
	}

	/** The last line item id is kept in the file, so ids stay unique across sessions. */
	public int getNextId() {
		return ++this.lineItemId;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public void setPageNumber(int page) {
		this.pageNumber = page;
	}

	/** The number of 4th-level sheets. */
	public int getLevelCount() {
		return getListModel() == null ? 0 : getListModel().size();
	}

	public PrintOptions getPrintOptions() {
		return this.printOptions;
	}

	public void setPrintOptions(PrintOptions options) {
		this.printOptions = options;
	}

	public BrokenFringeRangeFinder getRangeFinder() {
		return this.rangeFinder;
	}

	public void setRangeFinder(BrokenFringeRangeFinder finder) {
		this.rangeFinder = finder;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/** The registry of the 4th-level sheet with the key, made on first use. */
	public ChangeRegistry get(Object sheetKey) {
		if (this.sheetRegistries == null) {
			this.sheetRegistries = new HashMap();
		}
		ChangeRegistry registry = (ChangeRegistry) this.sheetRegistries.get(sheetKey);
		if (registry == null) {
			registry = new ChangeRegistry();
			this.sheetRegistries.put(sheetKey, registry);
		}
		return registry;
	}

	public void setVr(String value) {
		this.vr = value;
	}

	public void setBl(String value) {
		this.bl = value;
	}

	public void setCyr(String value) {
		this.cyr = value;
	}

	// ------------------------------------------------------------------ state

	public String getFilePath() {
		return this.filePath;
	}

	public void setPath(String path) {
		this.filePath = path;
	}

	public String getFileName() {
		return this.filePath == null ? null : new File(this.filePath).getName();
	}

	public String getCachePath() {
		return this.cachePath;
	}

	public void setCacheName(String name) {
		this.cachePath = name;
	}

	public boolean isModified() {
		return this.modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isReadOnly() {
		return this.protectionLevel == -3 && this.lockStatus != -4;
	}

	public void setCorrupt(boolean corrupt) {
		this.corrupt = corrupt;
	}

	public boolean needsRecalculation() {
		return !this.calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}

	public int getProtectionLevel() {
		return this.protectionLevel;
	}

	public void setProtectionLevel(int level) {
		this.protectionLevel = level;
	}

	public int getLockStatus() {
		return this.lockStatus;
	}

	public void setLockStatus(int status) {
		this.lockStatus = status;
	}

	public int getStatus() {
		return this.statusCode;
	}

	public void setStatusCode(int status) {
		this.statusCode = status;
	}

	public String getPassword() {
		return getSettings().getPassword();
	}

	/** The password is kept by the settings, which write it with the budget file. */
	public void setPassword(String password) {
		getSettings().setPassword(password);
	}

	public void setLocked(boolean locked) {
		getSettings().setLocked(locked);
	}

	/** A copy of the list of 4th-level sheet names. */
	public DefaultListModel copyLevels(DefaultListModel levels) {
		DefaultListModel copy = new DefaultListModel();
		if (levels != null) {
			for (int i = 0; i < levels.size(); i++) {
				copy.addElement(levels.get(i));
			}
		}
		return copy;
	}

	/** Puts every category through addRow again, so the net-total rows are in their lists. */
	public void rebuildIndex() {
		ArrayList categories = this.rows;
		setRows(new ArrayList());
		setPendingRows(new ArrayList());
		for (int i = 0; i < categories.size(); i++) {
			addRow((BudgetCategory) categories.get(i));
		}
	}

	/** Empties the categories, the setup tables kept in maps and the notes. */
	public void clearData() {
		this.rows.clear();
		getPendingRows().clear();
		getCurrencyFormatMap().clear();
		getActMap().clear();
		getEntryMap().clear();
		getUnitMap().clear();
		getDefinedNameMap().clear();
		this.shortcuts.clear();
		this.notes.clear();
	}

	/** Drops the workbook and the other references held for the open window. */
	public void release() {
		this.workBook = null;
		this.rangeFinder = null;
		this.lastSearch = null;
	}

	// ------------------------------------------------------------------ save and load

	/**
	 * Writes the budget as one plain XML document (InHouse Pure XML): the setup part and the
	 * categories of the budget file under one root element.
	 */
	public void save(File file) throws IOException {
		String prolog = "<?xml version='1.0' encoding='UTF-8'?>";
		OutputStream out = new FileOutputStream(file);
		try {
			writeText(out, prolog + "<budget>" + toSetupXml().substring(prolog.length())
					+ toBudgetXml().substring(prolog.length()) + "</budget>");
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the budget file. A corrupt budget (InHouse "Corrupt Save") writes only the setup part.
	 *
	 * @param keepPath false records the file as this budget's path
	 * @param copy     true when a copy is written (export); the modified flag is then left alone
	 */
	public void save(File file, boolean keepPath, boolean copy) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			zip.putNextEntry(new ZipEntry(ENTRY_REPORT));
			writeText(zip, toSetupXml());
			zip.closeEntry();
			// With no categories the entry is left out: the handler would read an empty document
			// as one blank category.
			if (!this.corrupt && (this.rows.size() > 0 || getPendingRows().size() > 0)) {
				zip.putNextEntry(new ZipEntry(ENTRY_BUDGET));
				writeText(zip, toBudgetXml());
				zip.closeEntry();
			}
			// Only the 4th-level sheets (the names in the list model) are kept; the book also holds
			// the topsheet, account and detail views, which the frame builds again on opening.
			if (this.workBook != null && getLevelCount() > 0) {
				zip.putNextEntry(new ZipEntry(ENTRY_WORKBOOK));
				ByteArrayOutputStream book = new ByteArrayOutputStream();
				this.workBook.writeHeader(book);
				for (int i = 0; i < getLevelCount(); i++) {
					int index = this.workBook.getSheetIndex((String) getListModel().get(i));
					if (index != -1) {
						this.workBook.writeSheetBody(book, index, true, false);
					}
				}
				this.workBook.writeFooter(book);
				book.writeTo(zip);
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
		if (!keepPath) {
			this.filePath = file.getPath();
		}
		if (!copy) {
			this.modified = false;
		}
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		writer.write(text);
		writer.flush();
	}

	/**
	 * Reads a budget file written by save: the setup part first, so that the detail lines find
	 * their groups, then the categories, then the 4th-level sheets.
	 */
	public void load(File file) throws Exception {
		HashMap entries = new HashMap();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
					data.write(buffer, 0, n);
				}
				entries.put(entry.getName(), data.toByteArray());
			}
		} finally {
			zip.close();
		}
		if (!entries.containsKey(ENTRY_REPORT)) {
			throw new IOException(file.getPath() + " is not a budget file");
		}
		parse((byte[]) entries.get(ENTRY_REPORT), new ReportXmlHandler(this));
		if (entries.containsKey(ENTRY_BUDGET)) {
			parse((byte[]) entries.get(ENTRY_BUDGET), new BudgetXmlHandler(this, null, BudgetXmlHandler.TYPE_CATEGORY));
			// The handler appends every category; addRow puts the net-total rows in their lists.
			ArrayList loaded = this.rows;
			setRows(new ArrayList());
			setPendingRows(new ArrayList());
			for (int i = 0; i < loaded.size(); i++) {
				addRow((BudgetCategory) loaded.get(i));
			}
		}
		if (entries.containsKey(ENTRY_WORKBOOK) && this.workBook != null) {
			int first = this.workBook.getSheetCount();
			this.workBook.parseStream(new ByteArrayInputStream((byte[]) entries.get(ENTRY_WORKBOOK)));
			for (int i = first; i < this.workBook.getSheetCount(); i++) {
				getListModel().addElement(this.workBook.getSheetName(i));
			}
		}
		this.filePath = file.getPath();
		this.loadedFile = file;
		this.modified = false;
	}

	public File getLoaded() {
		return this.loadedFile;
	}

	/** Reads the budget from its own path; a failure only prints a trace. */
	public void load() {
		try {
			load(new File(this.filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void parse(byte[] data, ContentHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		InputStream in = new ByteArrayInputStream(data);
		reader.parse(new InputSource(in));
	}

	/**
	 * The setup part in the form ReportXmlHandler reads: each section is an element whose id
	 * attribute gives the kind of the entries inside it. The single-value kinds (16, 18 to 20) come
	 * first and carry their value as text, since every element that ends under them is read.
	 */
	private String toSetupXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version='1.0' encoding='UTF-8'?><rpt>");
		xml.append("<sec lineitem_id='" + this.lineItemId + "'>" + this.lineItemId + "</sec>");
		if (this.vr != null) {
			xml.append("<sec vr='" + WorkBook.escapeXml(this.vr) + "'>" + WorkBook.escapeXml(this.vr) + "</sec>");
		}
		if (this.bl != null) {
			xml.append("<sec bl='" + WorkBook.escapeXml(this.bl) + "'>" + WorkBook.escapeXml(this.bl) + "</sec>");
		}
		if (this.cyr != null) {
			xml.append("<sec cyr='" + WorkBook.escapeXml(this.cyr) + "'>" + WorkBook.escapeXml(this.cyr) + "</sec>");
		}
		// Currencies come before the settings, which refer to the base currency by name.
		appendSection(xml, 3, getCurrencyFormatMap().values());
		xml.append("<sec id='0'>" + getSettings().toXml() + "</sec>");
		appendSection(xml, 1, getActMap().values());
		appendSection(xml, 2, getEntryMap().values());
		appendSection(xml, 4, getUnitMap().values());
		appendSection(xml, 5, elements(getAccountList()));
		appendSection(xml, 6, elements(getFringeList()));
		appendSection(xml, 7, getDefinedNameMap().values());
		xml.append("<sec id='17'>");
		for (Iterator it = getGroupMap().values().iterator(); it.hasNext(); ) {
			xml.append(((GroupData) it.next()).toHtml());
		}
		xml.append("</sec>");
		xml.append("<sec id='9'>");
		ArrayList charges = elements(getItemList());
		for (int i = 0; i < charges.size(); i++) {
			if (charges.get(i) instanceof ContractualCharge) {
				xml.append(((ContractualCharge) charges.get(i)).toXml());
			}
		}
		xml.append("</sec>");
		xml.append("<sec id='21'>");
		for (int i = 0; i < charges.size(); i++) {
			if (charges.get(i) instanceof BudgetItem2) {
				xml.append(((BudgetItem2) charges.get(i)).toXmlFragment());
			}
		}
		xml.append("</sec>");
		appendSection(xml, 10, this.shortcuts.values());
		appendBits(xml, 11, getAccountIds());
		appendBits(xml, 12, getFringeIds());
		appendBits(xml, 13, getFlags());
		xml.append("<sec id='14'>" + getPageSettings().toXml() + "</sec>");
		xml.append("<sec id='15'>" + getRecord().toXml() + "</sec>");
		// The password protection of PasswordProtectDialog (-3 is read-only), last: its section
		// has no text for the kind still in force to read.
		if (this.protectionLevel != -1) {
			xml.append("<sec pl='" + this.protectionLevel + "'></sec>");
		}
		xml.append("</rpt>");
		return xml.toString();
	}

	private static ArrayList elements(SparseObjectArray array) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < array.capacity(); i++) {
			if (array.get(i) != null) {
				list.add(array.get(i));
			}
		}
		return list;
	}

	private static void appendSection(StringBuffer xml, int kind, java.util.Collection items) {
		xml.append("<sec id='" + kind + "'>");
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			String fragment = ((LineItemData) it.next()).toXmlFragment();
			if (fragment != null) {
				xml.append(fragment);
			}
		}
		xml.append("</sec>");
	}

	private static void appendBits(StringBuffer xml, int kind, BitSet bits) {
		xml.append("<sec id='" + kind + "'>");
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
			xml.append("<n>" + i + "</n>");
		}
		xml.append("</sec>");
	}

	/** The categories in the form BudgetXmlHandler reads. */
	private String toBudgetXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version='1.0' encoding='UTF-8'?><bgt>");
		for (int i = 0; i < this.rows.size(); i++) {
			xml.append(this.rows.get(i).toXmlFragment());
		}
		// Pending rows that are not shown (net totals off) are kept after the shown rows.
		ArrayList pending = getPendingRows();
		for (int i = 0; i < pending.size(); i++) {
			if (!this.rows.contains(pending.get(i))) {
				xml.append(((BudgetCategory) pending.get(i)).toXmlFragment());
			}
		}
		xml.append("</bgt>");
		return xml.toString();
	}
}
