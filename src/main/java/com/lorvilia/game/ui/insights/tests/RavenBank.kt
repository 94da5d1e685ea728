/*
 * Builds a fixed bank of fourteen 3×3 matrix puzzles entirely in code. Most grids come from
 * matrix, which evaluates a (row, column) rule for each of the nine cells in row-major order,
 * while items 9, 10 and 11 list their nine cells literally. fig, cellOf, linesOf, dot and box are
 * shorthand constructors for cells. item then turns each grid and its list of distractors into a
 * RavenItem: the ninth cell becomes the answer and the first eight the shown grid. The options are
 * deduplicated, trimmed, shuffled with a per-item seed and completed by inserting the answer.
 */
package com.lorvilia.game.ui.insights.tests

import kotlin.random.Random

// ═══════════════════════════════════════════════════════════════════════
// RavenBank — بانک ۱۴ مسئلهٔ ماتریسی که در کد ساخته می‌شوند
// ═══════════════════════════════════════════════════════════════════════

// ─── مختصرسازها
private val CORNERS = listOf(RavenPos.TOP_LEFT, RavenPos.TOP_RIGHT, RavenPos.BOTTOM_RIGHT, RavenPos.BOTTOM_LEFT)
/**
 * Both cycles run clockwise, corners from top-left and edges from top, so index k means k
 * quarter-turns in either list; item 5 walks CORNERS with (r + c) % 4, and item 13 walks CORNERS
 * forward while walking EDGES backward.
 */
private val EDGES = listOf(RavenPos.TOP, RavenPos.RIGHT, RavenPos.BOTTOM, RavenPos.LEFT)

/**
 * Top-level properties in a file initialize in textual order, so CORNERS and EDGES must stay
 * declared above this list. No answer is stored separately; it is the ninth grid cell, which for
 * rule-built grids is the rule at row 2, column 2. For item 3 that is count = 2 + 2 + 1 = 5 solid
 * stars, which is why the outline five-star distractor differs only by fill; for item 4 it is (2 +
 * 2) * 90 % 360 = 0, since * and % share precedence and apply left to right.
 */
