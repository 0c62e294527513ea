/*
 * Wraps MIDP record stores, keeping each record as a string. Every public method except
 * checkRegistration and deleteStore follows the same sequence: open the named store into
 * currentStore, do one operation through the private helpers, then close it. Failures are reported
 * through app.AlertMe with a short code, passing alertDisplayable. Record ids are treated as the
 * positions 1 to n. checkRegistration works separately through rStore on the store named by
 * storeName.
 */
package com.evvolix.j2me.funmms;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreHelper {
	private FunSMS app;
	/**
	 * Shared by every private helper; it is only meaningful between openRecordStore and closeStore
	 * within one public call.
	 */
	private RecordStore currentStore = null;
	private RecordStore rStore = null;
	/**
	 * Passed to every alert; stays null until setAlertDisplayable is called.
	 */
	private Displayable alertDisplayable = null;
	public String storeName = "NXCVT2998JiuKxz";

	public RecordStoreHelper(FunSMS app) {
		this.app = app;
	}
	public final void setAlertDisplayable(Displayable d) {
		alertDisplayable = d;
	}
	//Returns true if the record store was opened (it is created when missing)
	private boolean openRecordStore(String storeName) {
		boolean result = false;
		try {
			// true creates the store if missing; AUTHMODE_PRIVATE with false keeps it unwritable
			// by other suites.
			currentStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
			result = true;
		} catch(RecordStoreException e) {
			app.AlertMe("Code:N1", "Cannot open database", null, AlertType.INFO, 2000, alertDisplayable);
		} catch(IllegalArgumentException i) {
			app.AlertMe("Code:D1", "Illegal Database Name", null, AlertType.INFO, 2000, alertDisplayable);
		}
		return result;
	}
	/**
	 * The value returned by most public methods is this result, false when closing throws.
	 */
	private boolean closeStore() {
		boolean result = false;
		try {
			currentStore.closeRecordStore();
			result = true;
		} catch(RecordStoreException e) {}
		return result;
	}
	/**
	 * The loop body runs once because of the break. Returns the new record id, or 0 after an alert
	 * on failure.
	 */
	private synchronized int addRecord(String recordData) {
		int recordId = 0;
		do {
			// Uses the platform default encoding, matching the new String(bytes) used when reading
			// back.
			byte[] bBuffer = recordData.getBytes();
			try {
				recordId = currentStore.addRecord(bBuffer, 0, bBuffer.length);
			} catch(RecordStoreFullException e) {
				app.AlertMe("Code:D3", "Database is full, more data cannot be added", null, AlertType.INFO, 2000, alertDisplayable);
			} catch(RecordStoreException e) {
				app.AlertMe("Code:D4", "Operation not permitted", null, AlertType.INFO, 2000, alertDisplayable);
			}
			break;
		} while(true);
		return recordId;
	}
	/**
	 * Returns the id of the last added record, or 0 for an empty array.
	 */
	private int addRecords(String[] recordsArr) {
		int recordId = 0;
		int i;
		for(i = 0;i <= recordsArr.length-1;i++)
			recordId = addRecord(recordsArr[i]);
		return recordId;
	}
	/**
	 * Reads ids 1 to getNumRecords in order. Returns null for an empty store, and a partly filled
	 * array if a read throws midway.
	 */
	private String[] loadAllRecords() {
		int totalRecords;
		String[] results = null;
		try {
			if((totalRecords = currentStore.getNumRecords()) != 0) {
				results = new String[totalRecords];
				int recordLength = 0;
				// The buffer only grows. For record sizes 5, 3 and 8 it is reallocated to 5,
				// reused, then reallocated to 8.
				byte[] bBuffer = new byte[1];
				int gi;
				for(gi = 1;gi <= totalRecords;gi++) {
					if(currentStore.getRecordSize(gi) > bBuffer.length)
						bBuffer = new byte[currentStore.getRecordSize(gi)];
					recordLength = currentStore.getRecord(gi, bBuffer, 0);
					results[gi-1] = new String(bBuffer, 0, recordLength);
				}
			}
		} catch(Exception e) {
			app.AlertMe("Code:D5", e.toString(), null, AlertType.INFO, 2000, alertDisplayable);
		}
		return results;
	}
	/**
	 * Returns null after an alert if the id cannot be read.
	 */
	private String readRecord(int id) {
		String result = null;
		try { 
			int recordLength = 0;
			byte[] bBuffer = new byte[1];
			if(currentStore.getRecordSize(id) > bBuffer.length) {
				bBuffer = new byte[currentStore.getRecordSize(id)];
			}
			recordLength = currentStore.getRecord(id, bBuffer, 0);
			result = new String(bBuffer, 0, recordLength);
		} catch(Exception e) {
			app.AlertMe("Code:D6", e.toString(), null, AlertType.INFO, 2000, alertDisplayable);
		}
		return result;
	}
	/**
	 * Replaces an existing record; it never adds one.
	 */
	private void writeRecord(int recordId, String recordData) {
		byte[] bBuffer = recordData.getBytes();
		try {
			currentStore.setRecord(recordId, bBuffer, 0, bBuffer.length);
		} catch(RecordStoreFullException e) {
			app.AlertMe("Code:D7", "Database is full, more data cannot be added", null, AlertType.INFO, 2000, alertDisplayable);
		} catch(RecordStoreException e) {
			app.AlertMe("Code:D8", "Operation not permitted", null, AlertType.INFO, 2000, alertDisplayable);
		}
	}
	public final boolean appendRecord(String table, String data) {
		openRecordStore(table);
		addRecord(data);
		// Only the close result is returned, so a failed add can still yield true.
		final boolean Status = closeStore();
		return Status;
	}
	public final boolean replaceRecord(String table, String data, int p) {
		openRecordStore(table);
		writeRecord(p, data);
		boolean result = closeStore();
		return result;
	}
	/**
	 * Writes data[0] to id 1, data[1] to id 2, and so on. Records past data.length are left as
	 * they were.
	 */
	public final boolean overwriteRecords(String table, String[] data) {
		openRecordStore(table);
		int i;
		for(i = 1;i <= data.length;i++) {
			writeRecord(i, data[i-1]);
		}
		boolean result = closeStore();
		return result;
	}
	/**
	 * position is used directly as the record id.
	 */
	public final String readRecordAt(String table, int position) {
		openRecordStore(table);
		String s = readRecord(position);
		closeStore();
		return s;
	}
	public final boolean appendRecords(String table, String[] data) {
		boolean status;
		// Records are added only if the open succeeded; status is then overwritten by the close
		// result.
		if(status = openRecordStore(table)) addRecords(data);
		status = closeStore();
		return status;
	}
	/**
	 * Returns null when the store cannot be opened or holds no records.
	 */
	public final String[] readAllRecords(String table) {
		String[] recV = null;
		boolean status;
		if(status = openRecordStore(table)) {
			recV = loadAllRecords();
			closeStore();
		}
		return recV;
	}
	public final boolean createStore(String name) {
		openRecordStore(name);
		boolean status = closeStore();
		return status;
	}
	/**
	 * Deletes by name without touching currentStore. Returns false on any exception, including a
	 * missing store.
	 */
	public static boolean deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	/**
	 * Slot 0 holds bytes used and slot 1 bytes still available; both stay 0 if the query fails.
	 */
	public final int[] getStoreSizes(String name) {
		int[] results = new int[2];
		openRecordStore(name);
		try {
			results[0] = currentStore.getSize();
			results[1] = currentStore.getSizeAvailable();
		} catch(Exception e) {
			app.AlertMe("Code:D11", e.toString(), null, AlertType.INFO, 2000, alertDisplayable);
		}
		closeStore();
		return results;
	}
	/**
	 * Reads three records from the store named by storeName, opened without creating it: a device
	 * id, a status and a run count. Returns "Registered" only when the first record equals
	 * deviceId() and the second equals "Registered"; every other path returns "demo".
	 */
	public final String checkRegistration() {
		final RecordStoreHelper rs = this;
		String[] info = new String[3];
		String dump = "demo";
		int i = 0;
		final String storeName = rs.storeName;
		try {
			rs.rStore = RecordStore.openRecordStore(storeName, false);
			for(i = 1;i <= 3;i++) {
				int recordLength = 0;
				byte[] bBuffer = new byte[1];
				// Each record gets a fresh one-byte buffer, enlarged to the record's size when
				// needed.
				final RecordStore a = rs.rStore;
				if(a.getRecordSize(i) > bBuffer.length)
					bBuffer = new byte[rs.rStore.getRecordSize(i)];
				recordLength = rs.rStore.getRecord(i, bBuffer, 0);
				info[i-1] = new String(bBuffer, 0, recordLength);
			}
			final String regName = info[1];
			String runs = info[2];
			String deviceName = rs.deviceId();
			if(!info[0].equals(deviceName)) {
				dump = "demo";
			} else {
				if(regName.equals("Registered")) {
					dump = "Registered";
				} else {
					if(!runs.equals("0")) {
						dump = "demo";
					} else{
						dump = "demo";
					}
				}
			}
		} catch(RecordStoreNotFoundException recNotFound) {
			// First-run path: the store is created and seeded with the device id, "demo" and "1"
			// as records 1 to 3.
			try {
				rs.rStore = RecordStore.openRecordStore(storeName, true);
			} catch(RecordStoreException ie) {} catch(IllegalArgumentException iae) {}
			info[0] = rs.deviceId();
			info[1] = "demo";
			info[2] = String.valueOf(1);
			for(i = 0;i <= 2;i++) {
				byte[] recData = info[i].getBytes();
				try {
					rs.rStore.addRecord(recData, 0, recData.length);
				} catch(RecordStoreFullException rf) {
				} catch(RecordStoreException r) {}
			}
			dump = "demo";
		} catch(RecordStoreFullException rf) {
		} catch(IllegalArgumentException ill) {
		} catch(RecordStoreException r) {}
		// Closes rStore on every path, including after a failure.
		try {
			rs.rStore.closeRecordStore();
		} catch(RecordStoreException rse) {}
		return dump;
	}
	/**
	 * Concatenates four system properties: platform, hostname and two vendor IMEI properties.
	 * StringBuffer.append writes "null" for a missing one, so a platform "P1" with the other three
	 * absent gives "P1nullnullnull".
	 */
	private static String deviceId() {
		String did = System.getProperty("microedition.platform");
		did = new StringBuffer().append(did).append(System.getProperty("microedition.hostname")).toString();
		did = new StringBuffer().append(did).append(System.getProperty("com.nokia.mid.imei")).toString();
		did = new StringBuffer().append(did).append(System.getProperty("com.sonyericsson.imei")).toString();
		return did;
	}
	/**
	 * Returns 0 if the count cannot be read.
	 */
	public final int countRecords(String name) {
		int count = 0;
		openRecordStore(name);
		try {
			count = currentStore.getNumRecords();
		} catch(Exception e) {
		}
		closeStore();
		return count;
	}
	/**
	 * Rebuilds the store without one record: it reads all records, removes the 1-based position,
	 * deletes the store and re-adds the rest into a new store. Because ids restart at 1 in a new
	 * store, 4 records with position 2 removed become ids 1 to 3. A bad position throws before the
	 * delete, so the store is kept.
	 */
	public final boolean deleteRecord(String table, int position) {
		boolean status = false;
		int i;
		try {
			String[] records = readAllRecords(table);
			int len = records.length - 1;
			Vector vector = new Vector();
			for(i = 0;i <= len;i++) {
				vector.addElement(records[i]);
			}
			vector.removeElementAt(position-1);
			records = new String[vector.size()];
			RecordStore.deleteRecordStore(table);
			for(i = 0;i <= records.length-1;i++) {
				records[i] = (String)vector.elementAt(i);
			}
			openRecordStore(table);
			addRecords(records);
			status = closeStore();
		} catch(Exception exception) {
			app.AlertMe("Code:D9", exception.toString(), null, AlertType.INFO, 2000, alertDisplayable);
		}
		return status;
	}
}
