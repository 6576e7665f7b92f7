package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Presents hierarchical tree of #TreeNode s.
 * Nodes without expandable children may be grouped into one row.<br>
 * User can manage tree contents by directly accessing nodes tree and calling
 * rebuild() and refresh() methods.<br>
 * This is rather delicate operation -- caller must make sure no two items
 * in the tree are the same and all nodes are linked properly.<br>
 */
public class TreeView extends ChatCanvas {

	/**
	 * Tree root item.
	 */
	TreeNode root = new TreeNode(null);
	/**
	 * Rows to draw, each holding one or more nodes.
	 * Filled by rebuild().
	 */
	private Vector blocks;
	/**
	 * Indentation per tree level, in pixels.
	 */
	private int indent = 6;
	/**
	 * Current sub-item in the block to be drawn.
	 */
	private int subIndex = 0;
	/**
	 * Number of items to draw on each line.
	 */
	private int pageSize = 1;
	/**
	 * Whether blocks must be rebuilt.
	 */
	private boolean dirty = false;
	/**
	 * Determines whether root's children each get their own row.
	 */
	boolean grouped = true;
	/**
	 * Whether activation should expand/collapse items instead of
	 * firing action event.
	 */
	private boolean expandOnActivate = true;
	/**
	 * Whether to show item marks.
	 */
	private boolean showMarks;
	/**
	 * Whether rows show their right icons, read from settings.
	 */
	private boolean rightIcons;
	/**
	 * Adapter used to compare, describe and measure nodes.
	 */
	public ItemAdapter adapter;
	/**
	 * Stores the previous selected item.
	 */
	private TreeNode savedSelection;

	/**
	 * Constructs tree view.
	 * 
	 * @param aName
	 *            view title.
	 * @param aInverse
	 *            not used.
	 */
	public TreeView(String aName, boolean aInverse) {
		super(aName);
		// The root is never drawn but must count as expanded so its children are laid out.
		root.expanded = true;
		savedSelection = null;
		expandOnActivate = false;
	}

	/**
	 * Constructs tree view without title that loads its settings.
	 */
	public TreeView() {
		this(null, false);
		configurable = true;
	}

	/**
	 * Returns item at specified index.
	 * Index does not count invisible items: hidden nodes or
	 * children of collapsed nodes.
	 * 
	 * @param aVisIndex
	 *            index (0-based) of visible item.
	 * @return item at specified visible index or <b>null</b> when there are no rows.
	 */
	public final TreeNode getVisibleNode(int aVisIndex) {
		RowPainter block = getBlock(aVisIndex);
		if (block == null) {
			return null;
		}
		// The same sub-index is applied to whatever row is asked for, not only the selected one.
		return block.getItem(subIndex);
	}

	/**
	 * Get specified block of nodes.
	 * 
	 * @param aRow
	 *            row to get nodes contained in.
	 * @return list of items, <b>null</b> when no rows exist.
	 */
	private RowPainter getBlock(int aRow) {
		if (blocks == null) {
			return null;
		}
		// Throws for a row index outside the built list.
		return (RowPainter) blocks.elementAt(aRow);
	}

	/**
	 * Makes sure that nodes list and cache are valid.
	 */
	private void ensureBuilt() {
		if (dirty || blocks == null) {
			rebuild();
		}
	}

	/**
	 * Sets indentation per tree level.
	 * 
	 * @param aLevels
	 *            new indentation in pixels.
	 */
	public final void setIndent(int aLevels) {
		indent = aLevels;
		refresh();
	}

	/**
	 * Sets how item with no expandable children should be displayed, in
	 * multiple columns or each per it's own line.
	 * 
	 * @param aOnly
	 *            new value.
	 */
	public final void setGrouped(boolean aOnly) {
		if (aOnly == grouped) {
			return;
		}
		grouped = aOnly;
		refresh();
	}

	/**
	 * Get currently selected item.
	 * 
	 * @return сurrently selected item.
	 */
	public final TreeNode getSelectedNode() {
		if (blocks == null || selectedIndex < 0 || selectedIndex >= blocks.size()) {
			return null;
		}
		return getBlock(selectedIndex).getItem(subIndex);
	}