val RavenItems: List<RavenItem> = listOf(
    // ═══ ۱) هر ردیف یک شکل و پرشدگی ثابت
    item(1, 2, matrix { r, _ -> listOf(
        cellOf(fig(RavenShape.CIRCLE, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.SQUARE, fill = RavenFill.STRIPED)),
        cellOf(fig(RavenShape.TRIANGLE)),
    )[r] }, listOf(
        cellOf(fig(RavenShape.SQUARE)),
        cellOf(fig(RavenShape.TRIANGLE, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.CIRCLE)),
        cellOf(fig(RavenShape.TRIANGLE, fill = RavenFill.STRIPED)),
        cellOf(fig(RavenShape.TRIANGLE, size = RavenSize.SMALL)),
    )),
    // ═══ ۲) شکل بر اساس ردیف، پرشدگی بر اساس ستون
    item(2, 4, matrix { r, c -> cellOf(fig(
        listOf(RavenShape.CIRCLE, RavenShape.DIAMOND, RavenShape.TRIANGLE)[r],
        fill = listOf(RavenFill.OUTLINE, RavenFill.STRIPED, RavenFill.SOLID)[c])) }, listOf(
        cellOf(fig(RavenShape.TRIANGLE, fill = RavenFill.STRIPED)),
        cellOf(fig(RavenShape.DIAMOND, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.TRIANGLE)),
        cellOf(fig(RavenShape.CIRCLE, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.TRIANGLE, size = RavenSize.LARGE, fill = RavenFill.SOLID)),
    )),
    // ═══ ۳) شکل بر اساس ردیف، تعداد = ردیف + ستون + ۱
    item(3, 0, matrix { r, c -> cellOf(fig(
        listOf(RavenShape.CIRCLE, RavenShape.SQUARE, RavenShape.STAR)[r],
        count = r + c + 1, fill = RavenFill.SOLID)) }, listOf(
        cellOf(fig(RavenShape.STAR, count = 4, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.SQUARE, count = 5, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.STAR, count = 6, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.STAR, count = 5)),
        cellOf(fig(RavenShape.CIRCLE, count = 5, fill = RavenFill.SOLID)),
    )),
    // ═══ ۴) پیکان در هر گام ۹۰ درجه می‌چرخد
    item(4, 5, matrix { r, c -> cellOf(fig(RavenShape.ARROW, fill = RavenFill.SOLID,
        rot = (r + c) * 90 % 360)) }, listOf(
        cellOf(fig(RavenShape.ARROW, fill = RavenFill.SOLID, rot = 90)),
        cellOf(fig(RavenShape.ARROW, fill = RavenFill.SOLID, rot = 180)),
        cellOf(fig(RavenShape.ARROW, fill = RavenFill.SOLID, rot = 270)),
        cellOf(fig(RavenShape.ARROW)),
        cellOf(fig(RavenShape.TRIANGLE, fill = RavenFill.SOLID)),
    )),
    // ═══ ۵) نقطه در چهار گوشه می‌چرخد
    item(5, 1, matrix { r, c -> cellOf(dot(CORNERS[(r + c) % 4])) }, listOf(
        cellOf(dot(RavenPos.TOP_RIGHT)),
        cellOf(dot(RavenPos.BOTTOM_RIGHT)),
        cellOf(dot(RavenPos.BOTTOM_LEFT)),
        cellOf(dot(RavenPos.TOP_LEFT, RavenFill.OUTLINE)),
        cellOf(box(RavenPos.TOP_LEFT, RavenFill.SOLID)),
    )),
    // ═══ ۶) شکل بزرگ بر اساس ستون، شکل کوچک بر اساس ردیف
    item(6, 3, matrix { r, c -> cellOf(
        fig(listOf(RavenShape.CIRCLE, RavenShape.SQUARE, RavenShape.DIAMOND)[c], size = RavenSize.LARGE),
        fig(listOf(RavenShape.CIRCLE, RavenShape.TRIANGLE, RavenShape.SQUARE)[r], size = RavenSize.SMALL, fill = RavenFill.SOLID),
    ) }, listOf(
        cellOf(
            fig(RavenShape.DIAMOND, size = RavenSize.LARGE),
            fig(RavenShape.TRIANGLE, size = RavenSize.SMALL, fill = RavenFill.SOLID),
        ),
        cellOf(
            fig(RavenShape.SQUARE, size = RavenSize.LARGE),
            fig(RavenShape.SQUARE, size = RavenSize.SMALL, fill = RavenFill.SOLID),
        ),
        cellOf(
            fig(RavenShape.DIAMOND, size = RavenSize.LARGE),
            fig(RavenShape.CIRCLE, size = RavenSize.SMALL, fill = RavenFill.SOLID),
        ),
        cellOf(
            fig(RavenShape.CIRCLE, size = RavenSize.LARGE),
            fig(RavenShape.SQUARE, size = RavenSize.SMALL, fill = RavenFill.SOLID),
        ),
        cellOf(
            fig(RavenShape.DIAMOND, size = RavenSize.LARGE),
            fig(RavenShape.SQUARE, size = RavenSize.SMALL),
        ),
    )),
    // ═══ ۷) شکل و پرشدگی به‌صورت قطری می‌چرخند
    item(7, 4, matrix { r, c -> cellOf(fig(
        listOf(RavenShape.CIRCLE, RavenShape.SQUARE, RavenShape.TRIANGLE)[(r + c) % 3],
        fill = listOf(RavenFill.SOLID, RavenFill.OUTLINE, RavenFill.STRIPED)[(c - r + 3) % 3])) }, listOf(
        cellOf(fig(RavenShape.SQUARE)),
        cellOf(fig(RavenShape.CIRCLE, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.SQUARE, fill = RavenFill.STRIPED)),
        cellOf(fig(RavenShape.TRIANGLE, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.SQUARE, size = RavenSize.LARGE, fill = RavenFill.SOLID)),
    )),
    // ═══ ۸) شکل به‌صورت قطری، تعداد = ستون + ۱
    item(8, 0, matrix { r, c -> cellOf(fig(
        listOf(RavenShape.STAR, RavenShape.DIAMOND, RavenShape.CIRCLE)[(r + c * 2) % 3],
        count = c + 1, fill = RavenFill.SOLID)) }, listOf(
        cellOf(fig(RavenShape.STAR, count = 2, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.DIAMOND, count = 3, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.STAR, count = 4, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.CIRCLE, count = 3, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.STAR, count = 3)),
    )),
    // ═══ ۹) ستون سوم = اجتماع خطوط دو ستون دیگر
    item(9, 2, listOf(
        linesOf(RavenLine.EDGE_TOP), linesOf(RavenLine.HORIZONTAL),
        linesOf(RavenLine.EDGE_TOP, RavenLine.HORIZONTAL),
        linesOf(RavenLine.EDGE_LEFT, RavenLine.DIAG_DOWN),
        linesOf(RavenLine.DIAG_DOWN, RavenLine.EDGE_RIGHT),
        linesOf(RavenLine.EDGE_LEFT, RavenLine.DIAG_DOWN, RavenLine.EDGE_RIGHT),
        linesOf(RavenLine.VERTICAL, RavenLine.EDGE_BOTTOM),
        linesOf(RavenLine.VERTICAL, RavenLine.DIAG_UP),
        linesOf(RavenLine.VERTICAL, RavenLine.EDGE_BOTTOM, RavenLine.DIAG_UP),
    ), listOf(
        linesOf(RavenLine.EDGE_BOTTOM, RavenLine.DIAG_UP),
        linesOf(RavenLine.VERTICAL, RavenLine.EDGE_BOTTOM, RavenLine.DIAG_UP, RavenLine.HORIZONTAL),
        linesOf(RavenLine.VERTICAL, RavenLine.DIAG_UP),
        linesOf(RavenLine.VERTICAL, RavenLine.EDGE_TOP, RavenLine.DIAG_UP),
        linesOf(RavenLine.VERTICAL, RavenLine.EDGE_BOTTOM),
    )),
    // ═══ ۱۰) شکل بر اساس ردیف، تعداد ستون سوم = جمع دو ستون دیگر
    item(10, 5, listOf(2, 2, 4, 3, 1, 4, 2, 3, 5).mapIndexed { i, count ->
        cellOf(fig(listOf(RavenShape.SQUARE, RavenShape.CIRCLE, RavenShape.TRIANGLE)[i / 3],
            count = count, fill = RavenFill.SOLID))
    }, listOf(
        cellOf(fig(RavenShape.TRIANGLE, count = 4, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.CIRCLE, count = 5, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.TRIANGLE, count = 6, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.SQUARE, count = 5, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.TRIANGLE, count = 5)),
    )),
    // ═══ ۱۱) ستون سوم = خطوط غیرمشترک دو ستون دیگر
    item(11, 3, listOf(
        linesOf(RavenLine.HORIZONTAL),
        linesOf(RavenLine.VERTICAL),
        linesOf(RavenLine.HORIZONTAL, RavenLine.VERTICAL),
        linesOf(RavenLine.HORIZONTAL, RavenLine.DIAG_DOWN),
        linesOf(RavenLine.DIAG_DOWN, RavenLine.DIAG_UP),
        linesOf(RavenLine.HORIZONTAL, RavenLine.DIAG_UP),
        linesOf(RavenLine.VERTICAL, RavenLine.DIAG_DOWN),
        linesOf(RavenLine.HORIZONTAL, RavenLine.VERTICAL, RavenLine.DIAG_UP),
        linesOf(RavenLine.HORIZONTAL, RavenLine.DIAG_DOWN, RavenLine.DIAG_UP),
    ), listOf(
        linesOf(RavenLine.HORIZONTAL, RavenLine.VERTICAL, RavenLine.DIAG_DOWN, RavenLine.DIAG_UP),
        linesOf(RavenLine.DIAG_DOWN, RavenLine.DIAG_UP),
        linesOf(RavenLine.HORIZONTAL, RavenLine.DIAG_UP),
        linesOf(RavenLine.HORIZONTAL, RavenLine.DIAG_DOWN),
        linesOf(RavenLine.VERTICAL, RavenLine.DIAG_DOWN, RavenLine.DIAG_UP),
    )),
    // ═══ ۱۲) تعداد پیکان = ردیف + ۱، چرخش = ستون×۴۵ + ردیف×۹۰
    item(12, 1, matrix { r, c -> cellOf(fig(RavenShape.ARROW, count = r + 1,
        fill = RavenFill.SOLID, rot = c * 45 + r * 90)) }, listOf(
        cellOf(fig(RavenShape.ARROW, count = 3, fill = RavenFill.SOLID, rot = 225)),
        cellOf(fig(RavenShape.ARROW, count = 2, fill = RavenFill.SOLID, rot = 270)),
        cellOf(fig(RavenShape.ARROW, count = 3, fill = RavenFill.SOLID, rot = 315)),
        cellOf(fig(RavenShape.ARROW, count = 3, fill = RavenFill.SOLID, rot = 90)),
        cellOf(fig(RavenShape.ARROW, count = 3, rot = 270)),
    )),
    // ═══ ۱۳) نقطه در گوشه‌ها و مربع در لبه‌ها در جهت مخالف می‌چرخند
    item(13, 5, matrix { r, c -> val k = (r + c) % 4
        // With k = (r + c) % 4 the dot moves clockwise while EDGES[(4 - k) % 4] moves the box
        // counter-clockwise: k = 1 gives TOP_RIGHT with LEFT, k = 2 gives BOTTOM_RIGHT with
        // BOTTOM, and the answer cell (2, 2) has k = 0, so TOP_LEFT with TOP; the outer % 4 maps k
        // = 0 to index 0 instead of the out-of-range 4.
        cellOf(dot(CORNERS[k]), box(EDGES[(4 - k) % 4])) }, listOf(
        cellOf(dot(RavenPos.TOP_RIGHT), box(RavenPos.TOP)),
        cellOf(dot(RavenPos.TOP_LEFT), box(RavenPos.LEFT)),
        cellOf(dot(RavenPos.BOTTOM_LEFT), box(RavenPos.TOP)),
        cellOf(dot(RavenPos.TOP_LEFT), box(RavenPos.BOTTOM)),
        cellOf(dot(RavenPos.TOP_LEFT), box(RavenPos.TOP, RavenFill.SOLID)),
    )),
    // ═══ ۱۴) شکل، تعداد و پرشدگی هر کدام با الگوی قطری جداگانه
    item(14, 0, matrix { r, c -> cellOf(fig(
        listOf(RavenShape.DIAMOND, RavenShape.CIRCLE, RavenShape.STAR)[(r + c) % 3],
        count = (c * 2 + r) % 3 + 1,
        fill = listOf(RavenFill.SOLID, RavenFill.OUTLINE, RavenFill.STRIPED)[(r * 2 + c) % 3])) }, listOf(
        cellOf(fig(RavenShape.CIRCLE)),
        cellOf(fig(RavenShape.CIRCLE, count = 2, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.STAR, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.CIRCLE, count = 3, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.DIAMOND, fill = RavenFill.SOLID)),
        cellOf(fig(RavenShape.CIRCLE, fill = RavenFill.STRIPED)),
    )),
)

