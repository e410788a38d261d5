/*
 * Builds print jobs for a day plan, a user guide and a weekly shopping list, and hands each to the
 * system PrintManager on US letter paper with no minimum margins. Each public function creates a
 * PrintDocumentAdapter, and the print framework then drives it through onLayout, onWrite and
 * onFinish. onLayout rebuilds a PrintedPdfDocument from the current attributes and reports a page
 * count. onWrite draws the pages onto that document, writes it to the destination descriptor and
 * closes it. The shopping and guide adapters split their content into fixed-height lines and
 * derive how many fit on a page from the page height, while the day adapter draws a single page.
 */
package com.dordatro.forgepath.data

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import com.dordatro.forgepath.Brand
import java.io.FileOutputStream

/**
 * Hand a letter-size PDF to the system print service (incl. "Save as PDF").
 * Intent-free, WebView-free. No network.
 */
object PdfPrinter {

    /**
     * Starts a print job for one day plan. The plan date goes into the job name, and the adapter
     * lays the plan out on one page.
     */
    fun printDay(context: Context, profile: Profile, plan: DayPlan, catalog: CatalogStore) {
        val pm = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        pm.print(
            "ForgePath-${plan.date}",
            DayAdapter(context, profile, plan, catalog),
            PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build(),
        )
    }

    fun printGuide(context: Context, doc: GuideDoc) {
        val pm = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        pm.print(
            "ForgePath-User-Guide",
            GuideAdapter(context, doc),
            PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build(),
        )
    }

    fun printShopping(context: Context, weekStart: String, items: List<ShopItem>) {
        val pm = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        pm.print(
            "ForgePath-shopping-$weekStart",
            ShoppingAdapter(context, weekStart, items),
            PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build(),
        )
    }