	/**
	 * Selects specified node.
	 * All parent nodes are expanded.
	 * 
	 * @param aNodeInHunt
	 *            node to select, <b>null</b> is ignored.
	 */
	public final void select(TreeNode aNodeInHunt) {
		if (aNodeInHunt == null) {
			return;
		} else if (suspended) {
			// While suspended the node is only remembered; restoreSelection applies it later.
			savedSelection = aNodeInHunt;
			return;
		}
		ensureBuilt();
		if (getSelectedNode() == aNodeInHunt) {
			return;
		}
		int size = blocks.size();
		for (int i = 0; i < size; ++i) {
			// Identity-based search of the built rows finds a node that is already visible without
			// expanding anything.
			int currentIndex = getBlock(i).items.indexOf(aNodeInHunt);
			if (currentIndex >= 0) {
				subIndex = currentIndex;
				setSelected(i);
				return;
			}
		}
		Vector path = new Vector();
		collectPath(path, root, aNodeInHunt);
		int listSize = path.size();
		if (listSize != 0) {
			// path holds ancestors excluding the root; expanding them all makes the node visible
			// on the next rebuild.
			for (int i = 0; i < listSize; ++i) {
				((TreeNode)path.elementAt(i)).expanded = true;
			}
			rebuild();
			// The recursive call now finds the node in the rebuilt rows, so it does not recurse
			// again. The rows stay as built, so the node's sub-index holds.
			select(aNodeInHunt);
			refresh();
		}
	}

	/**
	 * Collects path to the given node.
	 * 
	 * @param result
	 *            receives ancestors of the target.
	 * @param node
	 *            current visiting node.
	 * @param target
	 *            node to find.
	 * @return whether target node was found.
	 */
	private boolean collectPath(final Vector result, final TreeNode node,
			final TreeNode target) {
		int len = node.getChildCount();
		TreeNode child;
		for (int i = 0; i < len; ++i) {
			child = node.getChild(i);
			if (child == target) {
				return true;
			} else if (collectPath(result, child, target)) {
				// Ancestors are added deepest first, after the recursion returns.
				result.addElement(child);
				return true;
			}
		}
		return false;
	}

	/**
	 * Activates selected node.
	 * Either toggles expansion of the node or dispatches an action.
	 */
	protected final boolean activateSelected() {
		final TreeNode selectedNode = getSelectedNode();
		if (selectedNode == null) {
			return false;
		} else if (expandOnActivate) {
			if (selectedNode.getChildCount() != 0) {
				// Only nodes with children toggle; leaves neither expand nor dispatch while
				// expandOnActivate is set.
				selectedNode.expanded = !selectedNode.expanded;
				rebuild();
				refresh();
			}
			return false;
		}
		return dispatchAction(createAction(4));
	}

