/*
 * Models one grid cell: its position, entered text, evaluated value, formatting, an optional
 * embedded Swing component and the dependents to tell about changes. Text comes in through
 * setText, which records a TextEdit and calls updateText; that either writes to the component or,
 * through updateFromInput and setFormulaText, runs the workbook's formula parser, evaluates the
 * result into value and has updateDisplayText format it. Moves and pastes rebuild the reference
 * tokens in a TokenList made from the cell's tokens and pass its text to updateText, while row or
 * column deletions edit the tokens in place. Formatting sits in a CellStyle and its CellFormat,
 * component state in a CellView, and most setters create these only for a non-neutral value.
 */
package unnamed;

import unnamed.SpreadsheetPanel.GridTable;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

public class SpreadsheetCell implements java.io.Serializable, Cloneable {
	private int row, col;
	/**
	 * Row and column before the last setRow or setCol; -1 from construction and after reset.
	 * offset does not update them.
	 */
	private int previousRow, previousCol;
	public static final String FORMAT_TAG = "format";
        /**
         * Holds the cell's token list (fontInfo, whose text is the entered text), the compiled
         * formula tokens (fillInfo), the last evaluation error (validation) and the CellFormat
         * (comment). updateText and setFormulaText set it back to null when they clear the tokens
         * and no CellFormat is left, so readers check it for null first.
         */
        public CellStyle contents;
	/**
	 * Evaluated result: set by the formula parser in setFormulaText and updateValue, or a
	 * DateValue wrapping the component text when a component is attached; null for a blank cell or
	 * after an evaluation error in updateValue.
	 */
	public ValueBase value;
        /**
         * Display text produced by updateDisplayText from value and the effective number format;
         * null when value is null.
         */
        private String text;
        /**
         * Cells and CellVisitor objects that hear about this cell's changes, held as plain Objects
         * and dispatched by instanceof. Created by the first addDependent, which keeps each entry
         * once by equals.
         */
        private java.util.ArrayList dependents;
        /**
         * Low part of getCombinedFlags; copied by copyFrom and zeroed by clearContent.
         */
        private byte baseFlags;
        /**
         * Extra flags whose changes are recorded as FlagEdit undo steps by setExtraFlagsChecked.
         */
        private int extraFlags;
        /**
         * Holds the embedded component, its CellListener and the layout flags; getComponent,
         * getListener and getFlags return null or 0 while it is null.
         */
        private CellView binding;
        public static final String TAG_OPEN = "<";
        public static final String PREFORMATTED_TAG = "preformatted";
        public static final String CURRENCY_TAG = "currency";
        public static final String DECIMAL_TAG = "decimal";
        public static final String SEPARATOR_TAG = "seperator";
        public static final String NBR_TAG = "nbr";
        public static final String STRING_TAG = "string";
        public static final String ROW_TAG = "row";
        public static final String COL_TAG = "col";
        public static final String SHEET_TAG = "sheet";
        public static final String EMPTY_TAG_END = " />";
	public SpreadsheetModel sheet;
	public static final String NEWLINE = "\r\n";

	/**
	 * Object.clone is shallow, so the copy shares contents, binding, dependents and the sheet with
	 * this cell.
	 */
	public Object clone() throws CloneNotSupportedException {
		return (super.clone());
	}

	/**
	 * The cell starts with no contents, binding or dependents; the setters and addDependent create
	 * these on demand.
	 */
	public SpreadsheetCell(SpreadsheetModel sheet, int row, int col) {
		this.sheet = sheet;
		this.row = row;
		this.col = col;
		this.previousRow = -1;
		this.previousCol = -1;
                this.extraFlags = 0;
	}

	/**
	 * Keeps one step of history: the replaced row goes to previousRow, overwriting whatever was
	 * there.
	 */
	public final void setRow(int row) {
               previousRow = this.row;
		this.row = row;
	}

	public final void setCol(int col) {
               previousCol = this.col;
		this.col = col;
	}

	public CellStyle getContents() {
		return contents;
	}

	public final SpreadsheetModel getSheet() {
		return sheet;
	}

	/**
	 * Resets the parts that getStyleBitsC leaves open, a clear bit meaning the part may be reset.
	 * Text is cleared unless both bits 4 and 8 are set, bit 1 clear drops the CellFormat through
	 * removeStyleIfEmpty, and bit 2 clear restores the general number format. For bits 6: bit 4 is
	 * set but 8 is clear, so the text is cleared; bit 1 is clear, so the format is dropped; bit 2
	 * is set, so the number format stays.
	 */
	public final void applyDefaultFormat() {
		if ((getStyleBitsC() & 4) == 0) {
			setText("", true);
		} else if ((getStyleBitsC() & 8) == 0) {
			setText("", true);
		}
		if ((getStyleBitsC() & 1) == 0) {
			removeStyleIfEmpty();
		}
		if ((getStyleBitsC() & 2) == 0) {
			setNumberFormat(FormatPattern.fromId(FormatPattern.GENERAL_ID));
		}
	}

	/**
	 * Moves another cell's flags, layout flags, CellFormat and embedded component into this cell
	 * and then empties the source through clearContent. The source's CellFormat object is handed
	 * over and clearContent unlinks it from the source; value, tokens and text are not copied
	 * here. With event true, this cell's CellStyle and CellView are cloned before and after the
	 * move and the pairs become CellStuffUndoableEdit and CellDrawingUndoableEdit steps, while the
	 * source's clearContent records its own steps.
	 */
	public final void copyFrom(SpreadsheetCell cell, boolean event) {
                baseFlags = cell.baseFlags;
                setExtraFlagsChecked(cell.extraFlags, event);
                CellStyle cl1 = null;
                CellView v1 = null;
                if (event) {
                  if (contents != null) {
                    cl1 = (CellStyle) contents.clone();
                  }
                  if (binding != null) {
                    v1 = (CellView) binding.clone();
                  }
                }
		// Taken before cell.clearContent, which calls setComponent(null) on the source and so
		// would lose the reference.
		java.awt.Component v = cell.getComponent();
                setLayoutFlags(cell.getFlags());
                // This still refers to this cell's own earlier component, if any; the source
                // component is installed by setComponent(v) below.
                if (getComponent() != null) {
                    getComponent().setVisible(true);
                }
                // A source without a CellFormat removes this cell's format.
                if ((cell.contents != null) && (cell.contents.comment != null)) {
                  if (contents == null) {
                    contents = new CellStyle();
                  }
                  contents.comment = cell.contents.comment;
                }
                else {
                  if (contents != null) {
                    contents.comment = null;
                  }
                }
                // Detaches the source component and its listeners before setComponent(v) attaches
                // it here, so v is not left with the source's CellListener when it gets this
                // cell's.
                cell.clearContent(event);
                setComponent(v);
                CellStyle cl = null;
                CellView v2 = null;
                if (event) {
                  if (contents != null) {
                    cl = (CellStyle) contents.clone();
                  }
                  if (binding != null) {
                    v2 = (CellView) binding.clone();
                  }
                }
                // An edit is recorded when either snapshot exists, so a format added to or removed
                // from a cell without one is undoable too.
                if (event) {
                  if (cl1 != null || cl != null) {
                    getSheet().getWorkBook().addUndoableEdit(new CellStuffUndoableEdit(this, cl1, cl));
                  }
                  if (v1 != null || v2 != null) {
                    getSheet().getWorkBook().addUndoableEdit(new CellDrawingUndoableEdit(this, v1, v2));
                  }
                }
	}

	/**
	 * Detaches the cell from its sheet, after which setText does nothing. Dependents are emptied,
	 * but the list itself is kept.
	 */
	public final void reset() {
                sheet = null;
		previousRow = -1;
		previousCol = -1;
		row = -1;
		col = -1;
		if (dependents != null) dependents.clear();
	}

	/**
	 * Releases the cell's data: the CellStyle is cleared through contents.clear, value and display
	 * text dropped, and the CellView released. Position, sheet and dependents are left untouched;
	 * reset handles those.
	 */
	public final void dispose() {
		if (contents != null) contents.clear(this);
		value = null;
                text = null;
                if (binding != null) {
                  binding.release();
                }
	}

	/**
	 * Empties the flags, CellFormat, component and layout flags. The entered text is not cleared;
	 * setComponent(null) re-applies it through updateText. With mark true the CellStyle and
	 * CellView are cloned before and after and recorded as undo steps, as in copyFrom.
	 */
	public final void clearContent(boolean mark) {
                baseFlags = 0;
                setExtraFlagsChecked(0, mark);
                CellStyle cl1 = null;
                CellView v1 = null;
                if (mark) {
                  if (contents != null) {
                    cl1 = (CellStyle) contents.clone();
                  }
                  if (binding != null) {
                    v1 = (CellView) binding.clone();
                  }
                }
                if (contents != null) {
                  contents.comment = null;
                }
                setComponent(null);
                setLayoutFlags(0);
                // setComponent always leaves a CellView in place, so binding is non-null here; it
                // is dropped when it holds neither a component nor flags.
                if (this.binding.component == null && this.binding.flags == 0) {
                  this.binding = null;
                }
                CellStyle cl = null;
                CellView v2 = null;
                if (mark) {
                  if (contents != null) {
                    cl = (CellStyle) contents.clone();
                  }
                  if (binding != null) {
                    v2 = (CellView) binding.clone();
                  }
                }
                if (mark) {
                  if (cl1 != null || cl != null) {
                    getSheet().getWorkBook().addUndoableEdit(new CellStuffUndoableEdit(this, cl1, cl));
                  }
                  if (v1 != null || v2 != null) {
                    getSheet().getWorkBook().addUndoableEdit(new CellDrawingUndoableEdit(this, v1, v2));
                  }
                }
	}

	public final void setContents(CellStyle content) {
		this.contents = content;
	}

	/**
	 * Replaces the low three bits of the layout flags and keeps the rest. With flags 13 (binary
	 * 1101) and alignFlags 2: 13 & ~7 gives 8, OR 2 gives 10. Higher bits in alignFlags are ORed
	 * in as well.
	 */
	public final void setAlignFlags(int alignFlags) {
            if (binding == null) {
              if (alignFlags != 0) {
                binding = new CellView();
              }
              else {
                return;
              }
            }
            binding.flags &= ~7;
            binding.flags |= alignFlags;
        }

	/**
	 * Swaps the whole CellView. The old component is hidden and detached first, while binding
	 * still points at it; the new component is shown and gets a fresh CellListener afterwards.
	 */
	public final void setBinding(CellView stuff) {
		if (this.getComponent() != null) {
                  this.getComponent().setVisible(false);
                  detachListeners(this.getComponent());
		}
		this.binding = stuff;
		if (this.getComponent() != null) {
                  this.getComponent().setVisible(true);
                  attachListeners(this.getComponent());
		}
	}

        /**
         * Overwrites all layout flags; on a cell without a CellView, 0 returns without creating
         * one.
         */
        public final void setLayoutFlags(int flags) {
            if (binding == null) {
              if (flags != 0) {
                binding = new CellView();
              }
              else {
                return;
              }
            }
            binding.flags = flags;
        }

        /**
         * Clears the given bits when clear is true and sets them otherwise. A flag of 0 on a cell
         * without a CellView returns early, whatever clear says.
         */
        public final void setFlag(int flag, boolean clear) {
            if (binding == null) {
              if (flag != 0) {
                binding = new CellView();
              }
              else {
                return;
              }
            }
            if (clear) {
              binding.flags &= ~flag;
            }
            else {
              binding.flags |= flag;
            }
        }

        public final int getFlags() {
            if (binding == null) {
              return 0;
            }
            else {
              return binding.flags;
            }
        }

