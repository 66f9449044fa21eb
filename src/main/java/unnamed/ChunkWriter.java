package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;

/**
 * Writes the chunk lists of budget files.
 */
public class ChunkWriter {
    /**
     * This form supplies the header that writeChildList uses. ruleSet stays null, so writeRecords
     * needs the other constructor.
     */
    public ChunkWriter(BudgetFile file, ChunkHeader tagText) throws
            IOException {
        reader = file;
        TAG_ROOT = tagText;
    }

    /**
     * Create a new writer from the specified source and row model.
     */
    public ChunkWriter(BudgetFile source,
                         RowListModel rules) throws IOException {
        // writeRecords reads its rows from this model. TAG_ROOT starts null and is set during
        // writing.
        reader = source;
        ruleSet = rules;
    }

    /**
     * Write a child list in a chunk to the specified stream.
     */
    public void writeChildList(PipedOutputStream stream) throws
            IOException {
        try {
            int total = 0;
            BlockHeader header = new BlockHeader(reader);
            header.read();
            // Only a header with flags 1000 is a child list. Anything else throws IOException.
            if (header.flags == 1000) {
                /* Read the entry count */
                int count = reader.readMmbShort();
                // A negative entry count is rejected with IOException.
                if (count >= 0) {
                    total = count;
                } else {
                    throw new IOException("Bad num list");
                }
                ObjectRecordWriter2 objWriter = new ObjectRecordWriter2(reader, TAG_ROOT);
                for (int i = 0; i < total; i++) {
                    header.read();
                    // The header is read again for each record. The formatted text is written in
                    // the platform default charset.
                    stream.write(objWriter.formatRecord(header).getBytes());
                }
                return;
            }
            /* Not a child list chunk */
            throw new IOException("Bad child list chunk");
        } catch (ChunkException ex) {
        }
    }

    /**
     * Returns the position of the placeholder count so patchChunkSize can fill it in once the
     * items are written. Returns 0 if ChunkException occurs.
     */
    private final long reserveHeader() throws IOException {
        try {
            BlockHeader header = new BlockHeader(reader);
            /* Write the list header */
            header.set(2, 1000, 1);
            header.write();
            long chunkSizePos = reader.getFilePointer();
            /* Write a placeholder entry count, patched later */
            reader.writeMmbShort( (short) 0);
            /* Finish the list header */
            header.finish();
            return chunkSizePos;
        } catch (ChunkException ex) {
        }
        return 0;
    }

    private final void patchChunkSize(long chunkSizePos,
                                      short chunkSize) throws IOException {
        try {
            // The write position is restored, so later writes continue after the data.
            long pos = reader.getFilePointer();
            reader.seek(chunkSizePos);
            reader.writeMmbShort(chunkSize);
            reader.seek(pos);
        } catch (ChunkException ex) {
        }
    }

