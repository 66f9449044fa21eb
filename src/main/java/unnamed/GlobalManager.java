/*
 * Reads and writes the global attribute block. The ChunkHeader constructor serves writeTo. writeTo
 * checks a 200 block, reads a version short and a count, and pipes a GlbM element of count
 * AttribEntry records. If an ExpressionStream was set, it then rewrites and pipes that stream's
 * expressions using the collected attribute names. The workbook constructor serves save, which
 * writes the 200 header with the workbook mode and label count, then one AttribEntry record per
 * label. Grouped labels come first, in group and item order, then the rest. getHeader, called
 * after save, reports the block size from startOffset.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class GlobalManager {

    public ChunkHeader header = null;
    public BudgetFile file = null;
    public int version = 0;
    public int count = 0;
    public int startOffset = 0;
    public RowListModel workbook = null;
    /**
     * Optional; must be set through setAttribWriter before writeTo, otherwise the expression step
     * is skipped.
     */
    private ExpressionStream attribWriter = null;

    public GlobalManager(BudgetFile targetFile, ChunkHeader incomingHeader) throws IOException {
        file = targetFile;
        header = incomingHeader;
    }

    public GlobalManager(BudgetFile targetFile, RowListModel workbookModel) throws IOException {
        file = targetFile;
        header = new ChunkHeader(file);
        workbook = workbookModel;

        XorChecksum.computeChecksum("GlbM", (short) 0);
    }

    public void writeTo(PipedOutputStream pipedStream) throws IOException {

        try {
            BlockHeader chunk = new BlockHeader(file);
            chunk.read();
            int chunkFlags = chunk.flags;

            if (chunkFlags != 200) {
                throw new IOException("Wrong Global Manager type");
            }

            Vector attribBuffer = new Vector(0);
            Vector sortBuffer = new Vector(0);

            version = file.readMmbShort();

            count = file.readMmbLong();

            pipedStream.write(("<GlbM id='" + 10 + "'>").getBytes());

            // One AttribEntry is reused, and the header checksum becomes its attribType. Each
            // readAttrib replaces the summary, so getSummary is taken right after each read.
            AttribEntry attribEntry = new AttribEntry(file, header.getChecksum());

            for (int x = 0; x < count; x++) {
                pipedStream.write(attribEntry.readAttrib().getBytes());
                attribBuffer.addElement(attribEntry.getSummary());
            }

            pipedStream.write("</GlbM>".getBytes());

            if (attribWriter != null) {
                sortBuffer = sanitizeNames(attribBuffer, attribWriter.getEntries());
                attribWriter.writeExpressions(pipedStream, sortBuffer);
            }
        } catch (GlobalException e) {
        }
    }

    public void setAttribWriter(ExpressionStream attrWriter) {
        try {
            attribWriter = attrWriter;
        } catch (GlobalException e) {
        }
    }

    /**
     * A formula is kept if, for any attribute, its upper-cased text contains that attribute's
     * upper-cased name, or if it contains any of ( ) / * - + or '.'. Otherwise the formula is
     * replaced by the entry's units. With no attributes the inner loop never runs, so every
     * formula is replaced. An attribute with an empty name matches every formula. Example: rate*2
     * stays, while fee with no attribute name inside becomes its units. Entries keep their order
     * and are changed in place.
     */
    private final Vector sanitizeNames(Vector attribs, Vector expressions) {

        Vector sorted = new Vector(0);
        ExpressionEntry nextEntry = null;

        String formulaItem = null;
        String descriptionItem = null;
        boolean isValidFormula = false;

        for (int i = 0; i < expressions.size(); i++) {
            nextEntry = (ExpressionEntry) expressions.elementAt(i);

            formulaItem = nextEntry.getFormula().toUpperCase();
            descriptionItem = nextEntry.getUnits();

            isValidFormula = false;

            for (int k = 0; k < attribs.size(); k++) {
                if (formulaItem.indexOf(((AttribSummary) attribs.elementAt(k)).getName().toUpperCase()) != -1 || formulaItem.indexOf('(') != -1 || formulaItem.indexOf(')') != -1 || formulaItem.indexOf('/') != -1 || formulaItem.indexOf('*') != -1 || formulaItem.indexOf('-') != -1 || formulaItem.indexOf('+') != -1 || formulaItem.indexOf('.') != -1) {
                    isValidFormula = true;
                    break;
                }
            }
            if (!isValidFormula) {
                nextEntry.setFormula(descriptionItem);
            }
            sorted.addElement(nextEntry);
        }
        return sorted;
    }

    public void save() throws IOException {
        try {
            int headerLen = 10;
            BlockHeader chunk = new BlockHeader(file);
            chunk.set(headerLen, 200, 1);

            // startOffset is taken before the header is written, so the computed size covers the
            // header.
            startOffset = (int) file.getFilePointer();
            chunk.write();

            // Working copy of all labels. Grouped labels are removed from it as they are written,
            // so the final loop writes only ungrouped ones.
            ArrayList currentAttribs = new ArrayList(workbook.getLabelMap().values());

            final int labelCount = currentAttribs.size();

            int version = workbook.getMode();

            file.writeMmbShort((short) version);

            file.writeMmbLong(labelCount);

            chunk.finish();

            DefinedName attrib = null;
            GroupData groupData = null;
            AttribEntry writer = null;

            ItemGroupStore query = new ItemGroupStore();
            ArrayList allGroups = query.getGroupsSorted(4, 1);
            ArrayList groupSelect = null;
            String selectName = null;

            //for loop- Goes through the Groups
            for (int x = 0; x < allGroups.size(); x++) {
                groupData = (GroupData) allGroups.get(x);

                // Groups and their items are visited in the order getGroupsSorted and
                // getItemsSorted return them.
                groupSelect = query.getItemsSorted(groupData.getId() + "", 4, 1);

                //for loop- Goes through all the Attributes for a Group
                for (int y = 0; y < groupSelect.size(); y++) {
                    selectName = ((DefinedName) groupSelect.get(y)).getName();

                    //for loop- Finds a box corresponding to a name,
                    //removes the Attribute from the currentAttribs list
                    for (int z = 0; z < currentAttribs.size(); z++) {
                        // A case-insensitive name match drops the label from the ungrouped list.
                        if (((DefinedName) currentAttribs.get(z)).getName().equalsIgnoreCase(selectName)) {
                            currentAttribs.remove(z);
                        }
                    }

                    // The label map is keyed by upper-cased name, so each grouped item needs a
                    // label under that key.
                    attrib = (DefinedName) workbook.getLabelMap().get(selectName.toUpperCase());

                    writer = new AttribEntry(file, attrib);
                    writer.writeAttrib();

                }
            }

            //for loop- The currentAttribs list only contains Attributes that 
            //do not belong to any Groups. Writes them to File.
            for (int z = 0; z < currentAttribs.size(); z++) {

                attrib = (DefinedName) currentAttribs.get(z);

                writer = new AttribEntry(file, attrib);
                writer.writeAttrib();
            }

        } catch (GlobalException e) {
        }
    }

    public ChunkHeader getHeader() throws IOException {
        try {
            // Fills width 0, name GlbM and height 4128, with size equal to the pointer minus
            // startOffset, so it must follow save.
            header.setWidth(0);
            header.setName("GlbM");
            header.setHeight(4128);

            int curPos = (int) file.getFilePointer();
            int chunkSize = curPos - startOffset;

            header.setChunkCode(chunkSize);
            header.setStartOffset(startOffset);

            return header;
            
        } catch (GlobalException e) {
            return null;
        }
    }
}