        /**
         * Pastes a clipboard snapshot into this cell, part by part; clear true means a cut, false
         * a copy. Each part is written only when its bit is clear both in the snapshot format's
         * cut or copy mask and in getStyleBitsB: bit 4 formula text with references, bit 8 plain
         * value text when bit 4 blocks, bit 1 the cell format, bit 2 the number format.
         */
        public final void paste(CellSnapshot snapshot, SpreadsheetCell source, boolean clear, RangeDrag drag) {
            // The snapshot counts as empty when it is null or has neither a value nor tokens in
            // its ref; then text, format and number format are reset for each clear bit of
            // getStyleBitsB (4 or 8 text, 1 format, 2 number format).
            if (snapshot == null || (null == snapshot.ref && null == snapshot.value)
                || (null == snapshot.ref || null == snapshot.ref.fontInfo)
                    && null == snapshot.value) {
              if ((getStyleBitsB() & 4) == 0) {
                setText("", true);
              }
              if ((getStyleBitsB() & 8) == 0) {
                setText("", true);
              }
              if ((getStyleBitsB() & 1) == 0) {
                removeStyleIfEmpty();
              }
              if ((getStyleBitsB() & 2) == 0) {
                setNumberFormat(FormatPattern.fromId(FormatPattern.GENERAL_ID));
              }
              // On a cut, cells and visitors that referred to the source are redirected here and
              // references inside the dragged area are moved.
              if (clear) {
                applyPasteRefs(snapshot, source, drag);
                moveReferences(drag);
              }
            }
            else {
              // Mask from the snapshot's own CellFormat: getCut for a cut, getCopy for a copy, 0
              // when it has none. For a cut with getCut 8 and getStyleBitsB 0, bit 4 is clear so
              // the formula text is pasted, and bits 1 and 2 are clear so the format and number
              // format follow.
              int flags = 0;
              if (null != snapshot && null != snapshot.ref && null != snapshot.ref.comment) {
                if (clear) {
                  flags = snapshot.ref.comment.getCut();
                }
                else {
                  flags = snapshot.ref.comment.getCopy();
                }
              }
              // A cut takes the token text (or value text) verbatim and then rewires references
              // with applyPasteRefs and moveReferences; a copy goes through pasteRefs, which
              // shifts relative references to this position.
              if ((flags & 4) == 0
                && (getStyleBitsB() & 4) == 0) {
                if (clear) {
                  if (snapshot.ref != null && snapshot.ref.fontInfo != null) {
                    setText(snapshot.ref.fontInfo.toString(), true);
                  }
                  else {
                    if (snapshot.value != null) {
                      setText(snapshot.value.toString(), true);
                    }
                    else {
                      setText("", true);
                    }
                  }
                  applyPasteRefs(snapshot, source, drag);
                  moveReferences(drag);
                }
                else {
                  pasteRefs(snapshot, source);
                }
              }
              else {
                // Fallback when formula text is blocked: only the snapshot value's text is pasted,
                // or the text is cleared when there is none.
                if ((flags & 8) == 0
                  && (getStyleBitsB() & 8) == 0) {
                  if (snapshot.value != null) {
                    setText(snapshot.value.toString(), true);
                  }
                  else {
                    setText("", true);
                  }
                }
              }
              // applyStyle with a null format clears colors, border, font and justification, so a
              // snapshot ref without a CellFormat removes these.
              if ((flags & 1) == 0
                && (getStyleBitsB() & 1) == 0) {
                if (null != snapshot.ref) {
                  applyStyle(snapshot.ref.comment, true);
                }
              }
              if ((flags & 2) == 0
                && (getStyleBitsB() & 2) == 0) {
                if (null != snapshot.ref) {
                  if (null != snapshot.ref.comment) {
                    setNumberFormat(snapshot.ref.comment.getFormatString());
                  }
                }
              }
            }
        }

        public final ValueBase getValue() {
          return value;
        }

	public final CellStyle getContentData() {
		return contents;
	}

        /**
         * For each dependent cell: with update true it first adjusts that cell's ranges for
         * deleted rows or columns startIndex..endIndex (direction 1 for rows, else columns), then
         * re-applies its ranges and re-evaluates it. Entries that are not cells are skipped.
         */
        public final void updateDependents(boolean update, int direction, int startIndex, int endIndex) {
          if (dependents != null) {
            for (int j = 0; j < dependents.size(); j++) {
              if (dependents.get(j) instanceof SpreadsheetCell) {
                Object o = dependents.get(j);
                if (o instanceof SpreadsheetCell) {
                  SpreadsheetCell cell = (SpreadsheetCell) o;
                  if (update) {
                    cell.adjustReferences(this, direction, startIndex, endIndex);
                  }
                  cell.refreshDependents();
                }
              }
            }
          }
        }

        /**
         * Rewrites this cell's range tokens after rows (orientation 1) or columns pre..post were
         * deleted. A range lying wholly inside the deleted block becomes #REF! and the cell gets a
         * ReferenceException with its compiled tokens dropped; a range whose start falls inside is
         * shortened from the start, one whose end falls inside from the end. Any change is
         * recorded as a TextEdit and the cell re-evaluated.
         */
        public final void adjustReferences(SpreadsheetCell cell, int orientation, int pre, int post) {
            if (contents == null || contents.fontInfo == null) {
              return;
            }
          boolean change = false;
          // Raw text before any change, kept for the TextEdit recorded at the end.
          String content = getRawText();
          for (int i = 0; i < contents.fontInfo.size(); i++) {
            if (contents.fontInfo.get(i) instanceof CellRange) {
              CellRange range = (CellRange) contents.fontInfo.get(i);
              if (orientation == 1) {
                if (pre <= range.getStart().getRow()) {
                  if (post >= range.getEnd().getRow()) {
                    change = true;
                    range.applyValue();
                    DateValue error = new DateValue("#REF!", '\0');
                    contents.fontInfo.set(i, error);
                    contents.fillInfo = null;
                    contents.validation = new ReferenceException();
                  }
                  else {
                    change = true;
                    range.applyValue();
                    // shiftStart is given post - start + 1. Rows 5..10 with rows 3..6 deleted: 3
                    // <= 5 and 6 < 10, so it gets 6 - 5 + 1 = 2.
                    range.shiftStart(post - range.getStart().getRow() + 1, 0);
                    range.reapplyValue();
                  }
                }
                else if (post >= range.getEnd().getRow() && pre <= range.getEnd().getRow()) {
                  change = true;
                  range.applyValue();
                  // shiftEnd is given -(end - pre + 1). Rows 5..10 with rows 8..12 deleted: 8 > 5,
                  // 12 >= 10 and 8 <= 10, so it gets -(10 - 8 + 1) = -3.
                  range.shiftEnd( -(range.getEnd().getRow() - pre + 1), 0);
                  range.reapplyValue();
                }
              }
              else {
                if (pre <= range.getStart().getColumn()) {
                  if (post >= range.getEnd().getColumn()) {
                    change = true;
                    range.applyValue();
                    DateValue error = new DateValue("#REF!", '\0');
                    contents.fontInfo.set(i, error);
                    contents.fillInfo = null;
                    contents.validation = new ReferenceException();
                  }
                  else {
                    change = true;
                    range.applyValue();
                    range.shiftStart(0, post - range.getStart().getColumn() + 1);
                    range.reapplyValue();
                  }
                }
                else if (post >= range.getEnd().getColumn() && pre <= range.getEnd().getColumn()) {
                  change = true;
                  range.applyValue();
                  range.shiftEnd(0, -(range.getEnd().getColumn() - pre + 1));
                  range.reapplyValue();
                }
              }
            }
          }
          if (change) {
            getSheet().getWorkBook().addUndoableEdit(new TextEdit(this, content, getRawText()));
            updateValue(true, true);
          }
        }

        /**
         * Re-applies every range among this cell's compiled tokens and, when there is at least
         * one, re-evaluates the cell with notification and repaint. Single references alone do not
         * trigger a re-evaluation here.
         */
        public final void refreshDependents() {
            if (contents == null || contents.fillInfo == null) {
              return;
            }
          boolean change = false;
          for (int i = 0; i < contents.fillInfo.size(); i++) {
            if (contents.fillInfo.get(i) instanceof CellRange) {
              CellRange range = (CellRange) contents.fillInfo.get(i);
              range.reapplyValue();
              change = true;
            }
          }
          if (change) {
            updateValue(true, true);
          }
        }

        /**
         * Any entry equal to cell is removed before cell is appended, so it appears once and at
         * the end. Cells compare equal by sheet and position, so a new cell object at the same
         * place replaces the old one.
         */
        public final void addDependent(Object cell) {
          if (dependents == null) {
              dependents = new java.util.ArrayList();
          }
          java.util.Iterator i = dependents.iterator();
          while (i.hasNext()) {
            Object o = i.next();
            if (o != null && o.equals(cell)) {
              i.remove();
            }
          }
          dependents.add(cell);
      }

        /**
         * Walks backwards so that remove(i) does not shift an unchecked entry into the current
         * index.
         */
        public final void removeDependent(Object cell) {
      if (dependents == null) {
        return;
      }
    for (int i = dependents.size() - 1; i >= 0; i--) {
      if (dependents.get(i) != null && dependents.get(i).equals(cell)) {
        dependents.remove(i);
      }
    }
        }

        /**
         * Returns the dependent cells and discards the whole list, CellVisitor entries included;
         * afterwards getDependents returns null. Null when there was no list, an empty array when
         * it held no cells.
         */
        public final SpreadsheetCell[] detachChildCells() {
            if (dependents == null) {
              return null;
            }
            int cnt = 0;
            for (int i = 0; i < dependents.size(); i++) {
              if (dependents.get(i) instanceof SpreadsheetCell) {
                cnt++;
              }
            }
            SpreadsheetCell[] cells = new SpreadsheetCell[cnt];
            int n = 0;
            for (int i = 0; i < dependents.size(); i++) {
              if (dependents.get(i) instanceof SpreadsheetCell) {
                cells[n++] = (SpreadsheetCell) dependents.get(i);
                dependents.remove(i);
                // Steps back because remove(i) shifted the next entry into index i.
                i--;
              }
            }
            dependents = null;
        return cells;
        }

    /**
     * A new array in list order, so callers may change the list while walking it; null when no
     * dependent was ever added.
     */
    public final Object[] getDependents() {
      if (dependents == null) {
        return null;
      }
      Object[] v = new Object[dependents.size()];
      for (int i = 0; i < dependents.size(); i++) {
        v[i] = dependents.get(i);
      }
      return v;
    }

        /**
         * Distinct CellRange tokens of the compiled formula, deduplicated by equals in first-seen
         * order; null when there is no compiled formula or no range in it.
         */
        public final CellRange[] getArrayFormulas() {
          if (contents == null || contents.fillInfo == null) {
            return null;
          }
          java.util.ArrayList cells = new java.util.ArrayList();
          for (int i = 0; i < contents.fillInfo.size(); i++) {
            if (contents.fillInfo.get(i) instanceof CellRange && !cells.contains(contents.fillInfo.get(i))) {
              cells.add(contents.fillInfo.get(i));
            }
          }
          if (cells.size() == 0) {
            return null;
          }
          CellRange[] ranges = new CellRange[cells.size()];
          for (int i = 0; i < cells.size(); i++) {
            ranges[i] = (CellRange) cells.get(i);
          }
          return ranges;
        }

        /**
         * Stores the three masks through CellFormat.setCutCopyPaste; all zeros on a cell without a
         * CellStyle leaves it bare.
         */
        public final void setStyleValues(int freeze, int force, int format) {
          if (contents == null) {
            if (freeze != 0 || force != 0 || format != 0) {
              contents = new CellStyle();
            }
            else {
              return;
            }
          }
          if (contents.comment == null) {
            contents.comment = new CellFormat();
          }
          contents.comment.setCutCopyPaste(freeze, force, format);
        }

        /**
         * The cell's getCopy mask ORed with the sheet's getRowSpan value for this position, so the
         * sheet's bits count even without a cell format. Needs a sheet; after reset getSheet() is
         * null.
         */
        public final int getStyleBitsA() {
            int ret;
            if (contents == null || contents.comment == null) {
              ret = getSheet().getRowSpan(row, col);
            }
            else {
              ret = contents.comment.getCopy()
                | getSheet().getRowSpan(row, col);
            }
            return ret;
        }

        /**
         * getPaste ORed with the sheet's getColSpan for this position; paste checks its bits
         * before writing each part.
         */
        public final int getStyleBitsB() {
          if (contents == null || contents.comment == null) {
            return getSheet().getColSpan(row, col);
          }
          else {
            return contents.comment.getPaste() | getSheet().getColSpan(row, col);
          }
        }

