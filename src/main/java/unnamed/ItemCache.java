package unnamed;

import java.util.Hashtable;

/**
 * Row heights of a screen by row index, kept until the rows change.
 */
final class ItemCache extends Hashtable {
}
