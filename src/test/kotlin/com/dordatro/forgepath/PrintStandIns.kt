// Stand-ins for two host services that don't run under Robolectric:
// - PrintServiceStandIn stands in for the system print service behind PrintManager.print: it records
//   the job and drives the app's PrintDocumentAdapter as the service would (onStart, onLayout,
//   onWrite into a temp file, onFinish).
// - PdfRendererStandIn stands in for the native PDF renderer behind PdfDocument: its constructor
//   skips the native document, pages get a Bitmap-backed Canvas (LEGACY graphics keeps the text
//   drawn), each finished page's lines go to the current job, writeTo/close do nothing.
package com.dordatro.forgepath

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import java.io.File
import java.io.OutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCanvas

class PrintedJob(val name: String) {
    var pageCount = -1
    var written = false
    val pages = mutableListOf<List<String>>()
}

@Implements(PrintManager::class)
class PrintServiceStandIn {
    companion object { val jobs = mutableListOf<PrintedJob>() }

    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter, attrs: PrintAttributes?): PrintJob? {
        val job = PrintedJob(name).also { jobs += it }
        adapter.onStart()
        adapter.onLayout(null, attrs ?: PrintAttributes.Builder().build(), null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) { job.pageCount = info.pageCount }
        }, null)
        if (job.pageCount >= 0) {
            val out = File(RuntimeEnvironment.getApplication().cacheDir, "$name.pdf")
            ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE).use { fd ->
                adapter.onWrite(arrayOf(PageRange.ALL_PAGES), fd, null, object : PrintDocumentAdapter.WriteResultCallback() {
                    override fun onWriteFinished(pages: Array<PageRange>) { job.written = true }
                })
            }
        }
        adapter.onFinish()
        return null
    }
}

@Implements(PdfDocument::class)
class PdfRendererStandIn {
    @Implementation fun __constructor__() {}

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page =
        PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }
            .newInstance(Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)), info)

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val c = Shadow.extract<ShadowCanvas>(page.canvas)
        PrintServiceStandIn.jobs.lastOrNull()?.pages?.add(List(c.textHistoryCount) { c.getDrawnTextEvent(it).text })
    }

    @Implementation fun writeTo(out: OutputStream) {}
    @Implementation fun close() {}
}
