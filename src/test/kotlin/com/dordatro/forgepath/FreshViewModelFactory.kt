// Test fixture (not a stand-in): lifecycle's AndroidViewModelFactory keeps the first Application it
// sees in a static field, and Robolectric keeps statics between tests, so a later test's
// ForgePathViewModel would get an earlier test's Application and read its files. Clearing the field
// before the activity starts (rule order 0) gives every test a clean app.
package com.dordatro.forgepath

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

class FreshViewModelFactory : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}
