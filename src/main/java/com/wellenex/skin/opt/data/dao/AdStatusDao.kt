/*
 * Stores one row per download task in ad_task.db, keyed by task id, with every column as text.
 * Each call gets the database through a helper cached for the current application context, so a
 * different context after re-init gets a fresh helper. Writing and reading both rely on the
 * COLUMNS order matching the order of AdStatusInfo's fields.
 */
package com.wellenex.skin.opt.data.dao

import ad.status.AdStatusInfo
import ad.task.entry.AppEnv
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.wellenex.skin.opt.state.DownloadState

/**
 * 下载任务表，状态按编码保存
 */
object AdStatusDao {
    private const val TABLE = "ad_status"
    /**
     * Order matters: values writes and queryAll reads by position in this array, and onCreate
     * makes the first entry the primary key.
     */
    private val COLUMNS = arrayOf(
        "task_id", "state", "package_name", "app_name", "icon_url", "download_url",
        "sdk_path", "manual_path", "reward", "retention_reward", "retention_reward_time"
    )

    private class Helper(val context: Context) : SQLiteOpenHelper(context, "ad_task.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Produces task_id TEXT PRIMARY KEY followed by the ten other columns, each declared
            // as TEXT.
            db.execSQL("CREATE TABLE $TABLE (task_id TEXT PRIMARY KEY, ${COLUMNS.drop(1).joinToString { "$it TEXT" }})")
        }

        // The schema is at version 1, so there is no upgrade step.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private var helper: Helper? = null

    @Synchronized
    private fun db(): SQLiteDatabase {
        val context = AppEnv.context()
        // Compares by identity, so re-initialising AppEnv with another context swaps in a new
        // helper. The method is synchronized, so two threads cannot both create one.
        val current = helper?.takeIf { it.context === context } ?: Helper(context).also { helper = it }
        return current.writableDatabase
    }

    private fun values(info: AdStatusInfo) = ContentValues().apply {
        with(info) {
            // State is stored by its code, so DOWNLOAD_ING is saved as 2.
            listOf(taskId, state.code, packageName, appName, iconUrl, downloadUrl, sdkPath, manualPath, reward, retentionReward, retentionRewardTime)
        }.forEachIndexed { i, value -> put(COLUMNS[i], value) }
    }

    /**
     * A plain insert does not replace an existing task id and returns -1 on failure. save replaces
     * the whole row.
     */
    fun insert(info: AdStatusInfo) = db().insert(TABLE, null, values(info))

    /**
     * Returns the number of rows changed, which is 0 when the task id is not stored.
     */
    fun update(info: AdStatusInfo) = db().update(TABLE, values(info), "task_id = ?", arrayOf(info.taskId))

    fun save(info: AdStatusInfo) = db().insertWithOnConflict(TABLE, null, values(info), SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Changes only the state column and leaves paths and rewards as they are.
     */
    fun updateState(taskId: String, code: String) =
        db().update(TABLE, ContentValues().apply { put("state", code) }, "task_id = ?", arrayOf(taskId))

    /**
     * The cursor is closed by use after all rows are read. The sequence ends at the first null,
     * which happens when moveToNext finds no more rows.
     */
    fun queryAll(): List<AdStatusInfo> = db().query(TABLE, COLUMNS, null, null, null, null, null).use { c ->
        generateSequence {
            // A stored code with no matching DownloadState makes first throw
            // NoSuchElementException.
            if (!c.moveToNext()) null else AdStatusInfo(
                c.getString(0), DownloadState.values().first { it.code == c.getString(1) },
                c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6),
                c.getString(7), c.getString(8), c.getString(9), c.getString(10)
            )
        }.toList()
    }
}
