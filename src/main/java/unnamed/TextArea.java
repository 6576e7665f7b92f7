package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Renders text split to multiple lines.
 * As well as associated group, line has a flag that marks broken line.
 */
public class TextArea extends ChatCanvas {
	/// Lines.
	public Vector lines = new Vector();
	/// Whether cursor wraps around at the ends.
	private boolean wrapAround = true;
	/// Wheter text is centered.
	private boolean centered = false;
	/// Anchor table.
	private Hashtable extras;
	/**
	 * Call parent constructor.
	 * @param aTitle text area title.
	 */
	public TextArea(String aTitle) {
		super(aTitle);
	}
	/**
	 * Call parent constructor; cursor does not wrap around.
	 * @param aTitle text area title
	 * @param aWrap not used.
	 */
	public TextArea(String aTitle, byte aWrap) {
		super(aTitle);
		wrapAround = false;
	}
	/**
	 * Returns number of lines available.
	 * Ignores final line when it is empty.
	 * @return number of lines available.
	 */
	public final int getLineCount() {
		if (lines.isEmpty()) {
			return 0;
		} else {
			int size = lines.size();
			// A trailing line with no segments is the empty line opened after the last carriage
			// return, so it is not counted as content.
			if (((TextLine) lines.lastElement()).segments.size() == 0) {
				return size - 1;
			}
			return size;
		}
	}
	/**
	 * Returns line from list.
	 * @param aIdx line index.
	 * @return requested line.
	 */
	public final TextLine getLine(int aIdx) {
		return (TextLine) lines.elementAt(aIdx);
	}
	/**
	 * Tells whether two items belong to the same group.
	 * @param aIdx index of the second item.
	 * @return whether two items are in the same group.
	 * @see ChatCanvas#selectedIndex
	 */
	protected final boolean isSameGroup(int aIdx) {
		int selected = selectedIndex;
		// A selection past the end of the list has no group; -1 means "no group" and never
		// matches, so ungrouped lines are never highlighted together.
		int group = selected >= lines.size() ? -1 : getLine(selected).group;
		if (group != -1 && getLine(aIdx).group == group) {
			return true;
		}
		return false;
	}
	/**
	 * Fills attributes of specified item.
	 * Text, colour and style are taken from the line's first segment.
	 * @param aIdx item's index
	 * @param aState state information
	 */
	protected final void getItemInfo(int aIdx, ItemState aState) {
		TextLine line = getLine(aIdx);
		aState.reset();
		if (line.segments.size() == 0) {
		    return;
		}
		TextSegment text = line.getSegment(0);
		aState.text = text.text;
		// Attributes pack colour in the low 24 bits and style in the top 8, e.g. 0x02FF0000 is
		// style 2, colour 0xFF0000.
		aState.color = text.attributes & 0x00ffffff;
		// Unsigned shift so a style with the top bit set comes out as 0..255 rather than negative.
		aState.style = text.attributes >>> 24;
	}
	/**
	 * Removes all lines.
	 */
	public final void clear() {
		lines.removeAllElements();
		// The anchor table is created lazily, so it may still be null here.
		if (extras != null) {
			extras.clear();
		}
		// Selection is reset before refresh so the redraw does not index a removed line.
		setSelected(0);
		refresh();
	}
	/**
	 * Appends segment to the last line.
	 * @param aText segment text
	 * @param aColor text colour
	 * @param aStyle text style
	 * @param aGroup associated group
	 * @param aCR whether to advance to next line
	 * @param aMark CR mark
	 */
	private void appendSegment(String aText, int aColor, int aStyle, int aGroup, boolean aCR,
	        char aMark) {
		TextSegment text = new TextSegment();
		text.text = aText;
		text.setColor(aColor);
		// setColor may have written into the top byte; clear it before the style is stored there.
		text.attributes &=	0x00ffffff;
		// Only the low 8 bits of aStyle survive the shift and mask.
		text.attributes |= (aStyle << 24) & 0xff000000;
		if (lines.isEmpty()) {
			lines.addElement(new TextLine());
		}
		TextLine line = (TextLine) lines.lastElement();
		line.addSegment(text);
		// The last line takes the group of the most recently appended segment, overwriting any
		// earlier one.
		line.group = aGroup;
		if (aCR) {
			// The mark records why the line ended ('\n' for a hard break, 0 for a wrap) and is
			// used by extractText when copying.
			line.mark = aMark;
			line = new TextLine();
			// The fresh line starts in the same group so a following segment continues it.
			line.group = aGroup;
			lines.addElement(line);
		}
	}
	/**
	 * Appends text to widget.
	 * @param aText text to append.
	 * Text should not have line breaks.
	 */
	public final void appendText(String aText) {
		appendSegment(aText, textColor, 0, -1, true, (char) 0);
		refresh();
	}
	/**
	 * Returns specified row's height.
	 * Takes into account text height and vertical gap.
	 * @param aRow row index to compute height for.
	 * @return row's height.
	 */
	public final int getRowHeight(int aRow) {
	    if (displayMode != 0) {
			// In non-zero display modes rows use the parent's layout but are never shorter than
			// the configured minimum.
			return Math.max(CharsetRegistry.getSetting(44), super.getRowHeight(aRow));
	    }
		if (aRow >= lines.size()) {
			// Rows past the end report height 1 rather than 0, keeping row arithmetic away from
			// zero heights.
			return 1;
		} else {
			TextLine line = getLine(aRow);
			return line.getHeight(fonts) + 2;
		}
	}
	/**
	 * Computes requested row's width.
	 * @param aRow row's index.
	 * @return text width plus gap.
	 */
	private int measureRow(int aRow) {
		if (aRow >= lines.size()) {
			return 1;
		} else {
			TextLine line = getLine(aRow);
			// The 2 pixels match the gap added to row height and the margin subtracted from the
			// wrap width.
			return line.getWidth(fonts) + 2;
		}
	}
	/**
	 * Computes left offset.
	 * If text is centered the title is centered within the inner width.
	 * @param aX offset used when text is not centered.
	 * @return left offset.
	 */
	protected final int getLeftOffset(int aX) {
	    if (centered) {
			// The argument is ignored when centered; the offset comes from the title width
			// instead.
			return (getInnerWidth() - Drawing.titleFont.stringWidth(title)) / 2;
	    }
	    return aX;
	}
	/**
	 * Renders specified row.
	 * @param g surface to draw at.
	 * @param aRow line index.
	 * @param aX leftmost offset to draw.
	 * @param aY line top.
	 * @param aRight rightmost X coordinate to show.
	 * @param aBottom line bottom.
	 * @param aFocus non-zero when the row is highlighted.
	 */
	protected final void paintRow(Graphics g, int aRow, int aX, int aY, int aRight,
			int aBottom, int aFocus) {
		if (displayMode != 0) {
			super.paintRow(g, aRow, aX, aY, aRight, aBottom, aFocus);
			return;
		}
		TextLine line = getLine(aRow);
		int lineOffset = 1;
		if (centered) {
			// Half of the spare inner width is added so the line's own width sits in the middle.
			lineOffset += (getInnerWidth() - measureRow(aRow)) / 2;
		}
		line.paint(lineOffset, aY, g, fonts, this);
	}
	/**
	 * Draws row highlight.
	 * When text is centered the highlight is narrowed to the selected
	 * row's width and centered.
	 */
	protected final void paintHighlight(Graphics g, int aRow, int aY, int aHeight, int aWidth,
			int aFill, int aAlpha, int aBorder, int aX) {
		if (!centered) {
			super.paintHighlight(g, aRow, aY, aHeight, aWidth, aFill, aAlpha, aBorder, aX);
			return;
		}
		// The highlight is the selected row's width plus 2, but never wider than the available
		// row.
		int calcWidth = Math.min(aWidth, measureRow(selectedIndex) + 2);
		super.
		    paintHighlight(g, aRow, aY, aHeight, calcWidth, aFill, aAlpha, aBorder, aX
		        + (getInnerWidth() - calcWidth) / 2);
	}
	/**
	 * Moves cursor by specified amount of rows.
	 * [-1; 1] range is directly supported, other
	 * values are passed to the parent.
	 * @param aLength length to move.
	 * @param aWrap whether to wrap at ends.
	 */
	public final void moveCursor(final int aLength, boolean aWrap) {
		int actualLines = getVisibleRows();
		// At most half a screen of lines is traversed per step.
		int visibleLines = actualLines / 2;
		switch (aLength) {
		case 1: //$FALL-THROUGH$
		case -1: {
			int group = getCurrentGroup();
			int groupCnt = 0;
			int lineCnt = getLineCount();
			beginMove();
			int line = 0;
			while (line < visibleLines) {
				// selectedIndex is moved directly between beginMove and selectionChanged, so no
				// intermediate selection events fire.
				selectedIndex += aLength;
				if (selectedIndex < 0 || selectedIndex >= lineCnt) {
					// Stepping off an end after crossing into a new group backs up to stay inside
					// that group; before any group change it stays out of range so the wrap-around
					// below can act.
					if (groupCnt != 0) {
						selectedIndex -= aLength;
					}
					break;
				}
				TextLine current = getLine(selectedIndex);
				if (group != current.group) {
					group = current.group;
					groupCnt++;
					// A second group change means the cursor has passed the whole next group; stop
					// on its last line. Also stop at the first line of a group that is off screen
					// once at least one line has been counted.
					if (groupCnt == 2 || (!isRowVisible(selectedIndex) && line > 0)) {
						selectedIndex -= aLength;
						break;
					}
				}
				// Visible lines within the starting group are skipped without counting, so the
				// cursor jumps straight to the next group or the next hidden line.
				if (isRowVisible(selectedIndex) && groupCnt == 0) {
					continue;
				}
				line++;
			}
			// Without wrap-around an out-of-range index is left as is; with it the cursor jumps to
			// the opposite end.
			if (!wrapAround) {
				resetScroll();
			} else if (selectedIndex < 0) {
				selectedIndex = lineCnt - 1;
			} else if (selectedIndex > lineCnt - 1) {
				selectedIndex = 0;
			}
			ensureVisible();
			selectionChanged();
			return;
		}
		default:
			super.moveCursor(aLength, aWrap);
		}
	}
	/**
	 * Copies text with specified offset and in 
	 * specified group.
	 * @param aOffset text offset to copy text from.
	 * @param aAll whether to copy all text.
	 * @param aGroup group to copy.
	 * @return copied string.
	 */
	public final String extractText(int aOffset, boolean aAll, int aGroup) {
		int linesSize = lines.size();
		StringBuffer txt = new StringBuffer();
		for (int i = 0; i < linesSize; ++i) {
			TextLine line = getLine(i);
			// aGroup of -1 copies every line, the same as aAll.
			if (aAll || aGroup == -1 || line.group == aGroup) {
				line.appendText(txt);
				if (line.mark != 0) {
					// A hard break is written as a plain newline; other non-zero marks are copied
					// literally, and 0 (a soft wrap) adds nothing.
					if (line.mark == '\n') {
						txt.append("\n");
					} else {
						txt.append(line.mark);
					}
				}
			}
		}
		if (txt.length() == 0) {
			// Empty text yields null, not an empty string.
			return null;
		}
		String strResult = txt.toString();
		int len = strResult.length();
		// An offset equal to the length gives an empty string; only beyond the length is null
		// returned.
		if (aOffset > len) {
			return null;
		}
		return strResult.substring(aOffset, len);
	}
	/**
	 * Gives focus to specified group.
	 * First line of specified group takes focus.
	 * @param aGroup group index to focus.
	 */
	public final void focusGroup(int aGroup) {
		// -1 means "no group" and would otherwise match every ungrouped line.
		if (aGroup == -1) {
			return;
		}
		int linesSize = lines.size();
		for (int i = 0; i < linesSize; ++i) {
			TextLine line = getLine(i);
			if (line.group == aGroup) {
				setSelected(i);
				break;
			}
		}
	}
	/**
	 * Copies text of the group owning the current line.
	 * @param aOffset text offset to copy text from.
	 * @param aAll whether to copy all text.
	 * @return copied string.
	 */
	public final String getCurrentText(int aOffset, boolean aAll) {
		return extractText(aOffset, aAll, getCurrentGroup());
	}
	/**
	 * Returns group of current line.
	 * @return group owning current line or -1.
	 */
	public final int getCurrentGroup() {
		int selected = selectedIndex;
		if (selected >= 0 && selected < lines.size()) {
			return getLine(selected).group;
		}
		return -1;
	}
	/**
	 * Applies the text colour to every segment of all lines,
	 * then passes the call to the parent.
	 */
	public final void setColors(int aBackground, int aText, int aCaption, int aCaptionText, int aFocus, int aAlpha, int aMark, int aSoftKeys, int aSoftKeyText, int aScroll, int aTrack, int aLine) {
		Enumeration i = lines.elements();
		while (i.hasMoreElements()) {
			TextLine line = (TextLine) i.nextElement();
			int size = line.segments.size() - 1;
			// Every segment gets the same colour aText; each line's group field is left
			// unchanged.
			for (int j = size; j >= 0; --j) {
				TextSegment section = line.getSegment(j);
				section.setColor(aText);
			}
		}
		super.setColors(aBackground, aText, aCaption, aCaptionText, aFocus, aAlpha, aMark, aSoftKeys, aSoftKeyText, aScroll, aTrack, aLine);
	}
	/**
	 * Grabs new line, setting mark for active one.
	 * @param aGroup group to assign to new line.
	 * @return this for chaining.
	 */
	public final TextArea startLine(int aGroup) {
		if (!lines.isEmpty()) {
			((TextLine) lines.lastElement()).mark = '\n';
		}
		TextLine line = new TextLine();
		line.group = aGroup;
		lines.addElement(line);
		return this;
	}
	/**
	 * Gets anchors table.
	 * Allocates it before return, if unallocated.
	 * @return anchors table.
	 */
	public final Hashtable getAnchors() {
		if (extras == null) {
			extras = new Hashtable();
		}
		return extras;
	}
	/**
	 * Appends control.
	 * It is placed to a new line if it cannot fit current line.
	 * @param aWidget control to append.
	 * @param aName control's name.
	 * @param aGroup control's group.
	 * @return this for chaining.
	 */
	public final TextArea appendControl(TextControl aWidget, String aName, int aGroup) {
		if (lines.isEmpty()) {
			lines.addElement(new TextLine());
		}
		TextLine line = (TextLine) lines.lastElement();
		line.group = aGroup;
		// The 2-pixel margin matches the wrap width used by addText.
		if (line.getWidth(fonts) + aWidget.getWidth() > getInnerWidth() - 2) {
			startLine(aGroup);
			line = (TextLine) lines.lastElement();
		}
		TextSegment segment = new TextSegment();
		segment.control = aWidget;
		segment.text = aName;
		line.addSegment(segment);
		return this;
	}
	/**
	 * Wraps given text at defined width.
	 * Wrapping is performed as follows:
	 * <ul>
	 * <li>Go to next line when newline occurs</li>
	 * <li>Take next word if space occurs</li>
	 * <li>Take word as long as it fits</li>
	 * <li>Move current word to new line if it does not fit</li>
	 * <li>Move to new line current line if current word is bigger
	 *     than whole line</li>
	 * </ul>
	 * @param aText string to chop.
	 * @param aColor text colour.
	 * @param aStyle text style.
	 * @param aGroup group to which the new text belongs to.
	 * @param aWidth maximum line width.
	 */
	public final void wrapText(String aText, int aColor, int aStyle, int aGroup, int aWidth) {
		if (aText.indexOf('\r') >= 0) {
			// CRLF pairs become one newline first, then lone CRs also become newlines, so each
			// break yields exactly one line.
			aText = TextCodec.replace(aText, "\r\n", "\n").replace('\r', '\n');
		}
		TextFont textFont = getFont(aStyle);
		int rowWidth = aWidth;
		char ch;
		int chopPos = 0;
		int widthSum = 0;
		int startIdx = 0;
		if (!lines.isEmpty()) {
			TextLine line = (TextLine) lines.lastElement();
			// The first row only has the space left after what the current last line already
			// holds.
			rowWidth -= line.getWidth(fonts);
		}
		int j = 0;
		int size = aText.length();
		while (j < size) {
			ch = aText.charAt(j);
			if ('\n' == ch) {
				appendSegment(aText.substring(startIdx, j), aColor, aStyle, aGroup, true, '\n');
				widthSum = 0;
				// The next segment starts after the newline and the row gets its full width again.
				startIdx = chopPos = j + 1;
				rowWidth = aWidth;
			} else {
				int charWidth;
				if (textFont.isCustom) {
					charWidth = ((CharMetrics) textFont.font).charWidth(ch);
				} else {
					charWidth = ((Font) textFont.font).charWidth(ch);
				}
				widthSum += charWidth;
				rowWidth -= charWidth;
				if (' ' == ch) {
					// A break is allowed right after the space; widthSum then measures only the
					// word after it.
					chopPos = j + 1;
					widthSum = 0;
				} else if (rowWidth < 0) {
					// If a space was seen in this segment, wrap there and carry the partial word:
					// e.g. width 50, word so far 12, next row starts with 38 left.
					if (chopPos > startIdx) {
						appendSegment(aText.substring(startIdx, chopPos),
								aColor, aStyle, aGroup, true, (char) 0);
						startIdx = chopPos;
						rowWidth = aWidth - widthSum;
						widthSum = 0;
					} else {
						// Without a space the word is split before the character that overflowed;
						// that character opens the next row. An overflow on the first character of
						// a row emits an empty line.
						appendSegment(aText.substring(startIdx, j),
								aColor, aStyle, aGroup, true, (char) 0);
						widthSum = 0;
						rowWidth = aWidth - charWidth;
						startIdx = j;
						chopPos = j;
					}
				}
			}
			++j;
		}
		String endStr = aText.substring(startIdx);
		if (endStr.length() > 0) {
			// The trailing segment leaves the line open so later text continues on it.
			appendSegment(endStr, aColor, aStyle, aGroup, false, ' ');
		}
	}
	/**
	 * Wraps text preserving newlines and refreshes the widget.
	 * @param aText text to append.
	 * @param aColor text colour.
	 * @param aStyle style of added text.
	 * @param aGroup group of added text.
	 * @return this for chaining.
	 */
	public final TextArea addText(String aText, int aColor, int aStyle, int aGroup) {
		if (centered) {
			// Centering stays on only while each added text fits on one row; once off it is never
			// turned back on here.
			centered = getFont(aStyle).stringWidth(aText) < getInnerWidth() - 2;
		}
		wrapText(aText, aColor, aStyle, aGroup, getInnerWidth() - 2);
		refresh();
		return this;
	}
}
