import java.util.Vector;

/**
 * Static stores of objects by group. Group 0 holds the touch buttons of the current page.
 */
public class ObjectManager {

    /**
     * Only group 0 exists: other group numbers throw, and add always fills group 0.
     */
    private static Vector[] groups = {new Vector()};

    public static void add(Object o) {
        groups[0].addElement(o);
    }

    public static void clear(byte group) {
        groups[group].removeAllElements();
    }

    public static int count(byte group) {
        return groups[group].size();
    }

    public static void copyTo(Object[] dest, byte group) {
        // dest needs count(group) slots; a shorter array throws.
        groups[group].copyInto(dest);
    }
}
