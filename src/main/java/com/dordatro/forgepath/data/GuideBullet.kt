/*
 * One titled bullet of a guide, with title and body defaulting to empty.
 */
package com.dordatro.forgepath.data

data class GuideBullet(val title: String? = "", val body: String? = "")
