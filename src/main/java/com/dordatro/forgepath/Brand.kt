/*
 * Holds compile-time constants for the app's name, version, contact details, local storage file
 * name, backup format tag and version, and the medical disclaimer shown to users.
 */
package com.dordatro.forgepath

object Brand {
    const val APP_NAME = "ForgePath"
    const val APP_VERSION = "1.1.0"
    const val DEVELOPER = "Jordan Sample"
    const val COMPANY = "Sample Dev LLC"
    const val DOMAIN = "sample-dev.example"
    const val SUPPORT_EMAIL = "support@sample-dev.example"
    /**
     * The backslash escapes the dollar sign so Kotlin keeps it literally instead of reading a
     * string template.
     */
    const val TIP_JAR_URL = "https://cash.app/\$SampleTips"
    const val STORAGE_FILE = "forgepath-v1.json"
    const val BACKUP_FORMAT = "forgepath-backup"
    const val BACKUP_VERSION = 2

    /**
     * Concatenating constant strings is folded at compile time, which lets this stay a const val.
     */
    const val DISCLAIMER =
        "ForgePath is an educational training and nutrition companion. " +
            "It is not medical advice, diagnosis, or treatment. " +
            "Consult a physician before starting a new exercise or supplement program, " +
            "especially if you have a health condition, take medication, are pregnant, " +
            "or are returning from injury."
}
