/*
 * Stores the running Application statically in onCreate, so code without a Context can reach it
 * and its private preferences named after the package.
 */
package com.example.usman.christmasbellapp

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

class AppControllerA : Application() {

    // The app's own preferences
    val prefManager: SharedPreferences
        get() = getSharedPreferences(packageName, Context.MODE_PRIVATE)

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Reading it before onCreate throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: AppControllerA

        @JvmStatic
        fun getInstance(): AppControllerA = instance
    }
}
