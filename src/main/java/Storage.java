/*
 * Opens the record store on each call; game record n is store id n + 1 because store ids start at
 * 1.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's record store. Record n of the game is record id n + 1 of the store.
 */
public class Storage {

    private static final String NAME = "game";

    public byte[] load(int n) {
        try {
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            // An id not yet handed out reads as null instead of throwing.
            byte[] data = n + 1 < store.getNextRecordID() ? store.getRecord(n + 1) : null;
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public void save(int n, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            // Empty records fill every id up to n + 1 so setRecord finds it: saving n = 2 to a new
            // store adds ids 1, 2 and 3.
            while (store.getNextRecordID() <= n + 1) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(n + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