	/**
	 * Handles pointer on the selected row.
	 * Pressing the expander area activates the node, otherwise the
	 * sub-item under the pointer is picked.
	 * 
	 * @param aRow
	 *            not used.
	 * @param aX
	 *            pointer X coordinate.
	 * @param aWidth
	 *            row width.
	 * @return whether sub-item stayed the same.
	 */
	public boolean onDrag(int aRow, int aX, int aWidth) {
		final TreeNode selectedNode = getSelectedNode();
		if (selectedNode == null) {
			return true;
		}
		if (selectedNode.getChildCount() > 0
				&& aX < 3 * metrics.getHeight() / 2 + selectedNode.depth * indent) {
			if (!activateSelected()) {
				fireEvent(1000004, 3, FIRE);
			}
			resetScroll();
			return false;
		}
		int oldSub = subIndex;
		// The pointer X is scaled to a column: e.g. x 60 in a 121-wide row with 3 items gives 1.
		// The far right counts as the last column.
		subIndex = Math.min(aX * pageSize / (aWidth - 1), pageSize - 1);
		super.resetScroll();
		refresh();
		if (oldSub == subIndex) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tree is always selectable.
	 * 
	 * @return <b>true</b> indicating that tree is always selectable.
	 */
	public boolean isSelectable() {
		return true;
	}

	/**
	 * Get number of blocks of nodes.
	 * 
	 * @return number of blocks.
	 */
	public final int getLineCount() {
		ensureBuilt();
		return blocks.size();
	}

	/**
	 * Rebuilds list of nodes and cache.
	 * Iterates all visible nodes and lays them out into rows.
	 */
	private synchronized void rebuild() {
		// Cleared first so a refresh triggered during the rebuild does not start another.
		dirty = false;
        if (blocks == null) {
        	blocks = new Vector();
        }
        synchronized (blocks) {
        	blocks.removeAllElements();
            TreeNode child;
            for (int i = 0, cnt = root.getChildCount(); i < cnt; i++) {
                child = root.getChild(i);
                layoutNode(child, 0);
            }
		}
		// Rebuilding can change what sits at the current row, so the sub-item index is reset.
		resetScroll();
	}

	/**
	 * Adds visible nodes in one block.
	 * Walks recursively nodes and adds them to the nodes list.<br>
	 * Pinned nodes, and root's children when grouping is on, get their own
	 * row; others are added to the last row while it has room.
	 * 
	 * @param aItem
	 *            node to add.
	 * @param aDepth
	 *            current tree depth.
	 */
	private void layoutNode(TreeNode aItem, int aDepth) {
		RowPainter curr = null;
		if (aItem.pinned
				|| (root.indexOfChild(aItem) != -1 && grouped == true)) {
			blocks.addElement(new RowPainter(this).addItem(aItem));
		} else {
			if (blocks.size() > 0) {
				curr = (RowPainter) blocks.lastElement();
			}
			if (curr == null
					|| curr.getItem(0).pinned
					|| curr.items.size() >= pageSize) {
				blocks.addElement(new RowPainter(this).addItem(aItem));
			} else {
				curr.addItem(aItem);
			}
		}
		// Depth is refreshed on every layout, so it is only valid after a rebuild.
		aItem.depth = aDepth;
		if (aItem.isExpanded()) {
			TreeNode child;
			for (int i = 0, cnt = aItem.getChildCount(); i < cnt; i++) {
				child = aItem.getChild(i);
				layoutNode(child, aDepth + 1);
			}
		}
	}
	/**
	 * Get specified item attributes.
	 * 
	 * @param aIdx
	 *            item index.
	 * @param aState
	 *            filler for item-related attributes.
	 */
	protected final void getItemInfo(int aIdx, ItemState aState) {
		ensureBuilt();
		// Row attributes come only from the row's first node.
		final TreeNode node = getBlock(aIdx).getItem(0);
		adapter.apply(node, aState);
		aState.indent = node.depth * indent;
	}

	/**
	 * Measures text width.
	 * 
	 * @param aFont
	 *            font to use for text length calculation.
	 * @param aLine
	 *            text to measure.
	 * @return width of given string.
	 */
	public static int measureText(TextFont aFont, String aLine) {
		return aFont.stringWidth(aLine);
	}

	/**
	 * Draws square expander at specified location.
	 * 
	 * @param aData
	 *            tree node.
	 * @param aIndent
	 *            screen offset.
	 * @param aTop
	 *            rendering coordinate, top Y.
	 * @param aBottom
	 *            rendering coordinate, bottom Y.
	 * @param aHeight
	 *            text height.
	 * @return width of drawn expander (in pixels).
	 */
	protected static int drawExpander(Graphics g, final TreeNode aData,
			int aIndent, final int aTop, final int aBottom, final int aHeight) {
		int size = 2 * aHeight / 3;
		// A minimum of 7 leaves room for the frame, a 2-pixel inset and the cross.
		if (size < 7) {
			size = 7;
		}
		if (size % 2 == 0) {
			--size; // in order to have central pixel for '+'.
		}
		// Centres the box vertically between the two given Y coordinates.
		final int top = (aTop + aBottom - size) / 2;
		final int centerX = aIndent + size / 2;
		final int centerY = top + size / 2;

		int savedColor = g.getColor();
		g.setColor(0x00808080);
		g.drawRect(aIndent, top, size - 1, size - 1);
		g.drawLine(aIndent + 2, centerY, aIndent + size - 3,
				centerY);
		if (!aData.isExpanded()) {
			g.drawLine(centerX,
					top + 2, centerX, top + size - 3);
		}
		g.setColor(savedColor);
		// One extra pixel separates the expander from the text that follows.
		return 1 + size;
	}

	/**
	 * Resets subitem index.
	 * In contrast to superclass the index is kept when selected node is
	 * pinned.
	 */
	protected final void resetScroll() {
		super.resetScroll();
		final TreeNode selected = getSelectedNode();
		// A pinned row has one item, and its sub-index is left as is.
		if (selected != null && selected.pinned) {
			return;
		}
		subIndex = 0;
	}

	/**
	 * Renders single row through its painter.
	 * 
	 * @param aGraphics
	 *            Graphics instance to draw model on
	 * @param aIndex
	 *            of item to draw.
	 * @param aLeft
	 *            leftmost coordinate in pixels.
	 * @param aTop
	 *            topmost coordinate in pixels.
	 * @param aRight
	 *            rightmost coordinate in pixels.
	 * @param aBottom
	 *            bottom coordinate in pixels.
	 * @param aFocus
	 *            not used.
	 */
	protected final void paintRow(Graphics aGraphics, int aIndex,
			int aLeft, int aTop, int aRight, int aBottom, int aFocus) {
		ensureBuilt();
		final RowPainter block = getBlock(aIndex);
		block.paintRow(aGraphics, sharedState, adapter,
					aLeft, aTop, aRight - 1, aBottom, metrics.getHeight(), subIndex,
					isSameGroup(aIndex), focusColor, focusAlpha, markColor, indent, showMarks,
					pageSize);
	}

	/**
	 * Get specified item height.
	 * Larger of adapter's height and font height, plus gap.
	 * 
	 * @param aIndex
	 *            index of item to get height for.
	 * @return height of item in pixels.
	 */
	public final int getRowHeight(int aIndex) {
		int cellHeight = metrics.getHeight();
		sharedState.reset();
		getItemInfo(aIndex, sharedState);
		int height = adapter.getItemHeight();
		if (height > cellHeight) {
			return 2 + height;
		} else {
			return 2 + cellHeight;
		}
	}
	/**
	 * Scrolls the sub-index value and makes sure it stays 
	 * in bounds. After that if values are too low or too high 
	 * it tries to move to the parent or its last child and if 
	 * it is impossible just clamps them. For pinned nodes
	 * superclass moveCursor(int, boolean) is called.
	 * 
	 * @param aDistance scroll delta.
	 */
	public final void scrollBy(int aDistance) {
		final TreeNode cur = getSelectedNode();
		if (cur == null) {
			return;
		} else if (cur.pinned) {
			// Pinned rows scroll as whole rows rather than moving between sub-items.
			super.moveCursor(aDistance, false);
			return;
		}
		subIndex += aDistance;
		final TreeNode parent = findParent(root, cur);
		if (subIndex < 0) { // going over cell's start.
			subIndex = 0;
			if (grouped) {
				// Moving left past the first item returns to the parent; at top level that parent
				// is the root, which has no row, so nothing is selected.
				select(parent);
			} else {
				setSelected(0);
			}
		} else if (subIndex >= pageSize) {
			// jump to parent's last child if possible.
			if (parent == null || parent.getChildCount() <= 0) {
				subIndex = 0;
			} else {
				// Moving right past the last column jumps to the parent's last child.
				select(parent.getLastChild());
			}
		}
		super.resetScroll();
		repaintSelection();
	}

	/**
	 * Appends new node.
	 * 
	 * @param aParent
	 *            node which would be it's parent, <b>null</b> for root.
	 * @param aObj
	 *            contained object.
	 * @return added tree node for user call.
	 */
	public final TreeNode addNode(TreeNode aParent, Object aObj) {
		if (aParent == null) {
			aParent = root;
		}
		final TreeNode node = new TreeNode(aObj);
		aParent.addChild(node);
		// Only marks the rows stale; they are rebuilt lazily on the next access.
		dirty = true;
		refresh();
		return node;
	}

	/**
	 * Attaches existing node at the root.
	 * Node must either not contain any children, or children should contain
	 * valid structure either.
	 * 
	 * @param aNode
	 *            node to attach.
	 */
	public final void attachNode(TreeNode aNode) {
		root.addChild(aNode);
		dirty = true;
		refresh();
	}

	/**
	 * Tells if node has specified child.
	 * 
	 * @param aRoot
	 *            parent to start from.
	 * @param aItem
	 *            item to check for.
	 * @return whether branch has specified node.
	 */
	public static boolean containsNode(TreeNode aRoot, TreeNode aItem) {
		// Checks direct children only, not deeper descendants.
		if (aRoot.indexOfChild(aItem) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Finds parent of specified node.
	 * 
	 * @param aRoot
	 *            parent to start from.
	 * @param aItem
	 *            item to find parent for.
	 * @return found parent or <b>null</b> if not found.
	 */
	public final TreeNode findParent(TreeNode aRoot, TreeNode aItem) {
		if (aRoot == null || aItem == null) {
			return null;
		} else if (aRoot.indexOfChild(aItem) != -1) {
			return aRoot;
		}
		int len = aRoot.getChildCount();
		TreeNode parent;
		for (int i = 0; i < len; i++) {
			parent = findParent(aRoot.getChild(i), aItem);
			if (parent != null) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * Removes node from root.
	 * Finds parent node and removes item from it.
	 * 
	 * @param aNodeToRemove
	 *            node to remove.
	 * @return whether node was found and removed.
	 */
	public final boolean removeNode(TreeNode aNodeToRemove) {
		saveSelection();
		// A node not in the tree, or the root itself, has no parent and nothing is removed.
		final TreeNode parent = findParent(root, aNodeToRemove);
		if (parent == null) {
			return false;
		}
		int index = parent.findChildIndex(aNodeToRemove);
		if (index == -1) {
			return false;
		}
		parent.removeChild(index);
		// The sub-item index is reset before the rows are marked stale.
		resetScroll();
		dirty = true;
		refresh();
		restoreSelection();
		return true;
	}

	/**
	 * Sorts children of specified item.
	 * 
	 * @param aItem
	 *            item to sort. <b>null</b> is treated as whole tree root.
	 */
	public final void sortNode(TreeNode aItem) {
		saveSelection();
		if (aItem == null) {
			aItem = root;
		}
		aItem.sortChildren(adapter);
		// Children of a collapsed node are not laid out, so no rebuild is needed.
		if (aItem.isExpanded()) {
			dirty = true;
			refresh();
		}
		restoreSelection();
	}

	/**
	 * inserts node as new child of specified parent at specified position.
	 * Node is not checked for existence.
	 * 
	 * @param aParent
	 *            parent to insert node to, may be <b>null</b>.
	 * @param aNode
	 *            new node to insert.
	 * @param aPos
	 *            position at which node should appear.
	 */
	public final void insertNode(TreeNode aParent, TreeNode aNode, int aPos) {
		if (aParent == null) {
			aParent = root;
		}
		saveSelection();
		aParent.insertChild(aNode, aPos);
		if (aParent.isExpanded()) {
			dirty = true;
			refresh();
		}
		restoreSelection();
	}

	/**
	 * Remove node at specified position.
	 * 
	 * @param aParent
	 *            parent to remove node from, may be <b>null</b> thus requesting
	 *            removal from root.
	 * @param aPos
	 *            position to remove, when out of range exception is thrown.
	 */
	public final void removeNodeAt(TreeNode aParent, int aPos) {
		if (aParent == null) {
			aParent = root;
		}
		saveSelection();
		// Throws when the parent has never had children.
		aParent.children.removeElementAt(aPos);
		if (aParent.isExpanded()) {
			dirty = true;
			refresh();
		}
		restoreSelection();
	}

	/**
	 * Returns index of node in list.
	 * 
	 * @param aParent
	 *            parent to look at.
	 * @param aNode
	 *            node to check.
	 * @return node index or -1.
	 */
	public static int indexOfNode(TreeNode aParent, TreeNode aNode) {
		if (aParent.children == null) {
			return -1;
		}
		return aParent.children.indexOf(aNode);
	}

	/**
	 * Set node's expanded flag.
	 * 
	 * @param aItem
	 *            item to set flag for.
	 * @param aIsExpanded
	 *            new value.
	 */
	public final void setExpanded(TreeNode aItem, boolean aIsExpanded) {
		if (aItem.isExpanded() == aIsExpanded) {
			return;
		}
		aItem.expanded = aIsExpanded;
		dirty = true;
		resetScroll();
		ensureVisible();
		refresh();
	}

	/**
	 * Clears browsable tree.
	 * Removes all nodes, rebuilds tree, resets sub-item index and
	 * fires refresh.
	 */
	public final void clear() {
		root.clearChildren();
		rebuild();
		resetScroll();
		ensureVisible();
		refresh();
	}

	/**
	 * Stores current selection.
	 */
	private void saveSelection() {
		savedSelection = getSelectedNode();
	}

	/**
	 * Performs restoration of saved selection.
	 * 
	 * @see #saveSelection()
	 */
	protected final void onHide() {
		restoreSelection();
	}

	/**
	 * Restores saved selection unless view is suspended.
	 */
	private void restoreSelection() {
		if (suspended) {
			return;
		}
		select(savedSelection);
		savedSelection = null;
	}

	/**
	 * Load tree settings.
	 */
	public final void loadSettings() {
		loadDefaults();
		if (configurable) {
			// Settings are applied only to views built by the no-argument constructor.
			pageSize = CharsetRegistry.getSetting(21);
			showMarks = CharsetRegistry.getBoolean(12);
			rowStep = 1;
			rightIcons = CharsetRegistry.getBoolean(14);
			if (CharsetRegistry.getBoolean(13)) {
				// The cache is kept and emptied when present, created when absent, and dropped
				// when the setting is off.
				if (cache == null) {
					cache = new ItemCache();
				} else {
					cache.clear();
				}
			} else {
				cache = null;
			}
		}
	}

	/**
	 * Reads right icons flag of given view.
	 * 
	 * @param aView
	 *            view to read.
	 * @return flag value.
	 */
	static boolean hasRightIcons(TreeView aView) {
		return aView.rightIcons;
	}
}
