/*
 * Loads guide.json from assets via Gson, returning a default GuideDoc if parsing yields null.
 */
package com.dordatro.forgepath.data

import android.content.Context

import com.google.gson.Gson

object GuideStore {
    fun load(context: Context): GuideDoc {
        val json = context.assets.open("guide.json").bufferedReader().use { it.readText() }
        return Gson().fromJson(json, GuideDoc::class.java) ?: GuideDoc()
    }
}
