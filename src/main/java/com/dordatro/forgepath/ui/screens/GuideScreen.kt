/*
 * Builds a scrollable guide page from the document that GuideStore loads, with an optional back
 * button, a title block, a PDF button, a contents card, one card per section, an email button and
 * a disclaimer. The same loaded document feeds both the on-screen cards and PdfPrinter, so print
 * and screen draw on one data source. Null fields fall back to empty text or empty lists
 * throughout.
 */
package com.dordatro.forgepath.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dordatro.forgepath.Brand
import com.dordatro.forgepath.data.GuideStore
import com.dordatro.forgepath.data.PdfPrinter

@Composable
fun GuideScreen(onBack: (() -> Unit)? = null) {
    val ctx = LocalContext.current
    // Without remember keys, the guide loads once while this screen stays in composition and is
    // not reloaded on recomposition.
    val doc = remember { GuideStore.load(ctx) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The back button appears only when a callback is supplied; with the default null nothing
        // is drawn.
        onBack?.let { OutlinedButton(onClick = it, modifier = Modifier.fillMaxWidth()) { Text("Back") } }
        // A null, empty or whitespace-only title all fall back to the fixed default heading.
        Text((doc.meta?.title ?: "").ifBlank { "ForgePath User Guide" }, style = MaterialTheme.typography.headlineMedium)
        Text(doc.meta?.subtitle ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(doc.meta?.tagline ?: "")
        Button(onClick = { PdfPrinter.printGuide(ctx, doc) }, modifier = Modifier.fillMaxWidth()) { Text("Save or print as PDF") }
        Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Entries are plain text bullets with no tap handling.
            Text("Contents", style = MaterialTheme.typography.titleLarge)
            (doc.sections ?: emptyList()).forEach { Text("• ${it.title ?: ""}") }
        } }
        (doc.sections ?: emptyList()).forEach { sec ->
            Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(sec.title ?: "", style = MaterialTheme.typography.titleLarge)
                // The intro is skipped entirely when null, unlike the title, which renders as
                // empty text.
                sec.intro?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                (sec.blocks ?: emptyList()).forEach { b ->
                    b.heading?.let { Text(it, style = MaterialTheme.typography.titleLarge) }
                    b.body?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    (b.steps ?: emptyList()).forEachIndexed { i, s -> Text("${i + 1}. $s") }
                    (b.bullets ?: emptyList()).forEach { bul -> Text(bul.title ?: "", style = MaterialTheme.typography.bodyLarge); Text(bul.body ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    // The note uses the primary color to set it apart from the body text.
                    b.note?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                }
            } }
        }
        // Opens a mail composer through an ACTION_VIEW intent on a mailto URI, launched from the
        // composable's context.
        Button(onClick = {
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@app.example")))
        }, modifier = Modifier.fillMaxWidth()) { Text("Email developer") }
        Text(
            Brand.DISCLAIMER,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
