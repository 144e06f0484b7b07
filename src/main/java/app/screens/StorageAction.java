/*
 * Enumerates two storage actions, Upload and Save, with a Kotlin entries list.
 */
package app.screens;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StorageAction {
    Upload,
    Save;

    private static final EnumEntries<StorageAction> entries = EnumEntriesKt.enumEntries(values());
}
