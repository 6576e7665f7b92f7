package unnamed;

/**
 * Represents an XML attribute.
 */
public final class Attribute {

    
    
    /** The name of the attribute. */
    public String name = null;
    
    /** The attribute value. */
    public String value = null;


    /**
     * Create an empty attribute.
     */
    public Attribute() {
        super();
    }


    /**
     * @param name_p
     *            The name of the attribute
     * @param value_p
     *            The attribute value
     */
    public Attribute(final String name_p, final String value_p) {
        super();
        this.name = name_p;
        this.value = value_p;
    }
    
    
        
}
