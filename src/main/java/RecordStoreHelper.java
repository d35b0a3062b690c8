import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and keeps records of a record store by id, opening and closing the store each time.
 */
public final class RecordStoreHelper {

	public static int readInt(String name, int id) throws RecordStoreException {
		byte[] data = read(name, id);
		// Big-endian, the order DataOutputStream.writeInt uses in save, so values round-trip.
		return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
	}

	public static byte[] read(String name, int id) throws RecordStoreException {
		// Created when missing, so a new phone fails only on the record id, which loadTopScores
		// catches.
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			return store.getRecord(id);
		} finally {
			// Closed in finally so the store is not left open after a failed read.
			store.closeRecordStore();
		}
	}

	public static void save(String name, int id, int value) throws RecordStoreException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(value);
		save(name, id, bytes.toByteArray());
	}

	public static void save(String name, int id, byte[] data) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// Record ids start at 1 and are given in turn, so the records before id are made empty.
			while (store.getNextRecordID() <= id)
				store.addRecord(null, 0, 0);
			store.setRecord(id, data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}
}