// ═══════════════════════════════════════════════════════════════════════
// ═══ معمارِ مسئله
private fun fig(shape: RavenShape, count: Int = 1, size: RavenSize = RavenSize.MEDIUM,
                fill: RavenFill = RavenFill.OUTLINE, rot: Int = 0, pos: RavenPos = RavenPos.CENTER) =
    RavenFigure(shape, count, size, fill, rot, pos)
/**
 * Builds a figure-only cell; the vararg order is kept in the list, so the same figures passed in
 * another order give a different list.
 */
private fun cellOf(vararg figures: RavenFigure) = RavenCell(figures = figures.toList())
/**
 * Builds a line-only cell; toSet drops repeated lines and makes argument order irrelevant to set
 * equality, which suits items 9 and 11, where the third column is the union or the non-shared
 * lines of the first two.
 */
private fun linesOf(vararg lines: RavenLine) = RavenCell(lines = lines.toSet())
/**
 * Small circle at a corner or edge position, solid unless told otherwise; item 5 uses an OUTLINE
 * dot at TOP_LEFT as a distractor that differs from its solid TOP_LEFT answer only in fill.
 */
private fun dot(p: RavenPos, fill: RavenFill = RavenFill.SOLID) =
    fig(RavenShape.CIRCLE, size = RavenSize.SMALL, fill = fill, pos = p)