    /**
     * Writes the top-level, L2 and L3 chunk lists and returns their chunk headers.
     */
    public ArrayList writeRecords(int posUnderCorsor) throws IOException {
        try {
            // The item count is a short. Compound += narrows, so more than 32767 written items
            // wraps to a negative value.
            short listSize = 0;
            ObjectRecordWriter2 objWriter = new ObjectRecordWriter2(reader);
            ArrayList posList = new ArrayList();
            long chunkSizePos = 0;
            int noZeroLevelRecords = 0, noFirstLevelRecords = 0;
            PackedValue packedVal = new PackedValue();
            //Create the actual lists from the RowList model
            buildLists();
            /* Write the checksum and the top-level list header */
            XorChecksum.computeChecksum("TopL", (short) 0);
            chunkSizePos = reserveHeader();

            //Write the top-level entries
            for (int i = 0; i < entries.size(); i++) {
                listSize += writeItem(objWriter, (BudgetCategory)entries.get(i));
            }
            // The count is patched only after the loop, when the number of written items is known.
            // Skipped types add 0.
            patchChunkSize(chunkSizePos, listSize);
            //Put an entry for the main chunk list in the entry list
            TAG_ROOT = createRecordAt(0, posUnderCorsor);
            posList.add(TAG_ROOT);
            //Create an L2 chunk for each section list
            for (int index = 0; index < sectionList.size(); index++) {
                listSize = (short) 0;
                // The start is taken before the header is reserved, so the measured length
                // includes the header.
                pointer = (int) reader.getFilePointer();
                chunkSizePos = reserveHeader();
                //Put item sections for the rules
                ArrayList tmp = (ArrayList)sectionList.get(index);
                for (int ruleItem = 0; ruleItem < tmp.size(); ruleItem++) {
                    Account rule = (Account)tmp.get(ruleItem);
                    // buildLists queues only non-empty lists, so every list has a first item and
                    // gets its own header.
                    if (ruleItem == 0) {
                        int level = rule.getCategory().getSeqNo();
                        packedVal.setFromString("L2", level);
                        TAG_ROOT = (createRecord(1));
                        TAG_ROOT.setDepth(level);
                        TAG_ROOT.setName(packedVal.packedString);
                        TAG_ROOT.setWidth(packedVal.shortValue);
                        XorChecksum.computeChecksum(packedVal.packedString,
                                                    packedVal.shortValue);
                    }
                    listSize += writeItem(objWriter, rule);
                }
                // Bytes written since the chunk start. For example, a start of 400 and a position
                // of 520 give 120.
                noFirstLevelRecords = ( (int) reader.getFilePointer()) - pointer;
                TAG_ROOT.setChunkCode(noFirstLevelRecords);
                posList.add(TAG_ROOT);
                patchChunkSize(chunkSizePos, listSize);
            }
            //Create an L3 chunk for each child list
            for (int index = 0; index < childList.size(); index++) {
                listSize = (short) 0;
                pointer = (int) reader.getFilePointer();
                chunkSizePos = reserveHeader();
                //Put item sections for the rules
                ArrayList tmp = (ArrayList)childList.get(index);
                for (int ruleItem = 0; ruleItem < tmp.size(); ruleItem++) {
                    DetailLine rule = (DetailLine)tmp.get(ruleItem);
                    if (ruleItem == 0) {
                        int level = rule.getAccount().getSeqNo();
                        packedVal.setFromString("L3", level);
                        TAG_ROOT = (createRecord(2));
                        TAG_ROOT.setDepth(level);
                        TAG_ROOT.setName(packedVal.packedString);
                        TAG_ROOT.setWidth(packedVal.shortValue);
                        XorChecksum.computeChecksum(packedVal.packedString,
                                                    packedVal.shortValue);
                    }
                    listSize += writeItem(objWriter, rule);
                }
                noFirstLevelRecords = ( (int) reader.getFilePointer()) - pointer;
                TAG_ROOT.setChunkCode(noFirstLevelRecords);
                posList.add(TAG_ROOT);
                patchChunkSize(chunkSizePos, listSize);
            }
            return posList;
        } catch (ChunkException ex) {
        }
        return null;
    }

    private final void buildLists() {
        ChunkHeader tmpHeader = null;
        ArrayList tmp1 = null;
        ArrayList tmp2 = null;
        int textIndex = 0;
        int i = 0;
        int objId = 0;
        int node = Integer.MAX_VALUE;
        // Rows of types 201 to 205 get no id. Accounts or details of type 201 or 202 get none
        // either, but their lists are still queued and writeItem skips them.
        sectionList = new ArrayList();
        childList = new ArrayList();
        entries = ruleSet.getRows();
        Object tmpVector = null;
        String indentNumber = null;
        if (entries != null) {
            if (!entries.isEmpty()) {
                BudgetCategory tmpRow = null;
                DetailLine item = null;
                for (int index = 0; index < entries.size(); index++) {
                    tmpRow = (BudgetCategory) entries.get(index);
                    //Skip disabled rows
                    if ( (tmpRow.getType() == BudgetLine.CODE_TOTAL) ||
                        (tmpRow.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW) ||
                        (tmpRow.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE) ||
                        (tmpRow.getType() == BudgetLine.CODE_TOTAL_FRINGES) ||
                        (tmpRow.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE)
                        ) {
                        continue;
                    }
                    //Register the object id entry
                    ObjectIdWriter.addEntry(Integer.MAX_VALUE, index);
                    //store the seq refs for the objects
                    tmpRow.setSeqNo(objId++);
                    tmp1 = tmpRow.getLineItems();
                    if ( (tmp1 != null) && (!tmp1.isEmpty())) {
                        sectionList.add(tmp1);
                        //put the L2 items
                        for (int index2 = 0; index2 < tmp1.size(); index2++) {
                            Account rule = (Account) tmp1.get(index2);
                            //Skip disabled items
                            if ( (rule.getType() == BudgetLine.CODE_TOTAL) ||
                                (rule.getType() == BudgetLine.CODE_TOTAL_FRINGES)) {
                                continue;
                            }
                            node = rule.getCategory().getSeqNo();
                            ObjectIdWriter.addEntry(node, index2);
                            rule.setSeqNo(objId++);
                            //Store the child list
                            tmp2 = rule.getDetails();
                            if ( (tmp2 != null) && (!tmp2.isEmpty())) {
                                childList.add(tmp2);
                                //store the seq refs for the objects
                                for (int index3 = 0; index3 < tmp2.size(); index3++) {
                                    item = (DetailLine) tmp2.get(index3);
                                    //Skip disabled items
                                    if ( (item.getType() == BudgetLine.CODE_TOTAL) ||
                                        (item.getType() == BudgetLine.CODE_TOTAL_FRINGES)) {
                                        continue;
                                    }
                                    node = item.getAccount().getSeqNo();
                                    ObjectIdWriter.addEntry(node, index3);
                                    item.setSeqNo(objId++);
                                }
                            }
                        }
                    }
                }
            }
            //the last id number to seed the sequence number generator
            ObjectIdWriter.setHighestId(objId - 1);
            ObjectIdWriter.setLowestId(objId);
            //Pass the child lists to the fringe exporter
            FringeExporter.setPendingRanges(childList);
        }
    }

