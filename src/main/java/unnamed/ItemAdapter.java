package unnamed;

public abstract interface ItemAdapter {



    /**
     * Get the amount of items.
     * 
     * @return The amount of items the adapter can supply
     */
    int count();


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
