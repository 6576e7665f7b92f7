package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * XML parser.
 */
public final class XmlParser {



    /** List of elements, that may be ignored when parsing. */
    private char[] ignoredChars = new char[]{};

    /** List of parsed elements. */
    private Vector elements = null;

    /** List of elements being opened. */
    private Stack openElements = null;



    /**
     * Create a parser holding only the XML header element.
     */
    public XmlParser() {
        super();
        final char[] SPACE_CHARS = new char[]{' ', ' ', ' ', ' '};

        this.ignoredChars = new char[]{};
        this.elements = new Vector();

        // Add header for XML file.
        final XmlElement dummy = new XmlElement("xml", new Attribute[]{new Attribute("version", "1.0"), new Attribute(
                "encoding", "UTF-8")});
        this.elements.addElement(dummy);
    }


    /**
     * Get all child-nodes of a given parent node within the first level.
     * 
     * @param parent
     *            The parent-node
     * @return A list of all its children, null if the parent wasn't found
     */
    public final XmlElement[] getChildren(XmlElement parent) {
        Vector results;
        XmlElement element;
        int i;
        int depth;

        results = new Vector();

        for (i = 0; i < this.elements.size(); i++) {
            
            if (((XmlElement) this.elements.elementAt(i)).equals(parent)) {
                depth = parent.depth + 1;
                i++;
                
                while (i < this.elements.size()) {
                    element = (XmlElement) this.elements.elementAt(i);
                    
                    if (element.depth < depth) {
                        break;
                    }
                    else if (element.depth <= depth) {
                        results.addElement(element);
                    }
                    
                    i++;
                }
                
                XmlElement xs[] = new XmlElement[results.size()];
                results.copyInto(xs);
                
                return xs;
            }
        }

        return null;
    }