    /**
     * Returns 1 for a written item and 0 for a skipped type, so callers can sum the list count.
     */
    private final short writeItem(ObjectRecordWriter2 objWriter, BudgetLine data) throws IOException {
        try {
            if ( (data.getType() != BudgetLine.CODE_TOTAL) &&
                (data.getType() != BudgetLine.CODE_TOTAL_ABOVE_THE_LINE) &&
                (data.getType() != BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW) &&
                (data.getType() != BudgetLine.CODE_TOTAL_BELOW_THE_LINE) &&
                (data.getType() != BudgetLine.CODE_TOTAL_FRINGES)) {
                objWriter.writeRecord(data, ruleSet);
                return 1;
            }
        } catch (ChunkException ex) {
        }
        return 0;
    }

    /**
     * Create a chunk header for the writer's file at the current offset
     * position.
     * <p></p>
     * <b>Code</b>
     * Action types:
     * <ul>
     * <li>0 Top-level list chunk
     * <li>1 L2 chunk
     * <li>2 L3 chunk
     * </ul>
     * @param actionType the chunk type.
     * @return the new chunk header.
     */
    public ChunkHeader createRecord(int actionType) throws
            IOException {
        try {
            ChunkHeader header = new ChunkHeader(reader);
            // An unknown action type leaves width, name and height unset.
            if (actionType == 0) {
                header.setWidth(0);
                header.setName("TopL");
                header.setHeight(28704);
            }
            else if (actionType == 1) {
                header.setWidth(48);
                header.setName("L2");
                header.setHeight(24608);
            }
            else if (actionType == 2) {
                header.setWidth(48);
                header.setName("L3");
                header.setHeight(20512);
            }
            // The chunk code is the distance from pointer to the current file position.
            header.setChunkCode( (int) reader.getFilePointer() - pointer);
            header.setStartOffset(pointer);
            return header;
        } catch (ChunkException ex) {
        }
        return null;
    }

    /**
     * Create a chunk header of the specified type, relative to the specified
     * start position.
     *
     * @param actionType the chunk type, as for <code>createRecord</code>.
     * @param desiredPos the start position of the chunk.
     * @return the new chunk header.
     * @throws IOException
     */
    public ChunkHeader createRecordAt(int actionType, int desiredPos) throws
            IOException {
        try {
            // pointer keeps desiredPos for later createRecord calls until it is reset.
            this.pointer = desiredPos;
            return createRecord(actionType);
        } catch (ChunkException ex) {
        }
        return null;
    }

    /**
     * The current chunk header.
     */
    public ChunkHeader TAG_ROOT;
    /**
     * The budget file being read and written.
     */
    public BudgetFile reader;
    /**
     * The row model whose rows are written.
     */
    public RowListModel ruleSet = null;
    /**
     * The L2 item lists.
     */
    public ArrayList sectionList = new ArrayList();
    /**
     * The L3 item lists.
     */
    public ArrayList childList = new ArrayList();
    /**
     * The top-level rows.
     */
    public ArrayList entries = null;
    /**
     * Holds the start position of the chunk section being written.
     */
    public int pointer = 0;
}
