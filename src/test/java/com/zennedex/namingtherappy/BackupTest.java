/*
 * Drives the backup service the way the system would: the app's request is taken from the queue of
 * started services, Robolectric builds and starts the service, and the test waits for one of its
 * four result broadcasts. The single test first backs up with no custom items. It then adds an
 * item and checks that a restore ending in the error broadcast leaves the item files and db2.csv
 * unchanged.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zennedex.namingtherappy.screens.backup.BackupHelper;
import com.zennedex.namingtherappy.screens.backup.BackupService;
import com.zennedex.namingtherappy.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zennedex.namingtherappy.CustomItemTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Backup and restore of the custom items (full edition); the phone runs the service the app starts. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /** Starts the service the app asked for, as Android would, and returns the result it broadcasts. */
    private static String run(Activity app) {
        // Filled by the receiver below; the wait loop stops as soon as the first action arrives.
        final List<String> results = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String result : new String[]{BackupService.MSG_BACKUP_FINISH, BackupService.MSG_BACKUP_ERROR,
                BackupService.MSG_RESTORE_FINISH, BackupService.MSG_RESTORE_ERROR}) {
            filter.addAction(result);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        Intent asked = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1, as for the first start of a service.
        Robolectric.buildService(BackupService.class, asked).create().startCommand(0, 1);
        // Up to 1000 rounds of idling and pausing give the service's work time to broadcast. If
        // nothing arrives, run returns null.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Phone.idle();
            Phone.pause();
        }
        // Unregistered so a later run does not also collect this run's results.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void aBackupBeforeAnyItemIsMadeAndAMissingBackupLeavesTheItems() throws Exception {
        Activity home = Phone.startApp();
        BackupService.startActionBackup(home);
        assertEquals(BackupService.MSG_BACKUP_FINISH, run(home));
        // A backup made while no custom item exists still appears in the backup list.
        assertEquals(1, BackupHelper.getBackupList().size());

        Activity list = newCategory(categories(choose()));
        addItem(list, "Dog");
        // db2.csv is read before the restore so its content can be compared exactly afterwards.
        String db = read(new File(Util.getAppFolder(list), "db2.csv"));
        BackupService.startActionRestore(list, "2020-01-01_00-00-00.ntbackup");
        assertEquals(BackupService.MSG_RESTORE_ERROR, run(list));
        assertEquals(added(DOG), files(list));
        assertEquals(db, read(new File(Util.getAppFolder(list), "db2.csv")));
    }
}
