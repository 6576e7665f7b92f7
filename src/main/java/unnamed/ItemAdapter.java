package unnamed;

public abstract interface ItemAdapter {



    /**
     * Get the height of an item.
     * 
     * @return The item height in pixels, used where it is larger than the font height
     */
    int getItemHeight();


    /**
     * Compare two tree nodes.
     * 
     * @param node1
     *            The first tree node
     * @param node2
     *            The second tree node
     * @return The comparison result
     */
    int compare(TreeNode node1, TreeNode node2);


    /**
     * Apply node properties
     * 
     * @param node
     *            Tree node
     * @param state
     *            Adapter state
     */
    void apply(TreeNode node, ItemState state);



}
