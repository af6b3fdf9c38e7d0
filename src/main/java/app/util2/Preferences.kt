/*
 * Thin wrappers over SharedPreferences opened in private mode. Most go to the file named main.pdb;
 * the "In" variants take a file name. Every call needs AppContextHolder.context to be set first.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences

fun getBoolean2(name: String): Boolean {
    return mainPreferences().getBoolean(name, false)
}

fun getInt(name: String?, defaultValue: Int?): Int {
    // The default goes through !!, so a null default throws even when the key exists.
    return mainPreferences().getInt(name, defaultValue!!)
}

fun getIntIn(preferencesName: String, name: String?, defaultValue: Int?): Int {
    return preferences(preferencesName).getInt(name, defaultValue!!)
}

fun getLong(name: String?, defaultValue: Long?): Long {
    return mainPreferences().getLong(name, defaultValue!!)
}

fun mainPreferences(): SharedPreferences {
    return preferences("main.pdb")
}

fun preferences(name: String?): SharedPreferences {
    // This throws if AppContextHolder.context has not been assigned yet.
    return AppContextHolder.context!!.getSharedPreferences(name, Context.MODE_PRIVATE)
}

fun getString2(name: String?): String {
    // A missing key returns the empty-string default, so the !! cannot fail.
    return mainPreferences().getString(name, "")!!
}

fun getStringWithDefault(name: String?, defaultValue: String?): String {
    // A missing key with a null default returns null, which !! turns into an exception.
    return mainPreferences().getString(name, defaultValue)!!
}

fun getStringIn(preferencesName: String, name: String?, defaultValue: String?): String {
    return preferences(preferencesName).getString(name, defaultValue)!!
}

fun putInt(name: String?, value: Int?) {
    // apply writes the value asynchronously, but later reads in this process see the new value at
    // once.
    mainPreferences().edit().putInt(name, value!!).apply()
}

fun putLong(name: String?, value: Long?) {
    mainPreferences().edit().putLong(name, value!!).apply()
}

fun putString2(name: String?, value: String) {
    mainPreferences().edit().putString(name, value).apply()
}
