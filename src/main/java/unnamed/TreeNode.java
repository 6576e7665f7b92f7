package unnamed;

import java.util.Vector;

/**
 * One node in tree.
 */
public final class TreeNode {
	/**
	 * Attached object.
	 */
	public Object data = null;
	/**
     * Child nodes.
     */
    protected Vector children = null;
	/**
     * Whether node is expanded.
     */
    protected boolean expanded = false;
	/**
     * Whether to draw pinned.
     */
	boolean pinned;
	/**
     * Tree depth at which item resides.
     * Assigned dynamically.
     */
    protected int depth = 0;
	/**
	 * Build node holding given data.
	 * @param item_data current node data.
	 */
	protected TreeNode(Object item_data) {
		data = item_data;
	}
	/**
	 * Clear node's children.
	 */
	protected final void clearChildren() {
		if (children != null) {
			children.removeAllElements();
		}
	}
	/**
	 * Check whether node is expanded (children are visible).
	 * @return whether node is expanded.
	 */
	public final boolean isExpanded() {
		return expanded;
	}
	/**
	 * Geat number of children.
	 * @return number of children.
	 */
	public final int getChildCount() {
		if (children == null) {
			return 0;
		}
		return children.size();
	}
	/**
     * Get child with specified index.
     * @param aIndex index of child to get.
     * @return child node.
     */
    public final TreeNode getChild(final int aIndex) {
		return (TreeNode) children.elementAt(aIndex);
    }
	/**
	 * Returns index of child in list.
	 * @param chil child to check.
	 * @return child index or -1.
	 */
	protected final int indexOfChild(TreeNode chil) {
		if (children == null) {
			return -1;
		}
		return children.indexOf(chil);
	}
	/**
     * Get last child attached.
     * @return node object.
     */
    protected final TreeNode getLastChild() {
		// Throws when there are no children; children is null until the first add.
		return (TreeNode) children.lastElement();
    }
	/**
     * Add new child.
     * @param aNew child which is attached.
     * @return supplied child.
     */
    protected final TreeNode addChild(final TreeNode aNew) {
		if (children == null) {
			children = new Vector();
		}
		children.addElement(aNew);
		return aNew;
    }
	/**
     * Insert new child to specified list.
     * @param aNew node to insert.
     * @param aIdx index of new child.
     */
    protected final void insertChild(final TreeNode aNew, final int aIdx) {
		if (children == null) {
			children = new Vector();
		}
		children.insertElementAt(aNew, aIdx);
    }
	/**
     * Remove child.
     * @param aIndex node's index to remove.
     */
    protected final void removeChild(final int aIndex) {
		// children must already exist; this throws on a node that never had a child.
		children.removeElementAt(aIndex);
    }
	/**
     * Finds child index.
     * Uses identity, not equality check.
     * @param aItemInHunt item to search.
     * @return index contained in this item.
     */
    protected final int findChildIndex(final TreeNode aItemInHunt) {
		if (children == null || aItemInHunt == null) {
			return -1;
		}
		int size = getChildCount();
		for (int i = 0; i < size; ++i) {
			if (getChild(i) == aItemInHunt) {
				return i;
			}
		}
		return -1;
    }
	/**
     * Finds proper index for node, which would keep the list sorted.
     * List must be sorted before the call.<br>
     * Algorithm splits list to two parts, comparing element which divides
     * list with search item.<br>
     * If last element is lower than item, size (index beyond list)
     * is returned as insertion point; if first element is greater -- index
     * of first element would be insertion point.
     * @param aNodes list of nodes to search, sorted.
     * @param aItem item to search.
     * @param aComparator comparator for items.
     * @return index to insert given item.
     */
    private static int findInsertIndex(final Vector aNodes,
			final TreeNode aItem, final ItemAdapter aComparator) {
		final int size = aNodes.size();
		if (size == 0) {
			return 0;
		}
		int low = 0;
		int high = size - 1;
		// The comparison goes from the item against the node, so negative means the item sorts
		// before that node.
		int lowCmp = aComparator.compare(aItem, (TreeNode) aNodes.elementAt(0));
		int highCmp = aComparator.compare(aItem, (TreeNode) aNodes.elementAt(high));
		if (lowCmp < 0) {
			return 0;
		} else if (highCmp >= 0) {
			// An item equal to the last one goes after it, so equal items keep their order.
			return size;
		} else {
			do {
				final int mid = (low + high) / 2;
				final int midCmp = aComparator.compare(aItem, (TreeNode) aNodes.
				        elementAt(mid));
			    // Keeps the insertion point between low and high: the side whose comparison agrees
			    // in sign with highCmp is moved. Equal items move low, so a new equal item lands
			    // after existing ones.
			    if ((midCmp <= 0 && highCmp >= 0)
			            || (midCmp >= 0 && highCmp <= 0)) {
					low = mid;
					lowCmp = midCmp;
				} else {
					high = mid;
					highCmp = midCmp;
				}
			} while (high - low > 1);
			// When the loop ends high is low + 1; the item goes before low only if it is still
			// smaller than low.
			if (lowCmp < 0) {
				return low;
			} else {
				return high;
			}
		}
	}
	/**
	 * Sorts children of this node based on comparator adapter.
     * @param comparator engine which is used to compare nodes w/ each other.
	 */
	protected final void sortChildren(ItemAdapter comparator) {
		final Vector resOrder = new Vector();
		int position;
		TreeNode toIns;
		if (children == null) {
			return;
		}
		int size = children.size();
		// Insertion sort built on binary search; equal items keep their original relative order.
		for (int i = 0; i < size; ++i) {
			toIns = (TreeNode) children.elementAt(i);
			position = findInsertIndex(resOrder, toIns, comparator);
			resOrder.insertElementAt(toIns, position);
		}
		children = resOrder;
	}
}
