package unnamed;

/**
 * An element that XmlParser read: its name, attributes and depth in the tree.
 */
public final class XmlElement {
    public String name;
    /**
     * Starts empty, so the no-argument constructor leaves no null array.
     */
    public Attribute[] attributes = new Attribute[0];
    public int depth;

    public XmlElement() {
    }

    public XmlElement(String name, Attribute[] attributes) {
        this.name = name;
        this.attributes = attributes;
    }
}
