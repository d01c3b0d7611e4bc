/*
 * Registers Android backup helpers for the app database file and the default shared preferences.
 * Each backup and restore pass runs while holding DATA_LOCK, so code that takes the same lock
 * cannot change the data during a pass.
 */
package com.zenvevia;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class SilentBackupAgent extends BackupAgentHelper {
    static final String LOG = "BACKUP_LOG";
    static final String DATABASE = "database";
    static final String PREFS = "silent_time_prefs";
    static final String DB_NAME = "silent.db";    
    /**
     * Public, so any code can synchronize on the same object as the backup passes.
     */
    public static final Object DATA_LOCK = new Object();
    
    @Override
    public void onCreate() {
        // FileBackupHelper resolves file names against getFilesDir, which is overridden below to
        // return the database folder, so silent.db is found there.
        FileBackupHelper dbs = new FileBackupHelper(this, DB_NAME);
        addHelper(DATABASE, dbs);
        // Android names the default shared preferences file after the package name followed by
        // "_preferences".
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
        addHelper(PREFS, prefs);
        
    }
    
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        synchronized (DATA_LOCK) {
            super.onBackup(oldState, data, newState);
        }
    }
    
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
            ParcelFileDescriptor newState) throws IOException {
        synchronized (DATA_LOCK) {
            super.onRestore(data, appVersionCode, newState);
        }
    }
    
    @Override
    public File getFilesDir() {
        // Returns the parent folder of the database path, which redirects the file helper's
        // lookups from the normal files folder to the database folder.
        File path = getDatabasePath(DB_NAME);
        return path.getParentFile();
    }
}
