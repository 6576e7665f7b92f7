package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

/**
 * A choice group that tells its choice type: Choice.EXCLUSIVE, MULTIPLE or POPUP.
 */
final class IndexedChoiceGroup extends ChoiceGroup {
    final int type;

    IndexedChoiceGroup(String label, int type, String[] elements) {
        super(label, type, elements, null);
        // Kept so that users of the group can read the type back.
        this.type = type;
    }
}