    /**
     * Draws the whole plan from top to bottom on page 0, moving a single y cursor down the page.
     * It resolves exercise, meal and supplement ids through the catalog.
     */
    private class DayAdapter(
        private val context: Context,
        private val profile: Profile,
        private val plan: DayPlan,
        private val catalog: CatalogStore,
    ) : PrintDocumentAdapter() {

        /**
         * Holds the document built by the latest onLayout. onWrite draws into it and closes it,
         * and onFinish closes whatever is still held.
         */
        private var print: PrintedPdfDocument? = null

        override fun onLayout(
            oldAttrs: PrintAttributes?, newAttrs: PrintAttributes,
            signal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?,
        ) {
            // Rebuilt on every layout pass so page size follows the latest attributes, even when
            // the pass is then cancelled. The one it replaces is closed.
            print?.close()
            print = PrintedPdfDocument(context, newAttrs)
            if (signal?.isCanceled == true) { callback.onLayoutCancelled(); return }
            callback.onLayoutFinished(
                PrintDocumentInfo.Builder("ForgePath-${plan.date}.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(1)
                    .build(),
                true,
            )
        }

        override fun onWrite(
            pages: Array<PageRange>, dest: ParcelFileDescriptor,
            signal: CancellationSignal?, callback: WriteResultCallback,
        ) {
            // Returns without calling the write callback when no layout pass has produced a
            // document.
            val doc = print ?: return
            val page = doc.startPage(0)
            draw(page.canvas, page.info.pageWidth, page.info.pageHeight)
            doc.finishPage(page)
            // Sends the finished PDF bytes to the descriptor given by the print service. The use
            // block closes the stream afterwards.
            FileOutputStream(dest.fileDescriptor).use { out -> doc.writeTo(out) }
            doc.close()
            // Reports ALL_PAGES whatever range was requested in pages, since there is only one
            // page.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        }

        override fun onFinish() { print?.close() }

        /**
         * Coordinates are PDF points: x stays at 48 and y starts at a baseline of 56. line() draws
         * at the current baseline, then moves down by the paint's textSize plus 6, so an 11-point
         * body line advances 17 points.
         */
        private fun draw(canvas: Canvas, w: Int, h: Int) {
            val title = Paint().apply { textSize = 22f; isFakeBoldText = true; color = 0xFF0C0D0B.toInt() }
            val body = Paint().apply { textSize = 11f; color = 0xFF161714.toInt() }
            val muted = Paint().apply { textSize = 10f; color = 0xFF5F5E56.toInt() }
            var y = 56f
            val x = 48f
            fun line(s: String, p: Paint = body) { canvas.drawText(s, x, y, p); y += p.textSize + 6f }

            line("${Brand.APP_NAME} ${Brand.APP_VERSION}", title)
            val owner = profile.pname().ifBlank { "Athlete" }
            line("$owner  ·  ${Dates.pretty(plan.date)}", muted)
            line("${plan.title}  ·  ${plan.minutes} min  ·  ${plan.intensity}")
            line(plan.focus, muted)
            y += 8f
            // apply changes the title paint itself to 14 points. The title paint is not used for
            // anything else after this, so the later headings each build their own 14-point bold
            // paint.
            line("Coaching", title.apply { textSize = 14f })
            // A wrap width of w - 96 leaves a 48-point margin on each side, which is 516 points on
            // a 612-point letter page. wrap returns the baseline below its last line, and 10
            // points of space are added after it.
            y = wrap(plan.coaching, body, canvas, x, y, w - 96) + 10f
            listOf("Warm-up" to plan.warmup, "Main" to plan.main, "Finisher" to plan.finisher).forEach { (hdr, list) ->
                line(hdr, Paint().apply { textSize = 14f; isFakeBoldText = true })
                list.forEach { planned ->
                    val ex = catalog.exercise(planned.exerciseId)
                    // When the catalog has no entry for the exercise, the raw exerciseId is
                    // printed instead of its name.
                    line("• ${ex?.ename() ?: planned.exerciseId}  —  ${planned.prescription}")
                }
                y += 6f
            }
            line("Meals", Paint().apply { textSize = 14f; isFakeBoldText = true })
            plan.meals.forEach { planned ->
                val meal = catalog.meal(planned.mealId)
                val slot = planned.slot.replaceFirstChar { it.uppercase() }
                // The slot's first letter is upper-cased, so "lunch" becomes "Lunch". When the
                // meal is missing, its id is shown with 0 kcal.
                line("• $slot: ${meal?.mname() ?: planned.mealId}  (${meal?.calories ?: 0} kcal)")
            }
            y += 6f
            line("Supplements", Paint().apply { textSize = 14f; isFakeBoldText = true })
            plan.supplements.forEach { id ->
                val s = catalog.supplement(id)
                // When the supplement is missing, its id is printed, followed by the dash and an
                // empty dosage.
                line("• ${s?.sname() ?: id}  —  ${s?.dosage ?: ""}")
            }
            y += 16f
            wrap(Brand.DISCLAIMER, muted, canvas, x, y, w - 96)
        }

        /**
         * Greedy word wrap on single spaces. When adding the next word would make the line wider
         * than maxW, the current line is drawn and the word starts a new one. Each drawn line
         * advances y by textSize + 4, and the function returns the y below the last line.
         */
        private fun wrap(text: String, paint: Paint, canvas: Canvas, x: Float, startY: Float, maxW: Int): Float {
            var y = startY
            var line = ""
            text.split(" ").forEach { word ->
                val trial = if (line.isEmpty()) word else "$line $word"
                if (paint.measureText(trial) > maxW) {
                    canvas.drawText(line, x, y, paint); y += paint.textSize + 4f; line = word
                } else line = trial
            }
            if (line.isNotEmpty()) { canvas.drawText(line, x, y, paint); y += paint.textSize + 4f }
            return y
        }
    }

    /** Weekly shopping list, split over as many pages as needed. */
    private class ShoppingAdapter(
        private val context: Context,
        private val weekStart: String,
        private val items: List<ShopItem>,
    ) : PrintDocumentAdapter() {
        private var doc: PrintedPdfDocument? = null
        /**
         * Both perPage and pageCount are recomputed on every layout pass. onWrite uses them to
         * slice items, so the values from the last layout decide what gets written.
         */
        private var perPage = 40
        private var pageCount = 1

        override fun onLayout(
            oldAttrs: PrintAttributes?, newAttrs: PrintAttributes,
            signal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?,
        ) {
            doc?.close()
            doc = PrintedPdfDocument(context, newAttrs)
            if (signal?.isCanceled == true) { callback.onLayoutCancelled(); return }
            val top = 56; val header = 42; val lineH = 16
            // The space left after a 56-point top, a 48-point foot and a 42-point header is
            // divided into 16-point lines. On letter paper that is (792 - 146) / 16 = 40 lines,
            // and the floor of 1 keeps the later division valid.
            perPage = ((doc!!.pageHeight - top - 48 - header) / lineH).coerceAtLeast(1)
            // Ceiling division: 85 items at 40 per page gives (85 + 39) / 40 = 3 pages. An empty
            // list still yields one page that holds only the header.
            pageCount = ((items.size + perPage - 1) / perPage).coerceAtLeast(1)
            callback.onLayoutFinished(
                PrintDocumentInfo.Builder("ForgePath-shopping-$weekStart.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build(),
                true,
            )
        }

        override fun onWrite(
            pages: Array<PageRange>, dest: ParcelFileDescriptor,
            signal: CancellationSignal?, callback: WriteResultCallback,
        ) {
            val d = doc ?: return
            val title = Paint().apply { textSize = 20f; isFakeBoldText = true; color = 0xFF0C0D0B.toInt() }
            val body = Paint().apply { textSize = 12f; color = 0xFF161714.toInt() }
            // Draws every page from 0 to pageCount, not just the ranges in pages.
            for (pi in 0 until pageCount) {
                val page = d.startPage(pi)
                val c = page.canvas
                var y = 56f
                val x = 48f
                c.drawText("ForgePath shopping list", x, y, title); y += 22f
                c.drawText(
                    "Week of $weekStart  ·  ${items.size} items to buy  ·  p. ${pi + 1}/$pageCount",
                    x, y, body,
                )
                // The title step of 22 and this step of 20 add up to the 42-point header that
                // onLayout reserved, so the number of rows per page matches the layout.
                y += 20f
                fun line(s: String) { c.drawText(s, x, y, body); y += 16f }
                // Page pi lists items from index pi * perPage up to the next page's start, capped
                // at the list size. With 40 per page, page 2 (pi = 2) shows items 80 to 84 of 85.
                val from = pi * perPage
                val to = minOf(items.size, from + perPage)
                for (i in from until to) {
                    val item = items[i]
                    // A quantity suffix appears only when more than one of the item is needed.
                    val qty = if (item.count > 1) "  ×${item.count}" else ""
                    line("☐  ${item.label}$qty")
                }
                d.finishPage(page)
            }
            FileOutputStream(dest.fileDescriptor).use { d.writeTo(it) }
            d.close()
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        }

        override fun onFinish() { doc?.close() }
    }

    /** Full user guide as a multi-page PDF (wraps long lines to fit). */
    private class GuideAdapter(
        private val context: Context,
        private val guide: GuideDoc,
    ) : PrintDocumentAdapter() {

        private var doc: PrintedPdfDocument? = null
        private var pageCount = 1
        /**
         * Holds one entry per printed line as a pair of text and text size. An entry with empty
         * text and size 6 marks a paragraph gap.
         */
        private var wrapped: List<Pair<String, Float>> = emptyList()

        override fun onLayout(
            oldAttrs: PrintAttributes?, newAttrs: PrintAttributes,
            signal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?,
        ) {
            doc?.close()
            doc = PrintedPdfDocument(context, newAttrs)
            if (signal?.isCanceled == true) { callback.onLayoutCancelled(); return }
            val media = newAttrs.mediaSize ?: PrintAttributes.MediaSize.NA_LETTER
            // Mils are thousandths of an inch, and multiplying by 72/1000 turns them into points.
            // Letter width is 8500 mils, which is 612 points, and subtracting both 48-point
            // margins leaves 516 for text.
            val maxW = (media.widthMils / 1000f * 72f).toInt() - 96
            val pageH = (media.heightMils / 1000f * 72f).toInt()

            val title = Paint().apply { textSize = 16f; isFakeBoldText = true }
            val heading = Paint().apply { textSize = 13f; isFakeBoldText = true }
            val body = Paint().apply { textSize = 10f }
            // The wrap width never goes below 300 points, even when the media is narrow.
            wrapped = wrapAll(maxW.coerceAtLeast(300), title, heading, body)

            val top = 56; val foot = 48; val usable = pageH - top - foot
            val lineH = 14
            // Letter height is 792 points; taking away the 56-point top and 48-point foot leaves
            // 688, and 688 / 14 gives 49 lines per page. Every entry counts as one line, gaps
            // included.
            val perPage = (usable / lineH).coerceAtLeast(1)
            // Ceiling division: 120 wrapped lines at 49 per page gives (120 + 48) / 49 = 3 pages.
            pageCount = ((wrapped.size + perPage - 1) / perPage).coerceAtLeast(1)

            callback.onLayoutFinished(
                PrintDocumentInfo.Builder("ForgePath-User-Guide.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build(),
                true,
            )
        }

        override fun onWrite(
            pages: Array<PageRange>, dest: ParcelFileDescriptor,
            signal: CancellationSignal?, callback: WriteResultCallback,
        ) {
            val d = doc ?: return
            val top = 56; val foot = 48
            // This is recomputed from the document's own page height. It has to come out equal to
            // the value onLayout used, so that pageCount pages hold every wrapped line.
            val usable = d.pageHeight - top - foot
            val lineH = 14
            val perPage = (usable / lineH).coerceAtLeast(1)
            val body = Paint().apply { color = 0xFF161714.toInt() }

            for (pi in 0 until pageCount) {
                val page = d.startPage(pi)
                val c = page.canvas
                var y = top.toFloat()
                val x = 48f
                val from = pi * perPage
                val to = minOf(wrapped.size, from + perPage)
                for (i in from until to) {
                    val (line, size) = wrapped[i]
                    body.textSize = size
                    // Title (16) and heading (13) lines are drawn bold and body (10) lines are
                    // not. Every entry moves y down by 14 whatever its size, so a gap is simply an
                    // empty line.
                    body.isFakeBoldText = size >= 13f
                    c.drawText(line, x, y, body)
                    y += lineH
                }
                d.finishPage(page)
            }
            FileOutputStream(dest.fileDescriptor).use { d.writeTo(it) }
            d.close()
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        }

        override fun onFinish() { doc?.close() }

        private fun wrapAll(maxW: Int, title: Paint, heading: Paint, body: Paint): List<Pair<String, Float>> {
            val out = mutableListOf<Pair<String, Float>>()
            // Blank text adds nothing, not even a gap. A word wider than maxW on its own stays on
            // a single line and is never split, because a break happens only when the current line
            // already holds text. Each paragraph that is added ends with a gap entry.
            fun add(text: String, paint: Paint) {
                if (text.isBlank()) return
                var line = ""
                text.split(" ").forEach { word ->
                    val trial = if (line.isEmpty()) word else "$line $word"
                    if (paint.measureText(trial) > maxW && line.isNotEmpty()) {
                        out.add(line to paint.textSize); line = word
                    } else line = trial
                }
                if (line.isNotEmpty()) out.add(line to paint.textSize)
                out.add("" to 6f) // paragraph gap
            }
            // Falls back to the default title when meta or its title is missing or blank.
            add(guide.meta?.title.orEmpty().ifBlank { "ForgePath User Guide" }, title)
            add(guide.meta?.subtitle.orEmpty(), body)
            add(guide.meta?.tagline.orEmpty(), body)
            for (s in guide.sections.orEmpty()) {
                add(s.title.orEmpty(), heading)
                s.intro?.let { add(it, body) }
                for (b in s.blocks.orEmpty()) {
                    b.heading?.let { add(it, heading) }
                    b.body?.let { add(it, body) }
                    // Steps are numbered from 1 in list order, and each step is wrapped as a
                    // paragraph of its own.
                    b.steps.orEmpty().forEachIndexed { i, st -> add("${i + 1}. $st", body) }
                    b.bullets.orEmpty().forEach { bl ->
                        add(bl.title.orEmpty(), heading)
                        add(bl.body.orEmpty(), body)
                    }
                    b.note?.let { add("Note: $it", body) }
                }
            }
            return out
        }
    }
}
