/*
 * Wraps the MIDP record store for the app: each public method opens the named store, does one read
 * or write through the shared openStore field, and closes it again before returning. Failures are
 * shown to the user through midlet.AlertMe, over the screen given to setDisplayable, and most
 * methods return only whether the final close worked. Because openStore is a single field, calls
 * must not overlap. getLicenseStatus works apart from this, on its own registrationStore field and
 * the store named in storeName, which holds three records.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreManager {
    private FunSMS midlet;
    /**
     * Store used by the private helpers; set by openStore and never cleared, so a helper is only
     * meaningful between an openStore and the matching closeStore.
     */
    private RecordStore openStore = null;
    private RecordStore registrationStore = null;
    /**
     * Screen shown behind every error alert; null until setDisplayable is called.
     */
    private Displayable displayable = null;
    /**
     * Name of the store read and created by getLicenseStatus; it is public, so a caller can change
     * it before that call.
     */
    public String storeName;

    public RecordStoreManager(FunSMS midlet) {
        this.midlet = midlet;
        this.storeName = "NXCVT2998JiuKxz"; //for registration status
    }

    public final void setDisplayable(Displayable displayable) {
        this.displayable = displayable;
    }

    //database must be open to perform any operations on records
    //once opened, the db must be closed right after operations are done
    private boolean openStore(String storeName) {
        // Opens the store, creating it if absent, private to this suite and not writable by other
        // suites. Returns false after an alert when the name is rejected or the open fails; only
        // rebuildStore and listRecords check this result.
        boolean success = true;
        try { //open or create record store
            openStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
        } catch (RecordStoreException re) {
            success = false;
            midlet.AlertMe("Code:N1", "Cannot open database", null, AlertType.INFO, 2000, displayable);
        } catch (IllegalArgumentException iae) {
            success = false;
            midlet.AlertMe("Code:D1", "Illegal Database Name", null, AlertType.INFO, 2000, displayable);
        }
        return success;
    }

    private boolean closeStore() {
        // Closes the store opened last and returns false if the close throws. In RMS each open
        // must be matched by a close before the store can be deleted.
        boolean success = true;

        try {
            openStore.closeRecordStore();
        } catch (RecordStoreException re) {
            success = false;
        }

        return success;
    }

    //add a single record
    private synchronized int addRecord(String data) {
        // Returns the new record ID, or 0 when the add fails, since RMS record IDs start at 1. The
        // string is stored as bytes in the platform default encoding.
        int recID = 0;
        byte[] record = data.getBytes();

        try {
            recID = openStore.addRecord(record, 0, record.length);
        } catch (RecordStoreFullException rsfe) {
            midlet.AlertMe("Code:D3", "Database is full, more data cannot be added", null, AlertType.INFO, 2000, displayable);
        } catch (RecordStoreException re) {
            midlet.AlertMe("Code:D4", "Operation not permitted", null, AlertType.INFO, 2000, displayable);
        }

        return recID;
    }

    //add multiple records
    private int addRecords(String[] datas) {
        // Adds the entries in array order and returns the ID of the last one; an empty array adds
        // nothing and returns 0.
        int i = 0, j = (datas.length - 1), recID = 0;
        for (i = 0; i <= j; i++) {
            recID = addRecord(datas[i]);

        }
        return recID;
    }

    /**
     * Reads all the records of the open store.
     * @return an array with one entry per record, or null if the store is empty.
     */
    private String[] readAllRecords() {
        String[] results = null;
        String entry = null;
        try {
            // Record IDs 1 to numRecords are read in turn, and record i goes to index i-1. One
            // buffer is reused and grown only for a bigger record: for sizes 5, 3 and 8 it grows
            // from 1 to 5, is reused for the 3-byte record (noOfBytes limits the string), then
            // grows to 8.
            int numRecords = openStore.getNumRecords();
            if (numRecords != 0) {
                results = new String[numRecords];
                byte[] record = new byte[1];
                int noOfBytes = 0;
                for (int i = 1; i <= numRecords; i++) {
                    if (openStore.getRecordSize(i) > record.length) {
                        record = new byte[openStore.getRecordSize(i)];
                    }

                    noOfBytes = openStore.getRecord(i, record, 0);
                    entry = new String(record, 0, noOfBytes);
                    results[i-1] = entry;
                }
            }
        } catch (Exception ex) {
            // After any failure the array is returned partly filled, or null if the count itself
            // failed.
            midlet.AlertMe("Code:D5", ex.toString(), null, AlertType.INFO, 2000, displayable);
        }
        return results;
    }

    //read a single record and return it as a string
    private String readRecord(int rsNum) {
        String entry = null;
        try {
            byte[] record = new byte[1];
            int noOfBytes = 0;
            // Same growing-buffer read as readAllRecords, for one ID; returns null after an alert
            // if the ID does not exist or the read fails.
            if (openStore.getRecordSize(rsNum) > record.length) {
                record = new byte[openStore.getRecordSize(rsNum)];
            }
            noOfBytes = openStore.getRecord(rsNum, record, 0);
            entry = new String(record, 0, noOfBytes);
        } catch (Exception ex) {
            midlet.AlertMe("Code:D6", ex.toString(), null, AlertType.INFO, 2000, displayable);
        }
        return entry;
    }

    //save data to record no. rsNum
    private void writeRecord(int rsNum, String data) {
        //TODO: compare number of records with rsNum
        byte[] record = data.getBytes();

        try {
            // setRecord overwrites the record with this ID. An ID that does not exist raises
            // InvalidRecordIDException, a subclass of RecordStoreException, so it ends in the D8
            // alert.
            openStore.setRecord(rsNum, record, 0, record.length);
        } catch (RecordStoreFullException rsfe) {
            midlet.AlertMe("Code:D7", "Database is full, more data cannot be added", null, AlertType.INFO, 2000, displayable);
        } catch (RecordStoreException rse) {
            midlet.AlertMe("Code:D8", "Operation not permitted", null, AlertType.INFO, 2000, displayable);
        }

    }

    /**
     * Appends one record to the named store and creates the store if needed; the result reflects
     * only the close, not whether the add worked.
     */
    public final boolean saveNewRecord(String storeName, String data) {
        //if db does not exist yet, create one with the storeName
        openStore(storeName);
        addRecord(data);
        boolean completed = closeStore();
        return completed;
    }

    /**
     * Overwrites record ID index, counted from 1, with data; as in saveNewRecord, only the close
     * decides the result.
     */
    public final boolean updateRecord(String storeName, String data, int index) {
        //open store objects
        openStore(storeName);
        writeRecord(index, data);
        boolean completed = closeStore();
        return completed;
    }

    public final boolean replaceAllRecords(String storeName, String[] datas) {
        //TODO: sanity check on if newdata samefrom existing data
        //open store objects
        openStore(storeName);

        // datas[0] goes to record 1, datas[1] to record 2, and so on. With two entries, records 1
        // and 2 are overwritten and any records after them keep their contents.
        int i = 1;
        while (i <= datas.length) {
            writeRecord(i, datas[i-1]);
            i = i + 1;
        }
        boolean completed = closeStore();
        return completed;
    }

    public final String loadRecord(String storeName, int recID) {
        //open store objects
        openStore(storeName);
        // Returns the text of record recID, or null if it cannot be read.
        String record = readRecord(recID);
        closeStore();
        return record;
    }

    /**
     * Reads the registration store's three records: device ID, license type and trial count.
     * Returns "Registered" only when record 1 equals buildDeviceId and record 2 is exactly
     * "Registered"; every other path, whatever the trial count, returns "demo".
     */
    public final String getLicenseStatus() {
        //open store objects
        String status = "demo";
        String[] strArray = new String[3];

        try {
            // Opened without create, so a missing store goes to the RecordStoreNotFoundException
            // branch.
            registrationStore = RecordStore.openRecordStore(storeName, false);
            for (int i = 1; i <= 3; i++) {
                String entry = null;
                byte[] record = new byte[1];
                int noOfBytes = 0;
                if (registrationStore.getRecordSize(i) > record.length) {
                    record = new byte[registrationStore.getRecordSize(i)];
                }
                noOfBytes = registrationStore.getRecord(i, record, 0);
                entry = new String(record, 0, noOfBytes);
                strArray[i-1] = entry;
            }

            String licenseType = strArray[1];
            String trialCount = strArray[2];
            String currentDeviceID = buildDeviceId();

            if (strArray[0].equals(currentDeviceID)) {
                if (licenseType.equals("Registered")) {
                    status = "Registered";
                } else {
                    if (!trialCount.equals("0")) {
                        status = "demo";
                    } else {
                        status= "demo"; /*expired*/
                    }
                }
            } else {
                //this may mean the device id or licence type (reg accidentally been changed)
                status="demo";
            }
        } catch (RecordStoreNotFoundException rsne) {
            //recordstore does not exists, so create
            try {
                // On first use the store is created and seeded with this device's ID, license
                // "demo" and trial count "1" as records 1 to 3, the layout the read path expects;
                // failed adds are ignored.
                registrationStore = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreException re) {}
            catch (IllegalArgumentException iae){}

            strArray[0] = buildDeviceId();
            strArray[1] = "demo";
            strArray[2] = String.valueOf(1);

            //add all records
            for (int i=0; i<=2; i++) {
                byte[] record = strArray[i].getBytes();
                try {
                    registrationStore.addRecord(record, 0, record.length);
                } catch (RecordStoreFullException rsfe) {
                } catch (RecordStoreException re) {
                }
            }
            status = "demo";
        } catch (RecordStoreFullException rsfe) {
        } catch (IllegalArgumentException iae) {
        } catch (RecordStoreException re) {
        }
        try {
            // Closes the store opened in either branch; a failed close is ignored.
            registrationStore.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
        return status;
    }

    //device id built from the platform, host name and vendor IMEI properties
    private static String buildDeviceId() {
        // Joins four system properties. A property the device lacks adds the text "null", so a
        // device reporting only platform "X" gives "Xnullnullnull". The stored ID matches only if
        // these properties give the same values on each run.
        String deviceid = System.getProperty("microedition.platform");
        deviceid = deviceid + System.getProperty("microedition.hostname");
        deviceid = deviceid + System.getProperty("com.nokia.mid.imei");
        deviceid = deviceid + System.getProperty("com.sonyericsson.imei");
        return deviceid;
    }

    /**
     * Counts all the records inside a mepal file. Can only count for
     * one file at a time.
     * @param rsName Name of the RecordStore.
     * @return number of records for the rsName
     */
    public final int countRecords(String rsName) {
        // Returns 0 if the count cannot be read. The store is created if it did not exist, because
        // openStore creates it.
        int count = 0;
        openStore(rsName);
        try {
            count = openStore.getNumRecords();
        } catch (Exception e) {
        }
        closeStore();
        return count;
    }


    //delete an existing record
    public final boolean deleteRecord(String storeName, int index) {
        // index counts from 1. Deletion rebuilds the store: the entries are copied, entry index-1
        // is removed, the store is deleted and recreated, and the rest are re-added with new IDs
        // starting from 1. For A, B, C and index 2, the new store holds A as record 1 and C as
        // record 2.
        boolean deleted = false;
        String[] s = null;
        try {
            //copy all records to an array/Vector
            s = listRecords(storeName);
            // A null list, from an empty or unopenable store, throws here and is reported by the
            // catch below.
            int i = 0, j = (s.length - 1);

            java.util.Vector vecNew = new java.util.Vector();
            for (i = 0; i <= j; i++) {
                vecNew.addElement(s[i]);
            }
            // An index outside 1 to the entry count throws here, before the store is deleted, so
            // the store keeps its records and the D9 alert is shown.
            vecNew.removeElementAt(index-1); //actual recordID start from 1 in RMS
                                                                        //i guess, j2me java records start from 0 in a vector
            j = vecNew.size();
            // listRecords has already closed the store, and RMS will not delete a store that is
            // still open.
            String[] newRecords= new String[j];

            //delete the store
            RecordStore.deleteRecordStore(storeName);

            for (i = 0; i <= j - 1; i++) {
                newRecords[i] = (String) vecNew.elementAt(i);
            }

            openStore(storeName);
            addRecords(newRecords); //actual insertion starts here
            // The result is the close status of the recreated store.
            deleted = closeStore();
        } catch (Exception e) {
            midlet.AlertMe("Code:D9", e.toString(), null, AlertType.INFO, 2000, displayable);
            deleted = false;
        }
        return deleted;
    }

    public final boolean rebuildStore(String storeName, String[] datas)
    {
        boolean completed;

        // Adds datas after any records already in the store; the close is still tried when the
        // open failed.
        if (openStore(storeName)) {
            addRecords(datas);
        }
        completed = closeStore();

        return completed;
    }

    //used by FriendsList
    public final String[] listRecords(String storeName) {
        String[] allRecords = null;
        // Returns null when the store cannot be opened or holds no records.
        if (openStore(storeName)) {
            allRecords = readAllRecords();
            closeStore();
        }
        return allRecords;
    }

    public static boolean deleteStore(String storeName) {
        // Static, so it shows no alert: true only when the delete throws nothing, false for
        // example when the store is missing or still open.
        boolean deleted = false;
        try {
            RecordStore.deleteRecordStore(storeName);
            deleted = true;
        } catch (Exception e) {
        }
        return deleted;
    }

    public final int [] getStoreSizes(String storeName) {
        // Returns bytes used, then bytes still available; both stay 0 if the query fails.
        int [] sizes = new int [2];
        openStore(storeName);
        try {
            //size in bytes
            sizes[0] = openStore.getSize();
            sizes[1] = openStore.getSizeAvailable();
        } catch (Exception ex) {
            midlet.AlertMe("Code:D11", ex.toString(), null, AlertType.INFO, 2000, displayable);
        }
        closeStore();
        return sizes;
    }

    public final boolean createStore(String storeName) {
        // Opening with create on makes an empty store when none exists; the result is the close
        // status.
        boolean created = false;
        openStore(storeName);
        created = closeStore();
        return created;
    }
}