        /**
         * getCut ORed with the sheet's getRowIndex for this position; applyDefaultFormat reads its
         * bits.
         */
        public final int getStyleBitsC() {
            int ret;
            if (contents == null || contents.comment == null) {
              ret = getSheet().getRowIndex(row, col);
            }
            else {
              ret = contents.comment.getCut()
                | getSheet().getRowIndex(row, col);
            }
            return ret;
        }

        /**
         * resetFormat decides whether the format may go; when it returns true the CellFormat is
         * dropped while the CellStyle and its tokens stay.
         */
        public final void removeStyleIfEmpty() {
            if (contents == null || contents.comment == null) {
              return;
            }
          if (contents.comment.resetFormat(this, true)) {
            contents.comment = null;
          }
        }

	/**
	 * Writes the format tag only when some property differs from its default (null, -1 for
	 * justification, 0 for the masks and the forced value), so cells with default formatting add
	 * nothing to the output.
	 */
	public final void writeFormat(java.io.OutputStream os) throws java.io.IOException {
		if (contents != null && contents.comment != null) {
                  if (!(contents.comment.getFont() == null
                    && contents.comment.getBorder() == null
                    && contents.comment.getJustification() == -1
                    && contents.comment.getCut() == 0 && contents.comment.getCopy() == 0
                    && contents.comment.getPaste() == 0 && contents.comment.getForced() == 0
                    && contents.comment.getForeground() == null
                    && contents.comment.getBackground() == null
                    && contents.comment.getFormatString() == null)) {
                    WorkBook.writeRaw(os, TAG_OPEN + FORMAT_TAG);
                    contents.comment.write(os);
                  }
                }
	}

	/**
	 * Creates the CellStyle and CellFormat as needed and fills the format from the SAX attributes;
	 * the returned CellFormat is the one now held by the cell.
	 */
	public final CellFormat readFormat(org.xml.sax.Attributes attrs) {
            if (contents == null) contents = new CellStyle();
            if (contents.comment == null) contents.comment = new CellFormat();
            contents.comment.readAttributes(attrs);
            return contents.comment;
        }

	/**
	 * Copies fill and text color, border, font and justification from format, passing undo to each
	 * setter. A null format clears all five; number format, masks and the other CellFormat fields
	 * are left as they are.
	 */
	public final void applyStyle(CellFormat format, boolean undo) {
		if (format == null) {
			setFillColor(null, undo);
                        setTextColor(null, undo);
			setBorder(null, undo);
			setFont(null, undo);
			setFormatIndexFlagged(-1, undo);
		} else {
			setFillColor(format.getBackground(), undo);
                        setTextColor(format.getForeground(), undo);
			setBorder(format.getBorder(), undo);
			setFont(format.getFont(), undo);
			setFormatIndexFlagged(format.getJustification(), undo);
		}
	}

     //////////// Стиль ячейки ////////////////

     public final void setStyleSpacing(int left, int right, int top, int bottom, boolean undo) {
                  // All four zero on a cell without a CellStyle returns early. The BorderEdit
                  // pairs the previous border with the one the CellFormat built from the four
                  // values.
                  if (contents == null) {
                      if (left != 0 || right != 0 || top != 0 || bottom != 0) {
                        contents = new CellStyle();
                        }
                        else {
                          return;
                        }
                  }
                if (contents.comment == null) {
                  contents.comment = new CellFormat();
                }
                CellBorder b = contents.comment.getBorder();
                contents.comment.setBorder(left, right, top, bottom);
                if (undo) {
                getSheet().getWorkBook().addUndoableEdit(new BorderEdit(this, b, contents.comment.getBorder()));
                }
        }

     /**
      * Records a BorderEdit from the previous border to the border argument when undo is true;
      * null on a bare cell returns without creating anything.
      */
     public final void setBorder(CellBorder border, boolean undo) {
                if (contents == null) {
                      if (border != null) {
                        contents = new CellStyle();
                        }
                        else {
                          return;
                        }
                  }
                if (contents.comment == null) {
                  contents.comment = new CellFormat();
                }
                CellBorder b = contents.comment.getBorder();
                contents.comment.setBorder(border);
                if (undo) {
                getSheet().getWorkBook().addUndoableEdit(new BorderEdit(this, b, border));
                }
        }

     public final CellBorder getBorder() {
                CellBorder ret;
                if (contents == null || contents.comment == null) {
                  ret = null;
                }
                else {
                  ret = contents.comment.getBorder();
                }
                return ret;
        }

	/**
	 * A FontEdit from the previous font to the one the CellFormat now holds is recorded when undo
	 * is true; null on a bare cell does nothing.
	 */
	public final void setFont(Font font, boolean undo) {
		if (contents == null) {
			if (font != null) contents = new CellStyle();
			else return;
		}
		if (contents.comment == null) contents.comment = new CellFormat();
                Font b = contents.comment.getFont();
		contents.comment.setFont(font);
                if (undo) {
		getSheet().getWorkBook().addUndoableEdit(new FontEdit(this, b, contents.comment.getFont()));
                }
	}

	public final Font getFont() {
                Font ret;
                if (contents == null || contents.comment == null) {
                  ret = null;
                }
                else {
                  ret = contents.comment.getFont();
                }
		return ret;
	}

	/**
	 * Same as setFillColor(color, true): passes true as the undo argument to setBackground.
	 */
	public final void setFillColor(Color color) {
		if (contents == null) {
			if (color != null) contents = new CellStyle();
			else return;
		}
		if (contents.comment == null) contents.comment = new CellFormat();
		contents.comment.setBackground(this, color, true);
	}

	public final void setFillColor(Color color, boolean undo) {
		if (contents == null) {
			if (color != null) contents = new CellStyle();
			else return;
		}
		if (contents.comment == null) contents.comment = new CellFormat();
		contents.comment.setBackground(this, color, undo);
	}

	/**
	 * Same as setTextColor(color, true): passes true as the undo argument to setForeground.
	 */
	public final void setTextColor(Color color) {
		if (contents == null) {
			if (color != null) contents = new CellStyle();
                        else {
                          return;
                        }
		}
		if (contents.comment == null) contents.comment = new CellFormat();
		contents.comment.setForeground(this, color, true);
	}

	public final void setTextColor(Color color, boolean undo) {
		if (contents == null) {
			if (color != null) contents = new CellStyle();
                        else return;
		}
		if (contents.comment == null) contents.comment = new CellFormat();
		contents.comment.setForeground(this, color, undo);
	}

	public final Color getFillColor() {
		  Color ret;
                  if (contents == null || contents.comment == null) {
                    ret = null;
                  }
                  else {
                    ret = contents.comment.getBackground();
                  }
                  return ret;
	}

	public final Color getTextColor() {
		if (contents == null || contents.comment == null)
			return null;
		else
			return contents.comment.getForeground();
	}

	/**
	 * The cell's own justification wins. Next comes the sheet's alignment for this position, where
	 * -1 means unset at both levels. Last comes a type-based default: 2 when isFormulaText(), 0
	 * for boolean or error, 4 for isDate, 2 for text, and 4 otherwise.
	 */
	public final int getValueType() {
                if ((contents != null) && (contents.comment != null) && (contents.comment.getJustification() != -1)) {
                  return contents.comment.getJustification();
                }
                else {
                  if (getSheet().getAlignment(row, col) != -1) {
                    return getSheet().getAlignment(row, col);
                  }
                  else {
                    if (isFormulaText())
                      return 2;
                    else {
                      if (isBoolean()) {
                        return 0;
                      }
                      if (hasError()) {
                        return 0;
                      }
                      if (isDate()) {
                        return 4;
                      }
                      else {
                        if (isTextValue()) {
                          return 2;
                        }
                        else {
                          return 4;
                        }
                      }
                    }
                  }
                }
	}

	/**
	 * -1 means unset, so -1 on a cell without a CellStyle returns early; getValueType then falls
	 * back to the sheet and the value type.
	 */
	public final void setFormatIndex(int index) {
                if (contents == null) {
                      if (index != -1) {
                        contents = new CellStyle();
                      }
                      else {
                        return;
                      }
                }
                if (contents.comment == null) {
                  contents.comment = new CellFormat();
                }
		contents.comment.setJustification(this, index, true);
	}

	public final void setFormatIndexFlagged(int index, boolean undo) {
                if (contents == null) {
                      if (index != -1) {
                        contents = new CellStyle();
                      }
                      else {
                        return;
                      }
                }
                if (contents.comment == null) {
                  contents.comment = new CellFormat();
                }
		contents.comment.setJustification(this, index, undo);
	}

        /**
         * Stored through setMaxLength, the slot that getRotation reads back.
         */
        public final void setIndent(int indent) {
            if (contents == null) {
              if (indent != 0) {
                contents = new CellStyle();
              }
              else {
                return;
              }
            }
            if (contents.comment == null) {
              contents.comment = new CellFormat();
            }
            contents.comment.setMaxLength(indent);
        }

    /**
     * A cell value of 0 counts as unset and falls back to the sheet's getWrap for this position,
     * so a cell cannot override a non-zero sheet value with 0.
     */
    public final int getRotation() {
            int angle = 0;
          if (contents != null && contents.comment != null) {
            angle = contents.comment.getMaxLength();
          }
            if (angle == 0) {
                angle = getSheet().getWrap(row, col);
            }
          return angle;
    }

        /**
         * Stored through setAutocomplete, the slot that getPadding reads back.
         */
        public final void setPadding(int padding) {
            if (contents == null) {
              if (padding != 0) {
                contents = new CellStyle();
              }
              else {
                return;
              }
            }
            if (contents.comment == null) {
              contents.comment = new CellFormat();
            }
            contents.comment.setAutocomplete(padding);
        }

        /**
         * As in getRotation, 0 falls back to the sheet, here getSpan for this position.
         */
        public final int getPadding() {
            int padding = 0;
          if (contents != null && contents.comment != null) {
            padding = contents.comment.getAutocomplete();
          }
            if (padding == 0) {
                padding = getSheet().getSpan(row, col);
            }
          return padding;
        }

        public final void setNumberFormat(FormatPattern pattern) {
            setNumberFormatFull(pattern, true, true);
        }

        /**
         * After storing the pattern the display text is rebuilt; doUpdate also repaints the cell.
         */
        public final void setNumberFormatFull(FormatPattern pattern, boolean undo,
                                              boolean doUpdate) {
            if (contents == null) {
              if (pattern != null) {
                contents = new CellStyle();
              }
              else {
                return;
              }
            }
            if (contents.comment == null) contents.comment = new CellFormat();
            contents.comment.setFormatString(this, pattern, undo);
            updateDisplayText(doUpdate);
        }

        /**
         * The cell's own pattern only; updateDisplayText additionally falls back to the sheet's
         * formatter and then the general format.
         */
        public final FormatPattern getNumberFormat() {
            FormatPattern ret;
          if (contents == null || contents.comment == null) {
            ret = null;
          }
          else {
            ret = contents.comment.getFormatString();
          }
	  return ret;
        }

        /**
         * Recomputes the display text from value. The pattern is the cell's own, else the sheet's
         * getFormatter for this position, else the general format; a null value gives null text.
         * With update true the table is told the cell changed.
         */
        public final void updateDisplayText(boolean update) {
          FormatPattern fmt = null;
          if (contents != null && contents.comment != null) {
            fmt = contents.comment.getFormatString();
          }
          if (fmt == null) {
            fmt = getSheet().getFormatter(row, col);
          }
          if (value == null) {
            text = null;
          }
          else {
            if (fmt == null) {
              fmt = FormatPattern.fromId(FormatPattern.GENERAL_ID);
            }
            text = fmt.formatValue(value);
            // A trailing '.' is cut from formatted texts, so "31.12." becomes "31.12".
            if (isFormatted() && text != null && text.length() > 0) {
              if (text.charAt(text.length() - 1) == '.') {
                text = text.substring(0, text.length() - 1);
              }
            }
          }
          if (update) {
            sheet.fireTableCellUpdated(row, col);
          }
        }