/**
 * Small square at a position, outline by default, so dot and box differ in shape and default fill;
 * a SOLID box serves as the near-miss distractor in items 5 and 13.
 */
private fun box(p: RavenPos, fill: RavenFill = RavenFill.OUTLINE) =
    fig(RavenShape.SQUARE, size = RavenSize.SMALL, fill = fill, pos = p)
/** ماتریس ۳×۳ از قاعدهٔ (ردیف، ستون). */
private fun matrix(rule: (Int, Int) -> RavenCell): List<RavenCell> =
    List(9) { rule(it / 3, it % 3) }
/** مونتاژ: خانهٔ نهم پاسخ است؛ گزینه‌های تکراری حذف، حداکثر ۵ گزینهٔ غلط با بذرِ
 *  شمارهٔ مسئله بُر خورده و پاسخ در جایگاه slot قرار می‌گیرد. */
private fun item(no: Int, slot: Int, grid: List<RavenCell>, wrong: List<RavenCell>): RavenItem {
    // Index 8 is row 2, column 2 in the row-major order used by matrix (8 / 3 = 2, 8 % 3 = 2), so
    // every grid must hold at least nine cells; all fourteen grids here hold exactly nine.
    val head = grid[8]
    // Seeding the set with the answer's canonical form makes any distractor that canonicalizes to
    // the answer fail the add below and be dropped, so no kept distractor shares the answer's
    // canonical form.
    val seen = mutableSetOf(head.canonical())
    // seen.add returns false for a form already present, so filter keeps only the first of any
    // duplicates; take(5) runs after filtering, so item 14, which lists six distractors, keeps at
    // most five. Random(no) gives the same shuffle on every run for a given item number.
    val options = wrong.filter { seen.add(it.canonical()) }.take(5).shuffled(Random(no)).toMutableList()
    // coerceIn clamps slot to 0..options.size, so the answer lands at slot when enough distractors
    // survive and is appended otherwise; for example slot 5 with five distractors puts it last at
    // index 5, and slot 5 with three survivors puts it at index 3.
    options.add(slot.coerceIn(0, options.size), head)
    // The shown grid is the first eight cells, which hides the answer; the correct index is read
    // back from the list because coerceIn may have moved the answer away from slot.
    return RavenItem(grid.take(8), options, options.indexOf(head))
}
