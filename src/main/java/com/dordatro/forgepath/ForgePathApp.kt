/*
 * Declares the application class, which adds nothing to Application itself.
 */
package com.dordatro.forgepath

import android.app.Application

class ForgePathApp : Application()
