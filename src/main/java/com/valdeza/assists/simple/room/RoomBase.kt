/*
 * Room schema for the download history: the entity, its DAO and the database. An id of 0 counts as
 * unset, so insert assigns a new id. findByRemoteUrl returns one matching row, or null when none
 * matches.
 */
package com.valdeza.assists.simple.room

import androidx.room.*
import com.blankj.utilcode.util.Utils
import com.valdeza.assists.simple.App

/** One finished video download. */
@Entity
class History(
    val title: String,
    val createTime: Long,
    val localPath: String,
    val fileSize: Long,
    val remoteUrl: String,
    @PrimaryKey(autoGenerate = true) var id: Long = 0
)

@Dao
interface HistoryDao {
    @Insert
    fun insert(history: History)

    @Delete
    fun delete(history: History)

    @Query("SELECT * FROM History WHERE remoteUrl = :remoteUrl LIMIT 1")
    fun findByRemoteUrl(remoteUrl: String): History?
}

@Database(entities = [History::class], version = 1, exportSchema = false)
abstract class RoomBase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao

    companion object {
        fun getDatabase() = (Utils.getApp() as App).database
    }
}