        /**
         * Shifts references for a drag: each single reference whose owner lies inside the dragged
         * area on the drag's sheet model is pointed dx rows and dy columns further, keeping its
         * sheet name and absolute flags, and ranges on that sheet are moved by range.moveBy. The
         * new text goes to updateText, not setText, so this method records no TextEdit itself.
         */
        public final void moveReferences(RangeDrag modifiers) {
            if (contents == null) {
              return;
            }
          TokenList tx = null;
          TokenList tokens = new TokenList(contents.fontInfo);
          if (contents.fontInfo == null) {
            return;
          }
          int dx = modifiers.getDx();
          int dy = modifiers.getDy();
          String cmp = contents.fontInfo.toString();
          for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i) instanceof CellReference) {
              tokens.get(i);
              CellReference r = (CellReference) tokens.get(i);
              SpreadsheetCell cell = r.getOwner();
              if (modifiers != null) {
                // Only references into the dragged block move. An owner at row 2, column 3 with dx
                // 1 and dy 2 ends up at row 3, column 5: dx is added to the row and dy to the
                // column.
                if (modifiers.getSheet().getTable().getModel() == cell.getSheet() && modifiers.contains(cell.getRow(), cell.getCol())) {
                  SpreadsheetCell c = getSheet().getRowFormat(cell.getRow() + dx, cell.getCol() + dy);
                  CellReference2 ref = new CellReference2(r.getReference().getSheetName(), c.getRow(), c.getCol(),
                    r.getReference().isRowAbsolute(), r.getReference().isColAbsolute());
                  try {
                    String dr = "";
                    if (null != ref.getSheetName()) {
                      dr = ref.getQuotedSheetName() + "!";
                    }
                    // The token text is the quoted sheet name plus '!' when a sheet name is set,
                    // followed by formatCellRef with the original absolute flags.
                    tokens.set(i, new CellReference(c, ref,
                      dr + DateValue.formatCellRef(ref.getRow(), ref.getColumn(),
                      r.getReference().isRowAbsolute(), r.getReference().isColAbsolute())));
                  }
                  catch (InvalidException ex) {
                    // A position that cannot be formatted turns the token into a #REF! error
                    // value.
                    tokens.set(i, new DateValue("#REF!", '\0'));
                  }
                }
              }
            }
            else {
              if (tokens.get(i) instanceof CellRange) {
                CellRange range = (CellRange) tokens.get(i);
                if (modifiers.getSheet().getTable().getModel() == range.getSheet()) {
                  range.moveBy(getSheet(), modifiers);
                }
              }
            }
          }
          updateText(tokens.toString(), true);
}

        /**
         * Moves the position without touching previousRow or previousCol, unlike setRow and
         * setCol.
         */
        public final void offset(int rowDelta, int colDelta) {
          row += rowDelta;
          col += colDelta;
        }

        // Lets every dependent cell register itself again on the cells of its ranges.
        public final void relinkDependents() {
          if (dependents == null) {
            return;
          }
          // The bound is taken once, so entries appended while dependents re-register are not
          // visited.
          int size = dependents.size();
          for (int i = 0; i < size; i++) {
            Object o = dependents.get(i);
            if (o instanceof SpreadsheetCell) {
              ((SpreadsheetCell) o).registerRangeDependencies();
            }
          }
        }

        // Registers this cell as a dependent of every cell covered by its ranges.
        public final void registerRangeDependencies() {
          if (contents != null && contents.fillInfo != null) {
            for (int i = 0; i < contents.fillInfo.size(); i++) {
              AbstractValue token = contents.fillInfo.get(i);
              if (token instanceof CellRange) {
                CellRange range = (CellRange) token;
                SpreadsheetModel target = getSheet();
                // A sheet-qualified range start is looked up by name in the workbook; an unknown
                // name gives null and the range is skipped. A range over rows 1..2 and columns
                // 0..1 registers this cell on four cells.
                if (range.getStart().getSheetName() != null) {
                  target = getSheet().getWorkBook().getSheetModel(range.getStart().getSheetName());
                }
                if (target != null) {
                  for (int r = range.getStart().getRow(); r <= range.getEnd().getRow(); r++) {
                    for (int c = range.getStart().getColumn(); c <= range.getEnd().getColumn(); c++) {
                      target.getRowFormat(r, c).addDependent(this);
                    }
                  }
                }
              }
            }
          }
        }

        /**
         * Tells each CellVisitor dependent that this cell moved between (oldRow, oldCol) and its
         * current position on this sheet. undo swaps the pair: the first argument is the old
         * position when undo is true and the current one otherwise. Other entries are skipped. The
         * loop runs over a copy of the list, so visitors may change dependents meanwhile.
         */
        public final void adjustChildRefs(int oldRow, int oldCol, boolean undo) {
          if (dependents == null) {
            return;
          }
          ArrayList dependentsCopy = new ArrayList(dependents.size());
          for (int i = 0; i < dependents.size(); i++) {
            dependentsCopy.add(dependents.get(i));
          }
          for (int i = 0; i < dependentsCopy.size(); i++) {
            if (dependentsCopy.get(i) != null) {
              if (dependentsCopy.get(i) instanceof CellVisitor) {
                String sheetName1 = getSheet().getTitle();
                CellReference2 t = null;
                CellReference2 t2 = null;
                if (undo) {
                  t = new CellReference2(sheetName1, oldRow, oldCol);
                  t2 = new CellReference2(sheetName1, getRow(), getCol());
                }
                else {
                  t = new CellReference2(sheetName1, getRow(), getCol());
                  t2 = new CellReference2(sheetName1, oldRow, oldCol);
                }
                ((CellVisitor) dependentsCopy.get(i)).visitBinary(t, t2, null);
              }
            }
          }
        }

        /**
         * Announces that this cell's content now lives in cell: dependent cells rewrite their
         * references from this cell to it, and visitors get this position and the new one, each
         * with its sheet title. Works on a copy of the list, as adjustChildRefs does.
         */
        public final void notifyChildren(SpreadsheetCell cell) {
            if (dependents == null) {
              return;
            }
          ArrayList dependentsCopy = new ArrayList(dependents.size());
          for (int i = 0; i < dependents.size(); i++) {
            dependentsCopy.add(dependents.get(i));
          }
          for (int i = 0; i < dependentsCopy.size(); i++) {
            if (dependentsCopy.get(i) != null) {
              if (dependentsCopy.get(i) instanceof SpreadsheetCell) {
                ((SpreadsheetCell) dependentsCopy.get(i)).rewriteRefs(this, cell, null);
              }
              else {
                if (dependentsCopy.get(i) instanceof CellVisitor) {
                  String sheetName1 = getSheet().getTitle();
                  CellReference2 t = new CellReference2(sheetName1, getRow(), getCol());
                  String sheetName2 = cell.getSheet().getTitle();
                  CellReference2 t2 = new CellReference2(sheetName2, cell.getRow(), cell.getCol());
                  ((CellVisitor) dependentsCopy.get(i)).visitBinary(t, t2, null);
                }
              }
            }
          }
        }

        /**
         * Builds this cell's text from the snapshot tokens, shifting references and ranges to the
         * new position. Without tokens, the snapshot value or an empty text is set. The result
         * goes through setText, so the change is undoable.
         */
        public final void pasteRefs(CellSnapshot snapShot, SpreadsheetCell cell) {
          TokenList fillInfo = null;
          if (snapShot != null && snapShot.ref != null) {
            fillInfo = snapShot.ref.fontInfo;
          }
          TokenList tokens = new TokenList();
          String template = null;
          if (fillInfo == null) {
            if (snapShot != null && snapShot.value != null) {
              setText(snapShot.value.toString(), true);
            }
            else {
              setText("", true);
            }
          }
          else {
            int deltaX = row - snapShot.row;
            int deltaY = col - snapShot.col;
            for (int i = 0; i < fillInfo.size(); i++) {
              AbstractValue x = fillInfo.get(i);
              AbstractValue r = null;
              if (x instanceof CellReference) {
                try {
                  // With formulas disabled on the sheet the reference is kept unchanged. With no
                  // source cell the shift is taken from the snapshot's position, otherwise from
                  // cell's.
                  if (((WorkSheetTableModel) sheet).isFormulasEnabled()) {
                    if (null == cell) {
                      r = ( (CellReference) x).shiftReferenceByFormat(this, snapShot,
                        (CellReference) x);
                    }
                    else {
                      r = ( (CellReference) x).shiftReference(this, cell,
                        (CellReference) x);
                    }
                  }
                  else {
                    r = (CellReference) x;
                  }
                }
                catch (InvalidException ex) {
                  // A reference that cannot be shifted becomes an error value carrying the
                  // exception's text.
                  r = new DateValue(ex.getText());
                }
                }
                else if (x instanceof FormulaCell) {
                  FormulaCell val = (FormulaCell) x;
                  r = x;
                }
                else {
                  if (x instanceof CellRange) {
                    try {
                      if (null == cell) {
                        r = ( (CellRange) x).offsetRangeFromEvent(this, snapShot,
                          (CellRange) x);
                      }
                      else {
                        r = ( (CellRange) x).offsetRange(this, cell,
                          (CellRange) x);
                      }
                    }
                    catch (InvalidException ex) {
                      r = new DateValue("#REF!", '\0');
                    }
                    // A null result is treated like a failure: the token becomes #REF!.
                    if (r == null) {
                      r = new DateValue("#REF!", '\0');
                    }
                  }
                  else {
                    r = x;
                  }
                }
              tokens.add(r);
            }
            setText(tokens.toString(), true);
          }
        }

        /**
         * The cell's own CellValueFormatter when set, else the sheet's default for this position.
         */
        public final CellValueFormatter getAttribute() {
          if (contents != null && contents.comment != null && contents.comment.getValidation() != null) {
            return contents.comment.getValidation();
          }
          return getSheet().getDefaultValidation(row, col);
        }

        public final void setAttribute(CellValueFormatter attribute) {
          if (contents == null) {
            if (attribute == null) {
              return;
            }
            contents = new CellStyle();
          }
          if (contents.comment == null) {
            contents.comment = new CellFormat();
          }
          contents.comment.setValidation(attribute);
        }

        /**
         * snapshot.args lists the cells and visitors that referred to the pasted source. Each cell
         * is fetched again from its sheet by position, so the object now at that place is
         * rewritten: with a source cell through rewriteRefs by identity, without one through
         * rewriteRefsFrom by the snapshot's position. Visitors get visitBinary with the source
         * position first and this cell second.
         */
        public final void applyPasteRefs(CellSnapshot snapshot, SpreadsheetCell cell, RangeDrag dragSource) {
            if (snapshot == null) {
              return;
            }
          if (snapshot.args == null) {
            return;
          }
          ArrayList argList = new ArrayList(snapshot.args.length);
          for (int i = 0; i < snapshot.args.length; i++) {
            argList.add(snapshot.args[i]);
          }
          for (int i = 0; i < argList.size(); i++) {
            if (argList.get(i) != null) {
              if (argList.get(i) instanceof SpreadsheetCell) {
                if (null != cell) {
                  SpreadsheetCell refCell = (SpreadsheetCell) argList.get(i);
                  refCell = (SpreadsheetCell) refCell.getSheet().getValueAt(refCell.getRow(), refCell.getCol());
                  refCell.rewriteRefs(cell, this, dragSource);
                }
                else {
                  SpreadsheetCell refCell = (SpreadsheetCell) argList.get(i);
                  refCell = (SpreadsheetCell) refCell.getSheet().getValueAt(refCell.getRow(), refCell.getCol());
                  refCell.rewriteRefsFrom(snapshot, this, dragSource);
                }
              }
              else {
                if (argList.get(i) instanceof CellVisitor) {
                  String sheetName1 = getSheet().getTitle();
                  CellReference2 t = new CellReference2(sheetName1, getRow(), getCol());
                  CellReference2 t2 = null;
                  if (null != cell) {
                    String sheetName2 = cell.getSheet().getTitle();
                    t2 = new CellReference2(sheetName2, cell.getRow(), cell.getCol());
                  }
                  else if (null != snapshot) {
                    String sheetName2 = snapshot.frame.getTitle();
                    t2 = new CellReference2(sheetName2, snapshot.row, snapshot.col);
                  }
                  ((CellVisitor) argList.get(i)).visitBinary(t2, t, dragSource);
                }
              }
            }
          }
        }

        /**
         * Points every reference token owned by old at cell's position instead, keeping each
         * token's sheet name and absolute flags; nested formulas are parsed again and ranges
         * adjusted by resizeFromCell. A TextEdit is recorded only when the text changed, then
         * updateText applies it. When this cell lies inside the drag area the drag is told through
         * dispatchMove.
         */
        public final void rewriteRefs(SpreadsheetCell old, SpreadsheetCell cell, RangeDrag discriminator) {
            if (contents == null) {
              return;
            }
          TokenList tokens = null;
          tokens = new TokenList(contents.fontInfo);
          if (contents.fontInfo == null) {
            return;
          }
          String cmp = contents.fontInfo.toString();
          for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i) instanceof CellReference) {
              tokens.get(i);
              CellReference r = (CellReference) tokens.get(i);
              // Owner is compared by identity, so a reference held by a different object at old's
              // position is left alone; rewriteRefsFrom compares positions instead.
              if (r.getOwner() == old) {
                CellReference2 refTest = new CellReference2(r.getReference().getSheetName(),
                  cell.getRow(), cell.getCol(), r.getReference().isRowAbsolute(),
                  r.getReference().isColAbsolute());
                try {
                  String dr = "";
                  if (null != refTest.getSheetName()) {
                    dr = refTest.getQuotedSheetName() + "!";
                  }
                  tokens.set(i, new CellReference(cell, refTest,
                    dr + DateValue.formatCellRef(refTest.getRow(), refTest.getColumn(), r.getReference().isRowAbsolute(), r.getReference().isColAbsolute())));
                }
                catch (InvalidException ex) {
                  tokens.set(i, new DateValue("#REF!", '\0'));
                }
                }
              }
              else if (tokens.get(i) instanceof FormulaCell) {
                FormulaCell ret = (FormulaCell) tokens.get(i);
                try {
                  // A nested formula that fails to parse is replaced with #REF!.
                  ret.parseFormula(new java.util.Vector());
                }
                catch (InvalidException ex2) {
                  tokens.set(i, new DateValue("#REF!", '\0'));
                }
                }
                else if (tokens.get(i) instanceof CellRange) {
                  CellRange range = (CellRange) tokens.get(i);
                  range.resizeFromCell(old, cell, discriminator);
                }
              }

          if (!cmp.equals(tokens.toString())) {
            getSheet().getWorkBook().addUndoableEdit(new TextEdit(this, cmp, tokens.toString()));
          }
          updateText(tokens.toString(), true);

          if (discriminator != null && discriminator.contains(getRow(), getCol())) {
            discriminator.dispatchMove(this, getRow(), getCol());
          }
        }

        /**
         * Like rewriteRefs, but the old target is known only by the snapshot's row and column, and
         * each rewritten reference carries cell's sheet title, so it comes out sheet-qualified
         * whenever that title is set. clearRefs first removes this cell from the cells it referred
         * to.
         */
        public final void rewriteRefsFrom(CellSnapshot old, SpreadsheetCell cell, RangeDrag mod) {
            if (contents == null) {
              return;
            }
          TokenList tokens = null;
          if (contents.fontInfo == null) {
            return;
          }
          clearRefs();
          tokens = new TokenList(contents.fontInfo);
          // Cells inside the moved area keep their text unchanged.
          if (mod.contains(getRow(), getCol())) {
            return;
          }
          String cmp = contents.fontInfo.toString();
          for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i) instanceof CellReference) {
              tokens.get(i);
              CellReference r = (CellReference) tokens.get(i);
              if ( (r.getOwner().getRow() == old.row) &&
                  (r.getOwner().getCol() == old.col)) {
                CellReference2 refTest = new CellReference2(cell.sheet.getTitle(),
                  cell.getRow(), cell.getCol(), r.getReference().isRowAbsolute(),
                  r.getReference().isColAbsolute());
                try {
                  String dr = "";
                  if (null != refTest.getSheetName()) {
                    dr = refTest.getQuotedSheetName() + "!";
                  }
                  tokens.set(i, new CellReference(cell, refTest,
                    dr + DateValue.formatCellRef(refTest.getRow(), refTest.getColumn(), r.getReference().isRowAbsolute(), r.getReference().isColAbsolute())));
                }
                catch (InvalidException ex2) {
                  tokens.set(i, new DateValue("#REF!", '\0'));
                }
                }
              }
              else if (tokens.get(i) instanceof FormulaCell) {
                FormulaCell ret = (FormulaCell) tokens.get(i);
                try {
                  ret.parseFormula(new java.util.Vector());
                }
                catch (InvalidException ex2) {
                  tokens.set(i, new DateValue("#REF!", '\0'));
                }
                }
                else if (tokens.get(i) instanceof CellRange) {
                  CellRange range = (CellRange) tokens.get(i);
                  range.resizeFromEvent(cell, old, mod);
                }
              }

          if (!cmp.equals(tokens.toString())) {
            getSheet().getWorkBook().addUndoableEdit(new TextEdit(this, cmp, tokens.toString()));
          }
          updateText(tokens.toString(), true);

          if (mod.contains(getRow(), getCol())) {
            mod.dispatchMove(this, getRow(), getCol());
          }
        }

        /**
         * Turns each reference to cell among this cell's tokens into #REF!, drops the compiled
         * formula and stores a ReferenceException, so the cell shows an error. On a change a
         * TextEdit is recorded, dependents are notified without a sheet refresh and the cell is
         * repainted. A cell without a compiled formula returns at once.
         */
        public final void clearReferencesTo(SpreadsheetCell cell, boolean trigger) {
          boolean change = false;
          if (contents == null || contents.fillInfo == null) {
            return;
          }
          String content = getRawText();
          for (int i = 0; i < contents.fontInfo.size(); i++) {
            AbstractValue v = contents.fontInfo.get(i);
            if (v != null && v instanceof CellReference) {
              if (cell == ( (CellReference) v).getOwner()) {
                DateValue error = new DateValue("#REF!", '\0');
                contents.fontInfo.set(i, error);
                contents.fillInfo = null;
                contents.validation = new ReferenceException();
                change = true;
              }
            }
          }
          if (change) {
            getSheet().getWorkBook().addUndoableEdit(new TextEdit(this, content, getRawText()));
            notifyListeners(false, contents.fontInfo.toString());
            getSheet().fireTableCellUpdated(getRow(), getCol());
          }
        }

        /**
         * Tells dependents that references to this cell are gone: dependent cells replace them
         * with #REF!, visitors get visitBinary with this position and null. The loop runs over an
         * array copy of the list.
         */
        public final void notifyDependentsClear(boolean undo) {
            if (dependents == null) {
              return;
            }
          Object[] children = dependents.toArray();
          for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
              if (children[i] instanceof SpreadsheetCell) {
                ((SpreadsheetCell) children[i]).clearReferencesTo(this, undo);
              }
              else {
                if (children[i] instanceof CellVisitor) {
                  String sheetName1 = getSheet().getTitle();
                  CellReference2 t = new CellReference2(sheetName1, getRow(), getCol());
                  ((CellVisitor) children[i]).visitBinary(t, null, null);
                }
              }
            }
          }
        }

	/**
	 * Does nothing on a cell detached by reset. The undo text is the current token text, else the
	 * value text, else ""; a TextEdit is recorded when it differs from content, so setText("",
	 * true) on a blank cell compares "" with "" and records nothing.
	 */
	public final void setText(String content, boolean update) {
            if (getSheet() == null) {
              return;
            }
            String cmp = "";
            if (contents != null && contents.fontInfo != null) {
              cmp = contents.fontInfo.toString();
            }
            else {
              if (value != null) {
                cmp = value.toString();
              }
            }
            if (cmp != null && !cmp.equals(content)) {
              getSheet().getWorkBook().addUndoableEdit(new TextEdit(this, cmp, content));
            }
          updateText(content, update);
          String textAfterUpdate = "";
          if (contents != null && contents.fontInfo != null) {
              textAfterUpdate = contents.fontInfo.toString();
          }
          else {
              if (value != null) {
                  textAfterUpdate = value.toString();
              }
          }
	}

        /**
         * Applies new text without recording undo. With a component the text is pushed into it and
         * value becomes a DateValue of what the component then shows; parsing, repaint and
         * notification are skipped. Otherwise the cell leaves the cells it referred to, blank text
         * empties tokens, value and display text, and other text is parsed and evaluated through
         * updateFromInput. update repaints the cell only when the text changed.
         */
        public final void updateText(String text, boolean update) {
          String cmp = "";
          if (contents != null && contents.fontInfo != null) {
            cmp = contents.fontInfo.toString();
          }
          else {
            if (value != null) {
              cmp = value.toString();
            }
          }
          if (getComponent() != null) {
            setComponentValue(text);
            value = new DateValue(getComponentText());
            return;
          }
          clearRefs();
          // Blank includes whitespace only. The CellStyle goes too unless a CellFormat keeps it.
          if (text == null || text.trim().length() == 0) {
            if (contents != null) {
              contents.fontInfo = null;
              contents.fillInfo = null;
              contents.validation = null;
              if (contents.comment == null) {
                contents = null;
              }
            }
            this.text = null;
            value = null;
            if (cmp != null || cmp.trim().length() != 0) {
              notifyListeners(true, text);
            }
          }
          else {
            // isFormulaText() returns the sheet's isLocked for this position. For a locked
            // position, or text that is not a formula, the old tokens are dropped before parsing.
            if (isFormulaText() || !isFormulaText(text)) {
              if (contents != null) {
                contents.fontInfo = null;
                contents.fillInfo = null;
                contents.validation = null;
                value = null;
                if (contents.comment == null) {
                  contents = null;
                }
              }
            }
            boolean redraw = false;
            // Re-evaluation with repaint is forced when the text is unchanged, BudgetAppState
            // reports data not yet loaded and BudgetUtil.findIdentifiers finds at least one
            // identifier in the text.
            if (cmp.equals(text) && !BudgetAppState.getInstance().getDataLoadedState() && BudgetUtil.findIdentifiers(text).size() > 0) {
              redraw = true;
            }
            updateFromInput(text, redraw);
          }
          String textAfterParse = "";
          if (contents != null && contents.fontInfo != null) {
              textAfterParse = contents.fontInfo.toString();
          }
          else {
              if (value != null) {
                  textAfterParse = value.toString();
              }
          }
          if (update && !cmp.equals(text)) {
            sheet.fireTableCellUpdated(row, col);
          }
          String textAfterUpdate = "";
          if (contents != null && contents.fontInfo != null) {
              textAfterUpdate = contents.fontInfo.toString();
          }
          else {
              if (value != null) {
                  textAfterUpdate = value.toString();
              }
          }

    }

        /**
         * Undoes the bookkeeping of the compiled formula: this cell is removed from the dependents
         * of every referenced cell, and each range gets applyValue. The tokens themselves stay;
         * callers re-parse or replace them afterwards.
         */
        public final void clearRefs() {
            if (contents == null || contents.fillInfo == null) {
              return;
            }
          for (int i = 0; i < contents.fillInfo.size(); i++) {
            if (contents.fillInfo.get(i) instanceof CellReference) {
              ((CellReference) contents.fillInfo.get(i)).getOwner().removeDependent(this);
            }
            else {
              if (contents.fillInfo.get(i) instanceof CellRange) {
                ((CellRange) contents.fillInfo.get(i)).applyValue();
              }
            }
          }
        }

        public final void setComponentValue(String internalText) {
          java.awt.Component c = getComponent();
          if (getComponent() == null) {
            return;
          }
          // Skips the component when it already shows the text, compared ignoring case, and also
          // when it reports no text, such as a combo box whose selection is not a String.
          if (null != getComponentText()) {
            if (internalText != null && internalText.toUpperCase().equals(getComponentText().toUpperCase())) {
              return;
            }
          }
          else {
            return;
          }
          // updating stays true while the component is being set. The listener callbacks check it
          // and so do not feed the text back through setText.
          updating = true;
          if (c instanceof AbstractButton) {
            if (null == internalText) {
              ( (AbstractButton) c).setSelected(false);
            }
            else {
              // "TRUE" in any case selects the button; null and everything else deselect it.
              if (internalText.toUpperCase().equals("TRUE")) {
                ( (AbstractButton) c).setSelected(true);
              }
              else {
                ( (AbstractButton) c).setSelected(false);
              }
            }
          }
          if (c instanceof javax.swing.text.JTextComponent) {
            ( (javax.swing.text.JTextComponent) c).setText(internalText);
          }
          // Unlike the check above, item matching is exact and case-sensitive; with no matching
          // String item the selection stays.
          if (c instanceof JComboBox) {
            JComboBox box = (JComboBox) c;
            for (int i = 0; i < box.getItemCount(); i++) {
              if (box.getItemAt(i) instanceof String &&
                  ( (String) box.getItemAt(i)).equals(internalText)) {
                box.setSelectedIndex(i);
                break;
              }
            }
          }
          if (c instanceof JLabel) {
            ( (JLabel) c).setText(internalText);
          }
          if (c instanceof JList) {
            JList list = (JList) c;
            for (int i = 0; i < list.getModel().getSize(); i++) {
              if (list.getModel().getElementAt(i) instanceof String &&
                  ( (String) list.getModel().getElementAt(i)).equals(internalText)) {
                list.setSelectedIndex(i);
                break;
              }
            }
          }
          if (c instanceof JProgressBar) {
            // Progress bar and slider take the text as an int; null or unparsable text such as
            // "4.5" sets 0.
            int value = 0;
            try {
              if (internalText != null) {
                value = Integer.parseInt(internalText);
              }
            }
            catch (Exception ex1) {
              value = 0;
            }
            ( (JProgressBar) c).setValue(value);
          }
          if (c instanceof JSlider) {
            int value = 0;
            try {
              if (internalText != null) {
                value = Integer.parseInt(internalText);
              }
            }
            catch (Exception ex1) {
              value = 0;
            }
            ( (JSlider) c).setValue(value);
          }
          updating = false;
        }

        /**
         * setFormulaText parses the text, evaluating literals itself; updateValue runs after it
         * only for text that starts with '=' on a sheet with formulas enabled, with redraw as the
         * repaint flag.
         */
        public final void updateFromInput(String fontInfo, boolean redraw) {
          setFormulaText(fontInfo);
        if(!isFormulaText(fontInfo))
    {
       return;
     }

          updateValue(true, redraw);
        }

        /**
         * Returns the component text first, then the token text, then the value's text as it was
         * entered (not its upper-case display key), and "" when there is none.
         */
        public final String getRawText() {
          if (getComponent() != null) {
            return getComponentText();
          }
          else {
            if (contents != null && contents.fontInfo != null) {
              return contents.fontInfo.toString();
            }
            else {
              if (value != null) {
                return value.toString();
              }
              else {
                return "";
              }
            }
          }
        }

        /**
         * With a component its text is parsed as a double, so a slider at 30 gives 30.0 and a
         * checked box's "true" gives 0.0. Without one, a non-numeric or null value gives 0.0.
         */
        public final double getDoubleValue() throws InvalidException {
          if (getComponent() != null) {
            String value = getComponentText();
            try {
              return value == null ? 0.0 : Double.parseDouble(value);
            }
            catch (NumberFormatException ex1) {
              return 0.0;
            }
          }
          else {
            if (value != null) {
              if (value.isNumeric()) {
                return value.getNumber();
              }
              else {
                return 0.0;
              }
            }
            else {
              return 0.0;
            }
          }
        }

        public final void setBaseFlags(byte value) {
            baseFlags = value;
        }

        /**
         * ORs baseFlags with the getDepth of each formula's getCell() in the compiled tokens and,
         * when there is at least one, the workbook's window state. getFormulaTextFor tests bit 1
         * of the result to decide whether to show formula text.
         */
        public final int getCombinedFlags() {
            int combinedFlags = 0;
          boolean hasFormulas = false;
          if (contents != null && contents.fillInfo != null) {
            for (int i = 0; i < contents.fillInfo.size(); i++) {
              if (contents.fillInfo.get(i) instanceof FormulaCell) {
                hasFormulas = true;
                combinedFlags |= ( (FormulaCell) contents.fillInfo.get(i)).getCell().getDepth();
              }
            }
          }
          if (hasFormulas) {
            combinedFlags |= getSheet().getWorkBook().getWindowState();
          }
        return baseFlags | combinedFlags;
        }

        public final void setExtraFlags(int value) {
            setExtraFlagsChecked(value, true);
        }

        /**
         * A FlagEdit from the old to the new value is recorded when undo is true unless both are
         * 0; the value is stored in every case.
         */
        public final void setExtraFlagsChecked(int flags, boolean undo) {
          if (undo) {
            if (flags != 0 || extraFlags != 0) {
              getSheet().getWorkBook().addUndoableEdit(new FlagEdit(this, extraFlags, flags));
            }
          }
          extraFlags = flags;
        }

        public final int getExtraFlags() {
            return extraFlags;
        }

	/**
	 * Order matters: the old component is hidden and detached while binding still points at it,
	 * then the new one is shown and attached. The text is then re-applied through getRawText: with
	 * a component that is the component's own text, so value becomes a DateValue of it; with null
	 * the tokens or value text are parsed again.
	 */
	public final void setComponent(java.awt.Component cmp) {
		if (getComponent() != null) {
                  getComponent().setVisible(false);
                  detachListeners(getComponent());
		}
                if (cmp != null) {
                  cmp.setVisible(true);
                  attachListeners(cmp);
                }
                if (binding == null) {
                  binding = new CellView();
                }
                binding.component = cmp;
                updateText(getRawText(), false);
	}

        /**
         * Mirrors attachListeners: removes the stored CellListener from a panel's children, the
         * component and each type-specific listener slot. Without a stored listener nothing is
         * removed.
         */
        public final void detachListeners(java.awt.Component cmp) {
            if (getListener() == null) {
              return;
            }
          if (cmp instanceof JPanel) {
            java.awt.Component[] comps = ((JPanel) cmp).getComponents();
            for (int i = 0; i < comps.length; i++) {
              comps[i].removeMouseMotionListener(getListener());
            }
          }
          cmp.removeMouseMotionListener(getListener());
          if (cmp instanceof AbstractButton) {
            ( (AbstractButton) cmp).removeChangeListener(getListener());
          }
          if (cmp instanceof javax.swing.text.JTextComponent) {
            ( (javax.swing.text.JTextComponent) cmp).removeFocusListener(getListener());
          }
          if (cmp instanceof JComboBox) {
            ( (JComboBox) cmp).removeItemListener(getListener());
          }
          if (cmp instanceof JLabel) {
          }
          if (cmp instanceof JList) {
            ( (JList) cmp).removeListSelectionListener(getListener());
          }
          if (cmp instanceof JProgressBar) {
            ( (JProgressBar) cmp).removeChangeListener(getListener());
          }
          if (cmp instanceof JSlider) {
            ( (JSlider) cmp).removeChangeListener(getListener());
          }
          if (!WorkBook.isJava13()) {
            cmp.removeKeyListener(getListener());
          }
        }

        /**
         * Creates a new CellListener on each call and stores it in the CellView, replacing the
         * previous one, so detachListeners has to run on the old component first, as setComponent
         * and setBinding do. Panel children get mouse motion only; key listening is skipped when
         * WorkBook.isJava13() is true.
         */
        public final void attachListeners(java.awt.Component cmp) {
          CellListener listener = new CellListener();
          if (cmp instanceof JPanel) {
            JPanel panel = (JPanel) cmp;
            if (panel.getComponentCount() > 0) {
              java.awt.Component[] comps = panel.getComponents();
              for (int i = 0; i < comps.length; i++) {
                comps[i].addMouseMotionListener(listener);
              }
            }
          }
          cmp.addMouseMotionListener(listener);
          if (cmp instanceof AbstractButton) {
            ( (AbstractButton) cmp).addChangeListener(listener);
          }
          if (cmp instanceof javax.swing.text.JTextComponent) {
            ( (javax.swing.text.JTextComponent) cmp).addFocusListener(listener);
          }
          if (cmp instanceof JComboBox) {
            ( (JComboBox) cmp).addItemListener(listener);
          }
          if (cmp instanceof JLabel) {
          }
          if (cmp instanceof JList) {
            ( (JList) cmp).addListSelectionListener(listener);
          }
          if (cmp instanceof JProgressBar) {
            ( (JProgressBar) cmp).addChangeListener(listener);
          }
          if (cmp instanceof JSlider) {
            ( (JSlider) cmp).addChangeListener(listener);
          }
          if (!WorkBook.isJava13()) {
            cmp.addKeyListener(listener);
          }
          if (binding == null) {
            binding = new CellView();
          }
          binding.listener = listener;
        }

        public final java.awt.Component getComponent() {
          if (binding == null) {
            return null;
          }
          else {
            return binding.component;
          }
        }

        public final CellListener getListener() {
          if (binding == null) {
            return null;
          }
          else {
            return binding.listener;
          }
        }

        /**
         * Absolute in both parts, as formatCellRef is called with both flags true.
         */
        public final String getAddress() {
            return DateValue.formatCellRef(row, col, true, true);
        }

        public final int getPreviousRow() {
            return previousRow;
        }

        public final int getPreviousCol() {
            return previousCol;
        }

        public final int getRow() {
            return row;
        }

        public final int getCol() {
            return col;
        }

