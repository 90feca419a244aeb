/*
 * Application that initializes the utility library and holds the one Room history database, built
 * lazily on first read and allowed to run queries on the main thread.
 */
package com.valdeza.assists.simple

import android.app.Application
import androidx.room.Room
import com.blankj.utilcode.util.Utils
import com.valdeza.assists.simple.room.RoomBase

class App : Application() {
    val database by lazy {
        Room.databaseBuilder(this, RoomBase::class.java, "history.db").allowMainThreadQueries().build()
    }

    override fun onCreate() {
        super.onCreate()
        // This must run before RoomBase.getDatabase, which reaches this App through
        // Utils.getApp().
        Utils.init(this)
    }
}