    /**
     * Get the index of the first occurrence of a three byte key value.
     * 
     * @param src
     *            The content to search
     * @param key
     *            The value to search for
     * @param startpos
     *            Position to start search at
     * @return The position of the key's first occurrence, -1 if the key wasn't found
     */
    private static int indexOf(final byte[] src, final byte[] key, final int startpos) {
        int i;

        // Check, if there is room for the key behind startpos.
        if (src.length < startpos + 3) {
            return -1;
        }

        for (i = startpos; i <= (src.length - 3); i++) {
            if (regionMatches(src, key, i, 3)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Check, if two regions match in the lengths values.
     * 
     * @param src
     *            The string to search through
     * @param key
     *            The value to search for
     * @param startpos
     *            First position to test
     * @param length
     *            How many bytes to test
     * @return true, if these both regions match in the lengths values
     */
    private static boolean regionMatches(final byte[] src, final byte[] key, final int startpos, final int length) {
        int i;

        // Check, if there is room for the region behind startpos.
        if (src.length < startpos + length) {
            return false;
        }

        for (i = 0; i < length; i++) {
            if (src[i + startpos] != key[i]) {
                return false;
            }
        }

        return true;
    }


    /**
     * Drop the first byte.
     * 
     * @param src
     *            The string
     * @param length
     *            Length of the byte array
     * @return ret The new byte array
     */
    private static byte[] dropFirstByte(final byte[] src, final int length) {
        byte[] ret;
        
        if (length <= 1) {
            return new byte[0];
        }

        ret = new byte[length - 1];
        System.arraycopy(src, 1, ret, 0, length - 1);

        return ret;
    }


    /**
     * Append a byte.
     * 
     * @param src
     *            The string
     * @param c
     *            The byte which should be added
     * @return ret The new byte array
     */
    private static byte[] appendByte(final byte[] src, final byte c) {
        byte[] ret;
        
        ret = new byte[src.length + 1];
        System.arraycopy(src, 0, ret, 0, src.length);
        ret[src.length] = c;

        return ret;
    }


    /**
     * Parse the given XML content.
     * 
     * @param source
     *            The string containing the XML code to parse
     */
    public final void parse(final String source) {
        int i, j, k;
        int inTag = 0;
        int index;
        Attribute attribute;
        Attribute[] attributes;
        boolean inData;
        boolean onlyChl;
        byte[] content,
               buffer,
               tokens;
        byte[] act = new byte[2];
        XmlElement elm = new XmlElement();

        content = ByteCodec.encode(source, CharsetRegistry.forId(26));

        this.elements = new Vector();
        this.openElements = new Stack();
        buffer = new byte[0];

        for (i = 0; i < content.length; ++i) {
            final byte c = content[i];

            if (c == '<') {
                // Skip a marked section up to its end marker.
                if ((i + 4 < content.length) && regionMatches(content, new byte[]{}, i, 4)) {
                    index = indexOf(content, new byte[]{}, i);
                    if (index != -1) {
                        i = index + 3;
                    }
                    else {
                        return;
                    }
                }

                if (buffer.length > 0) {
                    ByteCodec.decode(buffer);
                    buffer = new byte[0];
                }

                inTag = 1;
            }
            else if (c == '>') {

                // Apply previously parsed tag to Vector.
                if (buffer.length > 0) {
                    attribute = null;
                    onlyChl = true;
                    inData = false;
                    tokens = new byte[0];

                    for (j = 0; j < (buffer.length - 2); j++) {
                        act = new byte[2];
                        System.arraycopy(buffer, j, act, 0, 2);

                        // A space ends the element name, other spaces count only inside values.
                        if (act[0] == 32) {
                            if (onlyChl) {
                                // Create XmlElement object
                                elm = new XmlElement();

                                // Set the name if available.
                                if (tokens.length > 0) {
                                    if (tokens[0] == '?') {
                                        // header
                                        tokens = dropFirstByte(tokens, tokens.length);
                                    }
                                    else if (tokens[0] == '!') {
                                        // Comment
                                        tokens = dropFirstByte(buffer, buffer.length);
                                    }

                                    elm.name = ByteCodec.decode(tokens);
                                }

                                tokens = new byte[0];

                                onlyChl = false;
                                continue;
                            }

                            if (!inData) {
                                continue;
                            }
                        }

                        if ((attribute == null)
                                && (j == (buffer.length - 3))) {
                            // no attributes, just the element name
                            elm = new XmlElement();
                            
                            if ((tokens.length > 0) & (buffer.length > 1)) {
                                if (tokens[0] == '/') {
                                    elm.name = ByteCodec.decode(dropFirstByte(buffer, buffer.length));
                                }
                                else {
                                    elm.name = ByteCodec.decode(buffer);
                                }
                            }

                            tokens = new byte[0];
                        }
                        else {
                            if ((act[0] == '=') & (act[1] == '"')) {
                                // new attribute just started
                                attribute = new Attribute();
                                attribute.name = ByteCodec.decode(tokens);
                                tokens = new byte[0];
                                j++;
                                inData = true;
                                continue;
                            }
                            else if (((act[0] == '"') & (act[1] == ' ')) || ((j == (buffer.length - 3)))) {
                                inData = false;

                                if ((j == (buffer.length - 3)) && (act[0] != '"')) {
                                    tokens = appendByte(tokens, act[0]);
                                    if (act[1] != '"') {
                                        tokens = appendByte(tokens, act[1]);
                                    }
                                }

                                attribute.value = ByteCodec.decode(tokens);
                                
                                // add to attributes Array
                                attributes = new Attribute[elm.attributes.length + 1];
                                System.arraycopy(elm.attributes, 0, attributes, 0, elm.attributes.length);
                                attributes[elm.attributes.length] = attribute;
                                elm.attributes = attributes;
                                
                                tokens = new byte[0];
                                continue;
                            }
                        }
                        
                        tokens = appendByte(tokens, act[0]);
                    }

                    // Add current tags to List
                    if ((buffer.length > 1) &
                            ((buffer[0] == '/') || (buffer[buffer.length - 1] == '/'))) {
                        if ((buffer.length > 0) & (buffer[0] == '/')) {
                            // close element
                            this.openElements.pop();
                            elm = new XmlElement();
                            if (!this.openElements.isEmpty()) {
                                this.openElements.peek();
                            }
                        }
                        else if ((buffer.length > 0) & (buffer[buffer.length - 1] == '/')) {
                            if (!this.openElements.isEmpty()) {
                                this.openElements.peek();
                            }

                            elm.depth = this.openElements.size();

                            if ((elm.name.endsWith("/"))) {
                                elm.name = elm.name.substring(0, elm.name.length() - 1);
                            }
                            
                            this.elements.addElement(elm);
                            elm = new XmlElement();
                        }
                    }
                    else {
                        if (!this.openElements.isEmpty()) {
                            this.openElements.peek();
                        }

                        elm.depth = this.openElements.size();

                        this.elements.addElement(elm);
                        this.openElements.push(elm);
                    }

                    buffer = new byte[0];
                }

                inTag = 0;
            }
            else {
                if (inTag == 1) {
                    // Test all ignored chars
                    boolean ignore = false;
                    for (k = 0; k < this.ignoredChars.length; k++) {
                        if (c == this.ignoredChars[k]) {
                            ignore = true;
                            break;
                        }
                    }

                    if (ignore) {
                        continue;
                    }
                }
                buffer = appendByte(buffer, c);
            }
        }
    }


    /**
     * Search for a special element and return all sub-children of that element.
     * 
     * @param names
     *            Path to the element
     * @param sequ
     *            Name of sequence to find
     * @return An array of all children with the given name, null if no matching top-level element was found
     */
    public final XmlElement[] findChildren(final String[] names, final String sequ) {
        XmlElement element;
        int id,
            i;
        Vector results = new Vector();

        id = 0;

        for (i = 0; i < this.elements.size(); i++) {
            element = (XmlElement) this.elements.elementAt(i);

            if (element.name.equals(names[id])) {
                id++;

                if (element.depth == 0) {
                    i++;

                    while (i < this.elements.size()) {
                        element = (XmlElement) this.elements.elementAt(i);

                        if (element.depth < id) {
                            break;
                        }
                        if ((element.depth <= id) && element.name.equals(sequ)) {
                            results.addElement(element);
                        }

                        i++;
                    }

                    XmlElement[] xs = new XmlElement[results.size()];
                    results.copyInto(xs);
                    return xs;
                }
            }
        }

        return null;
    }



}