/**
 * Walks the references of the compiled formula depth-first from this cell and throws when it meets
 * cellData again. updateValue starts it with shouldClear true and cellData this, which skips the
 * self-test on the first level; deeper calls pass false. A stored CircularReferenceException2 is
 * rethrown at any cell but cellData. With A1 = B1 and B1 = A1: A1 skips itself, B1 differs from
 * A1, B1's reference leads back to A1 with false, and A1 throws.
 */
public void checkCircular(boolean shouldClear, SpreadsheetCell cellData)
        throws CircularReferenceException2 {
    if (cellData == null) {
      return;
    }
    if (contents == null || contents.fillInfo == null) {
      return;
    }
      if (shouldClear == false) {
        if (this == cellData) {
          throw new CircularReferenceException2();
        }
      }
      if (contents.validation != null) {
        if (contents.validation instanceof CircularReferenceException2) {
          if (this != cellData) {
            throw (CircularReferenceException2) contents.validation;
          }
        }
      }
      // Nested formulas are checked through markCircular and ranges through applyStyle, each with
      // cellData.
      if (contents.fillInfo != null) {
        for (int i = 0; i < contents.fillInfo.size(); i++) {
          if (contents.fillInfo.get(i) instanceof CellReference) {
            ( (CellReference) contents.fillInfo.get(i)).getOwner().checkCircular(false, cellData);
          }
          else {
            if (contents.fillInfo.get(i) instanceof FormulaCell) {
              ( (FormulaCell) contents.fillInfo.get(i)).markCircular(cellData);
            }
            else {
              if (contents.fillInfo.get(i) instanceof CellRange) {
                ( (CellRange) contents.fillInfo.get(i)).applyStyle(cellData);
              }
            }
          }
        }
      }
    }

