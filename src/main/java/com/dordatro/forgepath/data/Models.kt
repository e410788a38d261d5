package com.dordatro.forgepath.data

// Default factories for the core data models.

fun defaultProfile(): Profile = Profile()
/**
 * Only the date is set; every other field keeps DiaryEntry's defaults.
 */
fun emptyDiary(date: String): DiaryEntry = DiaryEntry(date = date)
