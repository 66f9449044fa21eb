/*
 * Keeps one shared set of budgeting-window layout preferences and writes it out as an XML string.
 * Window positions, sizes, on/off flags and loose numbers live in four maps keyed by short string
 * constants. Table column widths and detail toolbar flags are static fields, reached by name or by
 * an integer index. toXml tags each group with a numeric id attribute and each column with a cl
 * attribute, and applySetting takes those same numbers back as its type and index. The single
 * instance comes from getInstance and then follows toggle events from the application's event bus.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Java serialization stores only instance fields, so the static column widths and toolbar flags
 * travel only through toXml and applySetting; setEnabled from ToggleEventListener drives the group
 * budget flag.
 */
public class LayoutSettings 
implements Serializable, ToggleEventListener
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys shared by the flags, sizes and positions maps. The upper-case keys name sizes and
	 * flags, and the lower-case ones name positions. One upper-case key such as KEY_WSD can hold a
	 * size and a flag at once, and toXml writes that flag inside the size element.
	 */
	public final static String KEY_WSD = "WSD";
	public final static String KEY_BID = "BID";
	public final static String KEY_FTD = "FTD";
	public final static String KEY_TSD = "TSD";
	public final static String KEY_ACD = "ACD";
	public final static String KEY_DTD = "DTD";
	public final static String KEY_GBD = "GBD";
	public final static String KEY_GBP = "gbp";
	public final static String KEY_GP  = "gp";
	public final static String KEY_AFP = "afp";
	public final static String KEY_AGP = "agp";
	public final static String KEY_ACP = "acp";
	public final static String KEY_ACRP = "acrp";
	public final static String KEY_WP = "wp";
	public final static String KEY_SP = "sp";
	public final static String KEY_FMP = "fmp";
	public final static String KEY_NFP = "nfp";
	
	/**
	 * Default topsheet column widths, indexed 0 to 6 in this order by getTopsheetValue and
	 * setTopsheetValue and written as cl 0 to 6 under id 1; being static they are shared by every
	 * caller.
	 */
	public static int topsheetAcct = 60;
	public static int topsheetDesc = 350;
	public static int topsheetPage = 45;
	public static int topsheetFringe = 100;
	public static int topsheetTotal = 100;
	public static int topsheetOrig = 100;
	public static int topsheetVari = 100;
	
	/**
	 * Default account column widths, indexed 0 to 6 in this order by getAccountValue and
	 * setAccountValue and written as cl 0 to 6 under id 2.
	 */
	public static int accountAcct = 60;
	public static int accountDesc = 350;
	public static int accountPage = 45;
	public static int accountFringe = 100;
	public static int accountTotal = 100;
	public static int accountOrig = 100;
	public static int accountVari = 100;
	
	/**
	 * Default detail column widths, indexed 0 to 15 in this order by getDetailValue and
	 * setDetailValue and written as cl 0 to 15 under id 3.
	 */
	public static int detailAggr = 45;
	public static int detailFringe = 90;
	public static int detailGroup = 45;
	public static int detailLocation = 45;
	public static int detailSet = 45;
	public static int detailCurrency = 45;
	public static int detailDesc = 275;
	public static int detailRate1 = 90;
	public static int detailUnit1 = 45;
	public static int detailRate2 = 45;
	public static int detailUnit2 = 45;
	public static int detailRate3 = 45;
	public static int detailUnit3 = 45;
	public static int detailRate4 = 45;
	public static int detailUnit4 = 45;
	public static int detailSubtotal = 90;
	
	private boolean showOrigVar = false;

	// Fringe Tot flag: False by default
	private boolean showFringeTot = false;
	private boolean showGroupTot  = false;
	
	private boolean showNetTot = false;
	
	/**
	 * Held only through its accessors; toXml reads the reopen menu from the application state
	 * instead of this field.
	 */
	private ReopenMenu reOpenState = null;
	
	/**
	 * Detail toolbar flags, indexed 0 to 5 in this order by getToolbarFlag and setToolbarFlag and
	 * written as cl 0 to 5 under id 0; the first two start on and the rest off.
	 */
	private static boolean toolbarAggFringe = true;
	private static boolean toolbarFringe = true;
	private static boolean toolbarGroup = false;
	private static boolean toolbarLocation = false;
	private static boolean toolbarSet = false;
	private static boolean toolbarCurrency = false;
	
	private String skin = SkinMenu.defaultSkinName;
	
	/**
	 * Last-used paths; each is written to the path group only when not null, after passing through
	 * WorkBook.escapeXml.
	 */
	private String newPath;
	private String openPath;
	private String savePath;
	private String exportPath;
	private String importPath;
	private String compPath;
	private String pdfPath;
	private String tmpPath;
	private String extraPath1;
	private String extraPath2;
	private String extraPath3;
	private String extraPath4;
	
    /**
     * All start false; toXml writes an element for one of these only while it is false.
     */
    private boolean applyFringe = false;
    private boolean applyGroup = false;
    private boolean applyChange = false;
	private boolean applyAcr = false;
    
	/**
	 * Created on first call to getInstance.
	 */
	private static LayoutSettings instance = null;
	
	/**
	 * Plain int settings stored as given; viewMode starts at 1 and the others at 0.
	 */
	private int viewMode = 1;
	private int sortOrder = 0;
	private int groupLevel = 0;
	private int detailLevel = 0;
	
	/**
	 * toXml uses each key of these maps as an XML element name, so keys must be valid XML names.
	 */
	private HashMap<String, Point> positions = new HashMap<>();
	private HashMap<String, Dimension> sizes = new HashMap<>();
	private HashMap<String, Boolean> flags = new HashMap<>();
	private HashMap<String, Double> numbers = new HashMap<>();
	
	/**
	 * Replaces any earlier point under the same id; a null point is stored but skipped by toXml.
	 */
	public void setPosition(String id, Point pos) {
		positions.put(id, pos);
	}
	
	/**
	 * Returns null when no point was stored under the key.
	 */
	public Point getPosition(String key) {
		return positions.get(key);
	}
	
	public void setSize(String id, Dimension d) {
		sizes.put(id, d);
	}
	
	public Dimension getSize(String key) {
		return sizes.get(key);
	}
	
	/**
	 * Setting KEY_WSD also copies the same value to KEY_TSD, KEY_ACD and KEY_DTD, so
	 * setWsdOn(true) turns four flags on; setting one of those three alone leaves KEY_WSD
	 * unchanged.
	 */
	public void setFlag(String id, boolean on) {
		flags.put(id, on);
		if(KEY_WSD.equals(id)) {
			flags.put(KEY_TSD, on);
			flags.put(KEY_ACD, on);
			flags.put(KEY_DTD, on);
		}
	}
	
	/**
	 * A key that was never set reads as false.
	 */
	public boolean getFlag(String key) {
		Boolean f = flags.get(key);
		return (f != null)? f.booleanValue() : false;
	}
	
	/**
	 * toXml prints the stored value through its toString, so a value of 2 is written as 2.0.
	 */
	public void setNumber(String id, double v) {
		numbers.put(id, new Double(v));
	}
	
	/**
	 * Falls back to defaultValue only when the key was never set.
	 */
	public double getNumber(String key, double defaultValue) {
		Double v = numbers.get(key);
		return (v != null)? v.doubleValue() : defaultValue;
	}
	
	public int getGroupLevel() { return groupLevel; }
	public void setGroupLevel(int i) { groupLevel = i; }
	
	public int getDetailLevel() { return detailLevel; }
	public void setDetailLevel(int i) { detailLevel = i; }
	
	public int getSortOrder() { return sortOrder; }
	public void setSortOrder(int i) { sortOrder = i; }
	
	public int getViewMode() { return viewMode; }
	public void setViewMode(int i) { viewMode = i; }
	
	/**
	 * Putting these four flags in the map as false gives toXml a maxm entry for them;
	 * setWsdOn(false) also clears KEY_TSD, KEY_ACD and KEY_DTD through setFlag. Registering on the
	 * event bus here lets toggle events reach setEnabled as soon as the instance exists.
	 */
	private LayoutSettings() {
		this.setGroupBudgetOn(false);
		this.setBidOn(false);
		this.setWsdOn(false);
		this.setFtdOn(false);
		
		EPBudgeting.getEventBus().removeListener(ToggleEventListener.class, this);
		EPBudgeting.getEventBus().addListener(ToggleEventListener.class, this);
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance; later calls return that same
	 * object.
	 */
	public static synchronized LayoutSettings getInstance() {

		if(instance == null) {
			instance = new LayoutSettings();
		}

		return instance;
	}

	public boolean isShowOrigVar() {
		return showOrigVar;
	}

	public void setShowOrigVar(boolean showOrigVar) {
		this.showOrigVar = showOrigVar;
	}

	public boolean isShowNetTot() {
		return showNetTot;
	}

	public void setShowNetTot(boolean showNetTot) {
		this.showNetTot = showNetTot;
	}

	public boolean isShowFringeTot() {
		return showFringeTot;
	}

	public void setShowFringeTot(boolean showFringeTot) {
		this.showFringeTot = showFringeTot;
	}
	
	public boolean isShowGroupTot() {
		return showGroupTot;
	}

	public void setShowGroupTot(boolean showGroupTot) {
		this.showGroupTot = showGroupTot;
	}
	
	public ReopenMenu getReOpenState() {
		return reOpenState;
	}

	public void setReOpenState(ReopenMenu reOpenState) {
		this.reOpenState = reOpenState;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String string) {
		skin = string;
	}
	
	/**
	 * Kept in the flags map under KEY_GBD, the same key as the group budget size, so toXml nests
	 * it as maxm of that size.
	 */
	public boolean isGroupBudgetOn() {
		return getFlag(KEY_GBD);
	}

	public void setGroupBudgetOn(boolean on) {
		setFlag(KEY_GBD, on);
	}
	
	public boolean isBidOn() {
		return getFlag(KEY_BID);
	}

	public void setBidOn(boolean on) {
		setFlag(KEY_BID, on);
	}
	
	public boolean isFtdOn() {
		return getFlag(KEY_FTD);
	}

	public void setFtdOn(boolean on) {
		setFlag(KEY_FTD, on);
	}

	public boolean isWsdOn() {
		return getFlag(KEY_WSD);
	}

	/**
	 * Goes through setFlag, so it also sets the topsheet, account and detail flags to the same
	 * value.
	 */
	public void setWsdOn(boolean on) {
		setFlag(KEY_WSD, on);
	}

	/**
	 * The group budget position uses KEY_GBP, while its size and flag use KEY_GBD.
	 */
	public Point getGroupBudgetPosition() {
		return getPosition(KEY_GBP);
	}

	public void setGroupBudgetPosition(Point groupBudgetPosition) {
		setPosition(KEY_GBP, groupBudgetPosition);
	}

	//For Window Position
			
	public Point getWindowPosition() {
		// Stored under KEY_WP in the positions map and written back by toXml under that element
		// name.
		return getPosition(KEY_WP);
	}

	public void setWindowPosition(Point windowPosition) {
		setPosition(KEY_WP, windowPosition);
	}
	
	public Point getSplitPosition() {
		return getPosition(KEY_SP);
	}

	public void setSplitPosition(Point splitPosition) {
		setPosition(KEY_SP, splitPosition);
	}
	
	public Point getAccountPosition() {
		return getPosition(KEY_ACP);
	}

	public void setAccountPosition(Point accountPosition) {
		setPosition(KEY_ACP, accountPosition);
	}
	
	public Point getAccountRecordPosition() {
		return getPosition(KEY_ACRP);
	}

	public void setAccountRecordPosition(Point accountRecordPosition) {
		setPosition(KEY_ACRP, accountRecordPosition);
	}
	
	public Point getAggregatePosition() {
		return getPosition(KEY_AGP);
	}

	public void setAggregatePosition(Point aggregatePosition) {
		setPosition(KEY_AGP, aggregatePosition);
	}
	
	public Point getAggregateFringePosition() {
		return getPosition(KEY_AFP);
	}

	public void setAggregateFringePosition(Point aggregateFringePosition) {
		setPosition(KEY_AFP, aggregateFringePosition);
	}
	
	public Point getGroupPosition() {
		return getPosition(KEY_GP);
	}

	public Point getFormPosition() {
		return getPosition(KEY_FMP);
	}
	
	public void setFormPosition(Point point) {
		setPosition(KEY_FMP, point);
	}
	
	public Point getNewFormPosition() {
		return getPosition(KEY_NFP);
	}
	
	public void setNewFormPosition(Point point) {
		setPosition(KEY_NFP, point);
	}
		
	public void setGroupPosition(Point groupPosition) {
		setPosition(KEY_GP, groupPosition);
	}

	public Dimension getGroupBudgetSize() {
		return getSize(KEY_GBD);
	}

	public void setGroupBudgetSize(Dimension groupBudgetSize) {
		setSize(KEY_GBD, groupBudgetSize);
	}
	
	public Dimension getBidSize() {
		return getSize(KEY_BID);
	}

	public void setBidSize(Dimension bidSize) {
		setSize(KEY_BID, bidSize);
	}
	
	public Dimension getTopsheetSize() {
		return getSize(KEY_TSD);
	}

	public void setTopsheetSize(Dimension topsheetSize) {
		setSize(KEY_TSD, topsheetSize);
	}
	
	public Dimension getAccountSize() {
		return getSize(KEY_ACD);
	}

	public void setAccountSize(Dimension accountSize) {
		setSize(KEY_ACD, accountSize);
	}
	
	public Dimension getDetailSize() {
		return getSize(KEY_DTD);
	}

	public void setDetailSize(Dimension detailSize) {
		setSize(KEY_DTD,  detailSize);
	}

	public Dimension getWsdSize() {
		return getSize(KEY_WSD);
	}

	public void setWsdSize(Dimension wsdSize) {
		setSize(KEY_WSD, wsdSize);
	}
	
	public Dimension getFtdSize() {
		return getSize(KEY_FTD);
	}

	public void setFtdSize(Dimension ftdSize) {
		setSize(KEY_FTD, ftdSize);
	}
	
	/**
	 * Static, so the value is shared by every caller and is not tied to the instance.
	 */
	public static boolean isToolbarAggFringe() {
		return toolbarAggFringe;
	}

	public static void setToolbarAggFringe(boolean aToolbarAggFringe) {
		toolbarAggFringe = aToolbarAggFringe;
	}

	public static boolean isToolbarCurrency() {
		return toolbarCurrency;
	}

	public static void setToolbarCurrency(boolean aToolbarCurrency) {
		toolbarCurrency = aToolbarCurrency;
	}

	public static boolean isToolbarFringe() {
		return toolbarFringe;
	}

	public static void setToolbarFringe(boolean aToolbarFringe) {
		toolbarFringe = aToolbarFringe;
	}

	public static boolean isToolbarGroup() {
		return toolbarGroup;
	}

	public static void setToolbarGroup(boolean aToolbarGroup) {
		toolbarGroup = aToolbarGroup;
	}

	public static boolean isToolbarLocation() {
		return toolbarLocation;
	}

	public static void setToolbarLocation(boolean aToolbarLocation) {
		toolbarLocation = aToolbarLocation;
	}

	public static boolean isToolbarSet() {
		return toolbarSet;
	}

	public static void setToolbarSet(boolean aToolbarSet) {
		toolbarSet = aToolbarSet;
	}

	/**
	 * Maps an index to a toolbar field in the same order as the cl numbers in toXml; for example
	 * getToolbarFlag(2) returns toolbarGroup, and any index outside 0 to 5 reads as false.
	 */
	public static boolean getToolbarFlag(int type) {
		switch(type) {
			case 0:
				return toolbarAggFringe;
			case 1:
				return toolbarFringe;
			case 2:
				return toolbarGroup;
			case 3:
				return toolbarLocation;
			case 4:
				return toolbarSet;
			case 5:
				return toolbarCurrency;				
			default:
				return false;
		}
	}
	
	/**
	 * Index outside 0 to 6 returns 0, which callers receive as a width of zero.
	 */
	public static int getTopsheetValue(int type) {
		switch(type) {
		case 0:
			return topsheetAcct;
		case 1:
			return topsheetDesc;
		case 2:
			return topsheetPage;
		case 3:
			return topsheetFringe;
		case 4:
			return topsheetTotal;
		case 5:
			return topsheetOrig;
		case 6:
			return topsheetVari;
		default:
			return 0;
		}		
	}
	
	/**
	 * Same index order as the account cl numbers in toXml; index outside 0 to 6 returns 0.
	 */
	public static int getAccountValue(int type) {
		switch(type) {
		case 0:
			return accountAcct;
		case 1:
			return accountDesc;
		case 2:
			return accountPage;
		case 3:
			return accountFringe;
		case 4:
			return accountTotal;
		case 5:
			return accountOrig;
		case 6:
			return accountVari;
		default:
			return 0;
		}		
	}
	
	/**
	 * For example index 7 returns detailRate1, which defaults to 90; index outside 0 to 15 returns
	 * 0.
	 */
	public static int getDetailValue(int type) {
		switch(type) {
		case 0:
			return detailAggr;
		case 1:
			return detailFringe;
		case 2:
			return detailGroup;
		case 3:
			return detailLocation;
		case 4:
			return detailSet;
		case 5:
			return detailCurrency;
		case 6:
			return detailDesc;
		case 7:
			return detailRate1;
		case 8:
			return detailUnit1;
		case 9:
			return detailRate2;
		case 10:
			return detailUnit2;
		case 11:
			return detailRate3;
		case 12:
			return detailUnit3;
		case 13:
			return detailRate4;
		case 14:
			return detailUnit4;
		case 15:
			return detailSubtotal;
		default:
			return 0;
		}		
	}
	
	/**
	 * Index outside 0 to 5 changes nothing.
	 */
	public static void setToolbarFlag(int type, boolean b) {
		switch(type) {
			case 0:
				toolbarAggFringe =  b;
				break;
			case 1:
				toolbarFringe = b;
				break;
			case 2:
				toolbarGroup = b;
				break;
			case 3:
				toolbarLocation = b;
				break;
			case 4:
				toolbarSet = b;
				break;
			case 5:
				toolbarCurrency = b;
				break;				
			default:
				
		}
		
	}
	
	/**
	 * Stores the width as given; index outside 0 to 6 changes nothing.
	 */
	public static void setTopsheetValue(int type, int width) {
		switch(type) {
		case 0:
			topsheetAcct = width;
			break;
		case 1:
			topsheetDesc = width;
			break;
		case 2:
			topsheetPage = width;
			break;
		case 3:
			topsheetFringe = width;
			break;
		case 4:
			topsheetTotal = width;
			break;
		case 5:
			topsheetOrig = width;
			break;
		case 6:
			topsheetVari = width;
			break;
		default:
		}
	}
	
	/**
	 * Stores the width as given; index outside 0 to 6 changes nothing.
	 */
	public static void setAccountValue(int type, int width) {
		switch(type) {
		case 0:
			accountAcct = width;
			break;
		case 1:
			accountDesc = width;
			break;
		case 2:
			accountPage = width;
			break;
		case 3:
			accountFringe = width;
			break;
		case 4:
			accountTotal = width;
			break;
		case 5:
			accountOrig = width;
			break;
		case 6:
			accountVari = width;
			break;
		default:
		}
	}
	
	/**
	 * Stores the width as given; index outside 0 to 15 changes nothing.
	 */
	public static void setDetailValue(int type, int width) {
		switch(type) {
		case 0:
			detailAggr = width;
			break;
		case 1:
			detailFringe = width;
			break;
		case 2:
			detailGroup = width;
			break;
		case 3:
			detailLocation = width;
			break;
		case 4:
			detailSet = width;
			break;
		case 5:
			detailCurrency = width;
			break;
		case 6:
			detailDesc = width;
			break;
		case 7:
			detailRate1 = width;
			break;
		case 8:
			detailUnit1 = width;
			break;
		case 9:
			detailRate2 = width;
			break;
		case 10:
			detailUnit2 = width;
			break;
		case 11:
			detailRate3 = width;
			break;
		case 12:
			detailUnit3 = width;
			break;
		case 13:
			detailRate4 = width;
			break;
		case 14:
			detailUnit4 = width;
			break;
		case 15:
			detailSubtotal = width;
			break;
		default:
			break;
		}
	}

	/**
	 * Paths are kept as plain strings; null means unset and leaves the matching element out of
	 * toXml.
	 */
	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String string) {
		newPath = string;
	}
	public String getTmpPath() {
		return tmpPath;
	}

	public void setTmpPath(String string) {
		tmpPath = string;
	}
	
	public String getOpenPath() {
		return openPath;
	}

	public void setOpenPath(String string) {
		openPath = string;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	
	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}
	
	public String getImportPath() {
		return importPath;
	}

	public void setImportPath(String importPath) {
		this.importPath = importPath;
	}
	
	public String getCompPath() {
		return compPath;
	}

	public void setCompPath(String compPath) {
		this.compPath = compPath;
	}

	public String getPdfPath() {
		return pdfPath;
	}
	
	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	/**
	 * These apply flags are written by toXml only while false.
	 */
	public boolean isApplyFringe() {
		return applyFringe;
	}

	public void setApplyFringe(boolean applyFringe) {
		this.applyFringe = applyFringe;
	}

	public boolean isApplyGroup() {
		return applyGroup;
	}

	public void setApplyGroup(boolean applyGroup) {
		this.applyGroup = applyGroup;
	}

	public boolean isApplyChange() {
		return applyChange;
	}

	public void setApplyChange(boolean applyChange) {
		this.applyChange = applyChange;
	}
	
	public boolean isApplyAcr() {
		return applyAcr;
	}

	public void setApplyAcr(boolean applyAcr) {
		this.applyAcr = applyAcr;
	}
	
	/**
	 * The Etc accessors map to extraPath1 through extraPath4, written by toXml as etc1 through
	 * etc4.
	 */
	public String getEtc1Path() {
		return extraPath1;
	}

	public void setEtc1Path(String path) {
		this.extraPath1 = path;
	}
	
	public String getEtc2Path() {
		return extraPath2;
	}

	public void setEtc2Path(String path) {
		this.extraPath2 = path;
	}
	
	public String getEtc3Path() {
		return extraPath3;
	}

	public void setEtc3Path(String path) {
		this.extraPath3 = path;
	}
	
	public String getEtc4Path() {
		return extraPath4;
	}

	public void setEtc4Path(String path) {
		this.extraPath4 = path;
	}
	
	/** Serializes the settings to XML. */
	public String toXml() {
		// Appends groups in a fixed order: toolbar (id 0), topsheet (1), account (2) and detail
		// (3). Map-driven positions (4), sizes (5) and numbers (10) follow, then the show flags,
		// reopen menu (6), skin (7), paths (8) and apply flags (9).
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<?xml version=\"1.0\"?>");
		buffer.append("<sysProp>");
		
		// The id and cl numbers are the type and index applySetting expects, so a value read back
		// lands on the same field; for example DetailUnit1 with cl='8' and text 45 under id 3
		// becomes setDetailValue(8, 45).
		buffer.append("<dtlToolbar id = '0'>");
		
		buffer.append( "<AggFringe cl='0'>" + toolbarAggFringe + "</AggFringe>");
		buffer.append( "<Fringe cl='1'>" + toolbarFringe + "</Fringe>");
		buffer.append( "<Group cl='2'>" + toolbarGroup + "</Group>");
		buffer.append( "<Location cl='3'>" + toolbarLocation + "</Location>");
		buffer.append( "<Set cl='4'>" + toolbarSet + "</Set>");
		buffer.append( "<Currency cl='5'>" + toolbarCurrency + "</Currency>");
		
		buffer.append("</dtlToolbar>");
		
		buffer.append("<topsheet id = '1'>");
		
		buffer.append( "<TopsheetAcct cl='0'>" + topsheetAcct + "</TopsheetAcct>");
		buffer.append( "<TopsheetDesc cl='1'>" + topsheetDesc + "</TopsheetDesc>");
		buffer.append( "<TopsheetPage cl='2'>" + topsheetPage + "</TopsheetPage>");
		buffer.append( "<TopsheetFrng cl='3'>" + topsheetFringe + "</TopsheetFrng>");
		buffer.append( "<TopsheetTota cl='4'>" + topsheetTotal + "</TopsheetTota>");
		buffer.append( "<TopsheetOrig cl='5'>" + topsheetOrig + "</TopsheetOrig>");
		buffer.append( "<TopsheetVari cl='6'>" + topsheetVari + "</TopsheetVari>");
		
		buffer.append("</topsheet>");
		
		buffer.append("<account id = '2'>");
		buffer.append( "<AccountAcct cl='0'>" + accountAcct + "</AccountAcct>");
		buffer.append( "<AccountDesc cl='1'>" + accountDesc + "</AccountDesc>");
		buffer.append( "<AccountPage cl='2'>" + accountPage + "</AccountPage>");
		buffer.append( "<AccountFrng cl='3'>" + accountFringe + "</AccountFrng>");
		buffer.append( "<AccountTota cl='4'>" + accountTotal + "</AccountTota>");
		buffer.append( "<AccountOrig cl='5'>" + accountOrig + "</AccountOrig>");
		buffer.append( "<AccountVari cl='6'>" + accountVari + "</AccountVari>");
		
		buffer.append("</account>");
		
		buffer.append("<detail id = '3'>");
		buffer.append( "<DetailAggr cl='0'>" + detailAggr + "</DetailAggr>");
		buffer.append( "<DetailFring cl='1'>" + detailFringe + "</DetailFring>");
		buffer.append( "<DetailGroup cl='2'>" + detailGroup + "</DetailGroup>");
		buffer.append( "<DetailLoc cl='3'>" + detailLocation + "</DetailLoc>");
		buffer.append( "<DetailSet cl='4'>" + detailSet + "</DetailSet>");
		buffer.append( "<DetailCurr cl='5'>" + detailCurrency + "</DetailCurr>");
		buffer.append( "<DetailDesc cl='6'>" + detailDesc + "</DetailDesc>");
		buffer.append( "<DetailRate1 cl='7'>" + detailRate1 + "</DetailRate1>");
		buffer.append( "<DetailUnit1 cl='8'>" + detailUnit1 + "</DetailUnit1>");
		buffer.append( "<DetailRate2 cl='9'>" + detailRate2 + "</DetailRate2>");
		buffer.append( "<DetailUnit2 cl='10'>" + detailUnit2 + "</DetailUnit2>");
		buffer.append( "<DetailRate3 cl='11'>" + detailRate3 + "</DetailRate3>");
		buffer.append( "<DetailUnit3 cl='12'>" + detailUnit3 + "</DetailUnit3>");
		buffer.append( "<DetailRate4 cl='13'>" + detailRate4 + "</DetailRate4>");
		buffer.append( "<DetailUnit4 cl='14'>" + detailUnit4 + "</DetailUnit4>");
		buffer.append( "<DetailSubto cl='15'>" + detailSubtotal + "</DetailSubto>");
		
		buffer.append("</detail>");
		
		// HashMap gives no fixed iteration order, so the position, size and number elements may
		// come out in a different order between runs.
		Map.Entry entry;
		
		for (Iterator it0 = positions.entrySet().iterator(); it0.hasNext(); ) {
	        entry = (Map.Entry)it0.next();
	        // Positions stored as null are left out.
	        if(entry.getValue() != null) {
	        buffer.append("<");
	        buffer.append((String)entry.getKey());
	        buffer.append(" id = '4'>");
	        
	        // Point.getX returns a double, so an x of 10 is written as 10.0.
	        buffer.append("<x>" + ((Point)entry.getValue()).getX() +   "</x>");
			buffer.append("<y>" + ((Point)entry.getValue()).getY() +   "</y>");
			
	        buffer.append("</");
	        buffer.append((String)entry.getKey());
	        buffer.append(">");
	        }
		}
		
		for (Iterator it0 = sizes.entrySet().iterator(); it0.hasNext(); ) {
	        entry = (Map.Entry)it0.next();
	        if(entry.getValue() != null) {
	        	// Sizes stored as null are left out; the key becomes the element name.
	        	String sKey = (String)entry.getKey();
	        	buffer.append("<");
		        buffer.append(sKey);
		        buffer.append(" id = '5'>");
		        
		        // Example: an 800 by 600 size under KEY_WSD with the WSD flag on gives a WSD
		        // element with id '5' holding width 800.0, height 600.0 and maxm true.
		        buffer.append("<width>" + ((Dimension)entry.getValue()).getWidth() +   "</width>");
				buffer.append("<height>" + ((Dimension)entry.getValue()).getHeight() +   "</height>");
				
				// The flag kept under the size's key is nested as maxm; a key with no flag gets no
				// maxm, and a flag whose key has no size is not written in this loop.
				Boolean max = this.flags.get(sKey);
		        if(max != null) {
		        	buffer.append("<maxm>" + max + "</maxm>");
		        }

		        buffer.append("</");
		        buffer.append(sKey);
		        buffer.append(">");
	        }
		}
        // Written as the text true or false.
        buffer.append("<showOrigVar>" + showOrigVar + "</showOrigVar>");
		buffer.append("<showNetTot>" + showNetTot + "</showNetTot>");
		buffer.append("<showFringeTot>" + showFringeTot + "</showFringeTot>");
		
		// Number entries go under id 10, each element named by its key.
		for (Iterator it0 = numbers.entrySet().iterator(); it0.hasNext(); ) {
	        entry = (Map.Entry)it0.next();
	        buffer.append("<");
	        buffer.append((String)entry.getKey());
	        buffer.append(" id = '10'>");
	        buffer.append(entry.getValue());
	        buffer.append("</");
	        buffer.append((String)entry.getKey());
	        buffer.append(">");
		}
		
		// The reopen menu is taken from the application's status bar and file menu at call time,
		// and its own XML is nested inside the ReOpen element.
		ReopenMenu reopenState = BudgetAppState.getInstance().getStatusBar().getFileMenu().getReopenMenu();
		
		if(reopenState != null){
			buffer.append("<ReOpen id = '6'>");
			buffer.append(reopenState.toXml());
			buffer.append("</ReOpen>");
		}
		
		// Written as given under id 7 when not null.
		if(skin != null){
			buffer.append("<skin id = '7'>"+skin+"</skin>");
		}
		
		// The path group is always written; with every path null it is an empty element.
		buffer.append("<path id = '8'>");
		if(newPath != null){
			buffer.append("<new>"+WorkBook.escapeXml(newPath)+"</new>");
		}
		if(openPath != null){
			buffer.append("<opn>"+WorkBook.escapeXml(openPath)+"</opn>");
		}
		if(savePath != null){
			buffer.append("<sav>"+WorkBook.escapeXml(savePath)+"</sav>");
		}
		if(exportPath != null){
			buffer.append("<exp>"+WorkBook.escapeXml(exportPath)+"</exp>");
		}
		if(importPath != null){
			buffer.append("<imp>"+WorkBook.escapeXml(importPath)+"</imp>");
		}
		if(compPath != null){
			buffer.append("<cmp>"+WorkBook.escapeXml(compPath)+"</cmp>");
		}
		if(pdfPath != null){
			buffer.append("<pdf>"+WorkBook.escapeXml(pdfPath)+"</pdf>");
		}
		if(tmpPath != null){
			buffer.append("<tmp>"+WorkBook.escapeXml(tmpPath)+"</tmp>");
		}	
		if(extraPath1 != null){
			buffer.append("<etc1>" + WorkBook.escapeXml(extraPath1) + "</etc1>");
		}
		if(extraPath2 != null){
			buffer.append("<etc2>" + WorkBook.escapeXml(extraPath2) + "</etc2>");
		}
		if(extraPath3 != null){
			buffer.append("<etc3>" + WorkBook.escapeXml(extraPath3) + "</etc3>");
		}
		if(extraPath4 != null){
			buffer.append("<etc4>" + WorkBook.escapeXml(extraPath4) + "</etc4>");
		}
		buffer.append("</path>");	
		
		// Only flags that are false produce an element, each with the text false; with all four
		// true the apply group is empty.
		buffer.append("<apply id = '9'>");
		if(!applyFringe){
			buffer.append("<fringe>"+applyFringe+"</fringe>");
		}
		if(!applyGroup){
			buffer.append("<group>"+applyGroup+"</group>");
		}
		if(!applyChange){
			buffer.append("<cchg>"+applyChange+"</cchg>");
		}
		if(!applyAcr){
			buffer.append("<acr>" + applyAcr + "</acr>");
		}
		buffer.append("</apply>");

		buffer.append("</sysProp>");
		
		return buffer.toString();
	}	
	
	/**
	 * type picks the group by its toXml id (0 toolbar, 1 topsheet, 2 account, 3 detail), and index
	 * picks the field by its cl number; any other type is ignored. A blank or whitespace value
	 * first becomes 100. That gives a width of 100 for types 1 to 3, and false for type 0.
	 */
	public void applySetting(int type, int index, String value) {
		if(value.trim().length()==0){
			value="100";
		}
	
		switch (type) {
		case 0:
			// Compares in upper case, so true, True and TRUE all give true, and any other text
			// gives false.
			setToolbarFlag(index, "TRUE".equals(value.toUpperCase()));
			break;
		case 1:
			// Integer.parseInt throws NumberFormatException on text that is not a whole number,
			// such as 45.0, so widths must be stored as integers.
			setTopsheetValue(index, Integer.parseInt(value));
			break;
		case 2:
			setAccountValue(index, Integer.parseInt(value));
			break;
		case 3:
			setDetailValue(index, Integer.parseInt(value));
			break;
		}
	}
	
	/**
	 * Called for toggle events from the event bus registered in the constructor; it switches only
	 * the group budget flag and leaves other flags as they are.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		setGroupBudgetOn(enabled);
	}

	
	
}