/**
 * Variant that throws whenever the walk reaches source, including on the first level, and rethrows
 * any stored CircularReferenceException2 at once. Nested formulas are checked through
 * detectCircular with target; ranges are not visited.
 */
public final void checkCycleInVector(java.util.Vector target,
                                     SpreadsheetCell source) throws CircularReferenceException2 {
    if (contents == null) {
      return;
    }
                if (contents.validation != null
                    && contents.validation instanceof CircularReferenceException2) {
                  throw (CircularReferenceException2)contents.validation;
                }
                if (source == this) {
                  throw new CircularReferenceException2();
                }
                if (contents.fillInfo != null) {
                  for (int i = 0; i < contents.fillInfo.size(); i++) {
                    if (contents.fillInfo.get(i) instanceof CellReference) {
                      ((CellReference)contents.fillInfo.get(i)).
                          getOwner().checkCycleInVector(target, source);
                    }
                    else
                      if (contents.fillInfo.get(i) instanceof FormulaCell) {
                        ((FormulaCell)contents.fillInfo.get(i)).
                            detectCircular(false, target, source);
                      }
                  }
                }
              }

        /**
         * Clears the current tokens and re-parses fontInfo. Plain text, or any text at a locked
         * position, goes through parseLiteral and evaluate straight away, dependents being
         * notified when the formatted text changes. Other text is formula text: everything after
         * the leading '=' is parsed by parseTokens into a new token list, the compiled result
         * going to fillInfo, and evaluation is left to updateValue. Null or empty text only
         * clears.
         */
        public final void setFormulaText(String fontInfo) {
          if (contents != null && contents.fontInfo != null) {
            contents.fontInfo.clear();
          }
          if (contents != null && contents.fillInfo != null) {
            contents.fillInfo = null;
          }
            if (fontInfo != null && fontInfo.length() > 0)
            {
            try
            {
            if (isFormulaText() || !isFormulaText(fontInfo))
            {
                    if (contents != null)
                    {
                        contents.fontInfo     = null;
                        contents.fillInfo   = null;
                        contents.validation    = null;
                        if (contents.comment == null)
                        {
                            contents = null;
                        }
                    }
                    // Formatted text before the change, compared after evaluation to decide
                    // whether to notify dependents.
                    String oldVal = getFormulaTextFor(0);
                TokenList fillInfo = getSheet().getWorkBook().getFormulaParser().
                        parseLiteral(fontInfo, isFormulaText(), new TokenList());
                value = getSheet().getWorkBook().getFormulaParser().evaluate(getSheet(), this, fillInfo);
                updateDisplayText(false);

                        if (oldVal != null && !oldVal.equals(this.getFormulaTextFor(0))
                                ||
                                oldVal == null && this.getFormulaTextFor(0) != null) {
                  notifyListeners(true, fontInfo);
                }
                // Returns before getFormulaTextCleanup at the end.
                return;
              }
              if (contents == null) contents = new CellStyle();
                        contents.fontInfo = new TokenList();
                        contents.fillInfo = getSheet().getWorkBook().getFormulaParser().
                                parseTokens(new java.util.Vector(), this, getSheet(), fontInfo.substring(1), contents.fontInfo);
              contents.validation = null;
            }
      catch (InvalidException ex)
      {
              // On an InvalidException, when a CellStyle exists, the exception becomes the stored
              // error and the compiled tokens are dropped.
              if (contents != null)
                        {
                contents.validation   = ex;
                contents.fillInfo   = null;
              }
      }
            }
      getFormulaTextCleanup();
    }

        /**
         * Reports the sheet's isLocked for this position; a StaleCellException gives false.
         */
        public final boolean isFormulaText() {
      try {
        return getSheet().isLocked(getRow(),
                                       getCol());
      }
      catch (StaleCellException ex) {
        return false;
      }
        }

     /**
      * Reads the value stored by setForced; 0 without a CellFormat.
      */
     public final int getIndent() {
     return(contents != null && contents.comment != null) ? contents.comment.getForced() : 0;
     }

  public final void setForced(int forced)
     {
            if (contents == null) {
              if (forced != 0) {
                contents = new CellStyle();
              }
              else {
                return;
              }
            }
            if (contents.comment == null) {
              contents.comment = new CellFormat();
            }
            contents.comment.setForced(forced);
     }

     // Hands this cell to every token of the compiled formula.
     public final void getFormulaTextCleanup()
     {
     if (contents == null || contents.fillInfo == null) return ;
     for (int i = 0; i < contents.fillInfo.size(); i++) {
       AbstractValue token = contents.fillInfo.get(i);
       if (token != null) {
         token.setOwner(this);
       }
     }
 }

     /**
      * getCell().getName() of each FormulaCell in the compiled tokens, with collectReferences
      * adding more names when recursive is true; null when there are none or no compiled formula.
      */
     public final String[] getFormulaNames(boolean recursive) {
       if (contents != null && contents.fillInfo != null) {
         ArrayList names = new ArrayList();
         for (int i = 0; i < contents.fillInfo.size(); i++) {
           if (contents.fillInfo.get(i) instanceof FormulaCell) {
             FormulaCell formula = (FormulaCell) contents.fillInfo.get(i);
             names.add(formula.getCell().getName());
             if (recursive) {
               formula.collectReferences(names);
             }
           }
         }
         String[] result = new String[names.size()];
         java.util.Iterator it = names.iterator();
         int i = 0;
         while (it.hasNext()) {
           result[i++] = (String) it.next();
         }
         if (result.length > 0) {
           return result;
         }
         return null;
       }
       return null;
     }

     /**
      * Re-evaluates the compiled formula after clearing the old error and checking for cycles; an
      * InvalidException empties value and becomes the stored error. The display text is rebuilt
      * and dependents notified only when the value's text changed: old "3" and new "4" notify with
      * "4", unchanged "3" does not. repaint fires a cell update unless value was null before and
      * after.
      */
     public void updateValue(boolean notify, boolean repaint) {
       String old = null;
       if (value != null) {
         old = value.toString();
       }
       try {
         if (contents != null && contents.fillInfo != null) {
           contents.validation = null;
           checkCircular(true, this);
           value = getSheet().getWorkBook().getFormulaParser().evaluate(getSheet(), this, contents.fillInfo);
         }
       }
       catch (InvalidException ex) {
         value = null;
         contents.validation = ex;
       }
       if (old == null && value == null) {
         return;
       }
       if (old == null && value != null || (old != null && value == null || !old.equals(value.toString()))) {
         updateDisplayText(false);
         if (value == null) {
           notifyListeners(notify, (String) null);
         }
         else {
           notifyListeners(notify, value.toString());
         }
       }
       if (repaint) {
         sheet.fireTableCellUpdated(row, col);
       }
     }

     /**
      * Hands dependent cells to sheet.pushCellReference and passes newText to CellVisitor entries
      * through visitName; with recalc true the sheet is refreshed after all have been handed over.
      */
     public final void notifyListeners(boolean recalc, String newText) {
       if (dependents == null) {
         return;
       }
       for (int i = 0; i < dependents.size(); i++) {
         Object o = dependents.get(i);
         if (o instanceof SpreadsheetCell) {
           sheet.pushCellReference((SpreadsheetCell) o);
         }
         else if (o instanceof CellVisitor) {
           ((CellVisitor) o).visitName(newText);
         }
       }
       if (recalc) {
         sheet.refresh();
       }
     }

     /**
      * charAt(0) needs at least one character; the callers shown pass text already checked to be
      * non-empty. A StaleCellException gives false.
      */
     public final boolean isFormulaText(String text) {
       try {
         return text.charAt(0) == '=' && sheet.isFormulasEnabled();
       }
       catch (StaleCellException ex) {
         return false;
       }
     }

  /**
   * Text shown for a mode mask. A component shows its own text. With bit 1 in mode or
   * getCombinedFlags, the token text is shown in full while this cell is the grid's active cell
   * and without its first character otherwise (token text "=A1*2" shows as "A1*2"), then the value
   * text, then "". Without bit 1: no CellStyle gives the display text, an error its text, no
   * compiled formula the token or display text, bit 2 the compiled tokens, bit 4 the value text,
   * else the display text.
   */
  public final String getFormulaTextFor(int mode)
     {
     if (getComponent() != null)
     {
     return(getComponentText());
     }
     if (((mode | getCombinedFlags()) & 1) == 1)
     {
     if (contents != null && contents.fontInfo != null)
     {
     CellReference2 editing = sheet.getGridTable().getActiveCell();
     int editRow = -1;
     int editCol = -1;
     if (editing != null)
     {
     editRow = editing.getRow();
     editCol = editing.getColumn();
     }
     if (editCol != -1 && editRow != -1 && (editCol == col && editRow == row))
     {
     return(contents.fontInfo.toString());
     }
     return(contents.fontInfo.toString().substring(1));
     }
     if (value != null)
     {
     return(value.toString());
     }
     return("");
     }
     if (contents == null)
     {
     return(text);
     }
     if (contents.validation != null)
     {
     return(contents.validation.getText());
     }
     if (contents.fillInfo == null)
     {
     if (contents.fontInfo != null)
     {
     return(contents.fontInfo.toString());
     }
     return(text);
     }
     if ((mode & 2) == 2)
     {
     return(contents.fillInfo.toString());
     }
     if ((mode & 4) == 4)
     {
     return(value.toString());
     }
     return(text);
}

     /**
      * An attached component yields a DateValue of its text; a stored error is thrown instead of
      * returned; a StaleCellException gives null.
      */
     public final ValueBase getValueObject() throws InvalidException
     {
     try {
     if (getComponent() != null)
     {
     return((getComponentText() == null) ? null : new DateValue(getComponentText()));
     }
     if (contents == null)
     {
     return(value);
     }
     if (contents.validation != null)
     {
     throw contents.validation;
     }
     return(value);
     }
     catch (StaleCellException ex) {
    return null;
  }
}

     /**
      * The value's text, or "" for no value; null on a StaleCellException.
      */
     public final String getValueString()
     {
     try {
     if (value != null)
     {
     return(value.toString());
     }
     return("");
     }
     catch (StaleCellException ex) {
    return null;
  }
}

  /**
   * Display text from the last updateDisplayText; null for a blank cell.
   */
  public final String getLastText()
     {
     return(text);
     }

     /**
      * Reads the component's state as text: a button gives "true" or "false", a progress bar its
      * percentage as a double so half done gives "50.0", a slider its int value, combo boxes and
      * lists their selection when it is a String. Other components and non-String selections give
      * null.
      */
     public final String getComponentText()
     {
     try {
     if (getComponent() == null)
     {
     return(null);
     }
     if (getComponent() instanceof AbstractButton)
     {
     return(String.valueOf(( (AbstractButton) getComponent()).isSelected()));
     }
     else
     {
     if (getComponent() instanceof javax.swing.text.JTextComponent)
     {
     return( ( (javax.swing.text.JTextComponent) getComponent()).getText());
     }
     else
     {
     if (getComponent() instanceof JComboBox
         && ( (JComboBox) getComponent()).getSelectedItem() instanceof String)
     {
     return( (String) ( (JComboBox) getComponent()).getSelectedItem());
     }
     else
     {
     if (getComponent() instanceof JLabel)
     {
     return( ( (JLabel) getComponent()).getText());
     }
     else
     {
     if (getComponent() instanceof JList
         && ( (JList) getComponent()).getSelectedValue() instanceof String)
     {
     return( (String) ( (JList) getComponent()).getSelectedValue());
     }
     else
     {
                         if (getComponent() instanceof JProgressBar)
                         {
                             return(String.valueOf((( (JProgressBar) getComponent()).getPercentComplete() * 100)));
                         }
                         else {
                           if (getComponent() instanceof JSlider) {
                             return(String.valueOf(( (JSlider) getComponent()).getValue()));
                           }
                           else {
                             return(null);
                           }
                         }
                       }
                     }
                   }
                 }
         }
         }
  catch (StaleCellException ex) {
    return null;
  }
}

     /**
      * Value-like text: component text first; then the display text when there is no CellStyle;
      * the value text for a compiled formula; the stored error thrown for a failed parse;
      * otherwise the token text or display text.
      */
     public final String getEffectiveText() throws InvalidException
     {
     try {
     if (getComponent() != null)
     {
     return(getComponentText());
     }
     else
     {
     if (contents == null)
     {
     return(text);
     }
     else
     {
     if (contents.fillInfo != null)
     {
     return(getValueString());
     }
     else
     {
     if (contents.validation != null)
     {
     throw contents.validation;
     }
     else
     {
     return( (contents.fontInfo == null) ? text : contents.fontInfo.toString());
     }
     }
     }
     }
     }
  catch (StaleCellException ex) {
    return null;
  }
}

       /**
        * Finds the FormulaCell bound to the defined name cell, by identity, first in formulaList,
        * then in formulas. Failing both, a new one is built from the name's value with this cell
        * as owner and appended to formulaList before recompile(formulaList) runs, so the list
        * already holds it during that call.
        */
       public final FormulaCell getFormulaCell(java.util.Vector formulaList, TokenList formulas, DefinedName cell) throws InvalidException
       {
            for (int i = 0; i < formulaList.size(); i++)
            {
                if (formulaList.get(i) instanceof FormulaCell)
                {
                        FormulaCell f   = (FormulaCell)formulaList.get(i);
                        if (f.getCell() == cell)
                        {
                            return(f);
                        }
                }
            }
            for (int i = 0; i < formulas.size(); i++)
            {
                    if (formulas.get(i) instanceof FormulaCell)
                    {
                        FormulaCell f   = (FormulaCell)formulas.get(i);
                        if (f.getCell() == cell)
                        {
                        return(f);
                     }
                }
            }
            FormulaCell f   = new FormulaCell(formulaList, cell, cell.getValue(), this);
            formulaList.add(f);
            f.recompile(formulaList);
            return(f);
    }

     /**
      * Returns the token list itself, so changes made through it reach this cell; null without a
      * CellStyle.
      */
     public final TokenList getSharedFormulaTable()
     {
     try {
     if (contents == null)
     {
     return(null);
     }
     else
     {
     return(contents.fontInfo);
     }
     }
     catch (StaleCellException ex) {
    return null;
  }
}

     // Checks the cell contents against a search pattern.
     public final boolean matchesPattern(String pattern, int mode)
     {
     // The match source comes from getSearchText(mode); a null text or pattern never matches.
     boolean result   = false;
     String myText  = getSearchText(mode);
     if (myText != null && pattern != null)
     {
     // 0x80 keeps only formatted values and 0x100 only text values. Without bit 4 the search ignores
     // case, because both the pattern and the cell text from getSearchText are uppercased.
     if (((mode & 0x80) == 0x80)
     && !isFormatted())
     {
     return(false);
     }
     if (((mode & 0x100) == 0x100)
     && !isTextValue())
     {
     return(false);
     }
     if ( (mode & 4) != 4)
     {
     pattern  = pattern.toUpperCase();
     }
     // Any ? or * switches to wildcardMatch. Otherwise bit 2 needs the whole text to equal the
     // pattern and no bit 2 a substring: pattern "ab" against "xAbc" compares "AB" with "XABC" and
     // matches.
     if (pattern.indexOf('?') > -1 || pattern.indexOf('*') > -1)
     {
     return(wildcardMatch(pattern, myText, mode));
     }
     if ( (mode & 2) == 2)
     {
     result  = myText.equals(pattern);
     }
     else
     {
     result  = myText.indexOf(pattern) >= 0;
     }
     }
    return(result);
}

     /**
      * Matches left to right: ? consumes one character, * makes the next literal jump to its first
      * occurrence further on, and other characters must match in place. Without bit 2 the pattern
      * is wrapped in * so it may match anywhere. With bit 2, "A*C" against "ABC": A matches, *
      * sets the follow state, C is found at index 2 and the text is used up, so it matches.
      */
     public final boolean wildcardMatch(String какойтопаттерн, String строка, int mode)
     {
     boolean result   = true;
     if ( (mode & 2) != 2)
     {
     какойтопаттерн  = "*" + какойтопаттерн + "*";
     }
     char[] patternChars   = какойтопаттерн.toCharArray();
     char[] stringChars   = строка.toCharArray();

     int patternPosition   = 0;
     int stringPosition   = 0;

     // set after a '*' until the next literal character has been found
     boolean isFollow   = false;
     char current;
     while ( (patternPosition < patternChars.length)
             )
     {
     current  = patternChars[patternPosition];
     if (current == '*')
     {
     isFollow  = true;
     patternPosition++;
     continue;

          }
          else if (stringPosition >= stringChars.length)
     {
     result  = false;
     break;
     }
     if (current == '?')
     {
     patternPosition++;
     stringPosition++;
     continue;
     }
     if (isFollow)
     {
     int newposition   = строка.indexOf(current, stringPosition);
     if (newposition == -1)
     {
     result  = false;
     break;
     }
     stringPosition  = newposition;
     isFollow = false;
     }
     else
     {
     if (stringChars[stringPosition] != patternChars[patternPosition])
     {
     result  = false;
     break;
     }
     }
     stringPosition++;
     patternPosition++;
     }
     // Text left over after the pattern fails the match unless the pattern ended in *: "A?"
     // against "ABC" with bit 2 stops at index 2 of 3 and fails.
     if (!isFollow && stringPosition < stringChars.length) result  = false;
    return(result);
}

     // Replaces the cell text, if it matches.
     public final boolean replaceText(String originalText, String newText, int mode)
     {
     // Edits the entered text (token text, else value text), not the display text, and writes the
     // result through setText so it is undoable. Masks 0x80, 0x100 and 4 work as in
     // matchesPattern; bit 2 replaces the whole text when it equals originalText.
     boolean result   = false;
     if (originalText == null) return(false);
     String cmp   = null;
     if (contents == null)
     {
     if (value == null) return(false);
     cmp = value.toString();
     }
     else
     {
     if (contents.fontInfo == null) return(false);
     cmp = contents.fontInfo.toString();
     }
     String myText   = cmp;
     if ( (mode & 0x80) == 0x80
     && !isFormatted())
     {
     return(false);
     }
     if ( (mode & 0x100) == 0x100
     && !isTextValue())
     {
     return(false);
     }
     if ( (mode & 4) != 4)
     {
     myText  = myText.toUpperCase();
     originalText  = originalText.toUpperCase();
     }

     if ( (mode & 2) == 2)
     {
     if (myText.equals(originalText))
     {
     setText(newText, true);
     result  = true;
     }
     }
     else
     {
     // Occurrences are found in the possibly uppercased copy but cut from the original cmp, so
     // untouched parts keep their case. "abcAB" with "ab" replaced by "X", mode 0: matches at 0
     // and 3 give "X", then "c" and "X", and nothing is left after index 5, so the result is
     // "XcX". An empty originalText replaces nothing.
     int last;
     int start  = 0;
     int found  = 0;
     int  offs = originalText.length();
     boolean done   = false;
     String newMyText   = "";

     while (found >= 0 && start <= myText.length() && offs > 0)
     {
     found  = myText.indexOf(originalText, start);
     if (found >= 0)
     {
     done  = true;
     newMyText  = newMyText + cmp.substring(start, found) + newText;
     start  = found + offs;
     }
     }
     if (done)
     {
     if (start < cmp.length()) newMyText  = newMyText + cmp.substring(start);
     setText(newMyText, true);
     result  = true;
     }
     }
    return(result);
}

     /**
      * Picks the search text by flags: 0x10 the effective text, where a stored error yields null;
      * bit 8 the stored error's message, null without one; otherwise the token text or value text.
      * The result is uppercased unless bit 4 is set.
      */
     public final String getSearchText(int flags)
     {
     String ret   = null;
     String cellText   = null;
     if (contents != null && contents.fontInfo != null) cellText = contents.fontInfo.toString();
     else
     {
     if (value != null) cellText = value.toString();
     }
     try
     {
     if ( (flags & 0x10) == 0x10)
     {
     ret  = getEffectiveText();
     }
     else
     {
     if ( (flags & 8) == 8)
     {
     if ((contents != null && contents.validation != null))
     {
                                   ret = contents.validation.getMessage();
            }
          }
          else
          {
          ret  = cellText;
          }
          }
      }
      catch (InvalidException ex)
      {
      ret  = null;
      }
      if (ret != null && ( flags & 4) != 4) ret = ret.toUpperCase();
    return(ret);
}

  public boolean isNumeric() {
      return value != null && value.isNumeric();
    }

  public boolean isFormatted() {
      return value != null && value.isFormatted();
    }

  public boolean isDate() {
      return value != null && value.isDate();
    }

  /**
   * A DateValue counts as text; getValueType, matchesPattern and replaceText rely on this test.
   */
  public boolean isTextValue() {
      try {
      return value instanceof DateValue;
    }
    catch (StaleCellException ex) {
      return false;
    }
}

  public boolean isBoolean() {
    try {
      return value instanceof BooleanValue;
    }
    catch (StaleCellException ex) {
      return false;
    }
}

  /**
   * Token text when present, else the display text.
   */
  public String toString() {
    try {
      if (contents != null && contents.fontInfo != null) {
          return contents.fontInfo.toString();
      }
      else {
          return text;
      }
    }
    catch (StaleCellException ex) {
      return null;
    }
  }

  /**
   * True while an error is stored, whether from parsing, evaluation or a deleted reference.
   */
  public boolean hasError()
     {
     if (contents == null) return(false);
     boolean ret   = contents.validation != null;
     return(ret);
    }

  public final TokenList getFormulas() {
    try {
      return contents == null ? null : contents.fillInfo;
    }
    catch (StaleCellException ex) {
      return null;
    }
}

    /**
     * Cells are equal when they share the sheet object and position; addDependent and
     * removeDependent rely on this.
     */
    public boolean equals(Object obj) {
        try {
          if (obj != null && obj instanceof SpreadsheetCell) {
            SpreadsheetCell cell = (SpreadsheetCell) obj;
            return cell.getSheet() == getSheet() && cell.getRow() == getRow()
                 && cell.getCol() == getCol();
          }
          else {
            return false;
          }
        }
        catch (StaleCellException ex) {
          return false;
        }
    }

    /**
     * Read by the CellListener callbacks to skip feeding a component change back while
     * setComponentValue runs.
     */
    public static boolean isUpdating(SpreadsheetCell cd2) {
  return cd2.updating;
}

    private boolean updating;
        /**
         * Writes component changes back into the cell through setText, except while
         * setComponentValue is setting the component.
         */
        class CellListener implements ChangeListener, java.awt.event.ItemListener,
            java.awt.event.FocusListener,
            javax.swing.event.ListSelectionListener,
            java.awt.event.KeyListener , java.awt.event.MouseMotionListener {

		public CellListener() {
			super();
		}

                public void keyTyped(java.awt.event.KeyEvent e) {
                }

                /**
                 * Tab and Enter are passed to the grid table's handleActionEvent: Tab with 1,
                 * Enter with 1 when isEnterMovesRight is true and 0 otherwise.
                 */
                public void keyPressed(java.awt.event.KeyEvent e) {
          GridTable table = getSheet().getGridTable();
          if (e.getKeyChar() == '\t') {
                    table.handleActionEvent(1, new java.awt.event.ActionEvent(table.getPanel(), e.getID(), e.paramString(), e.getModifiers()), false);
          }
          else {
                    if (e.getKeyChar() == '\n') {
              int direction = table.getPanel().getWorkBook().isEnterMovesRight() ? 1
               : 0;
              table.handleActionEvent(direction, new java.awt.event.ActionEvent(table.getPanel(), e.getID(), e.paramString(), e.getModifiers()), false);
            }
          }
                }

                public void keyReleased(java.awt.event.KeyEvent e) {
                }

                /**
                 * Resets the grid panel's cursor to the default while the mouse moves over the
                 * component.
                 */
                public void mouseMoved(java.awt.event.MouseEvent ev) {
                  try {
                    getSheet().getGridTable().getPanel().setCursor(java.awt.Cursor.
                      getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                  }
                  catch (StaleCellException ex) {
                  }
                }

                public void mouseDragged(java.awt.event.MouseEvent ev) {
                }

		/**
		 * Writes the component's state into the cell unless setComponentValue is running; the grid
		 * is repainted in both cases.
		 */
		public void stateChanged(javax.swing.event.ChangeEvent arg0) {
        if (!isUpdating(SpreadsheetCell.this)) {
          setText(getComponentText(), true);
        }
                  getSheet().getGridTable().repaint();
		}

		public void itemStateChanged(java.awt.event.ItemEvent arg0) {
          if (!isUpdating(SpreadsheetCell.this)) {
            setText(getComponentText(), true);
		}
	}

                public void valueChanged(javax.swing.event.ListSelectionEvent arg0) {
          if (!isUpdating(SpreadsheetCell.this)) {
            setText(getComponentText(), true);
                  }
		}

                public void focusGained(java.awt.event.FocusEvent arg0) {
		}

		/**
		 * Writes the component text into the cell when value is null or value.equals does not
		 * accept the text; no updating check is made here.
		 */
		public void focusLost(java.awt.event.FocusEvent arg0) {
                 if (value == null || !value.equals(getComponentText())) {
                   setText(getComponentText(), true);
			}
		}
	}

}
