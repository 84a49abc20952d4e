/*
 * Draws a letter avatar into a new ARGB bitmap: a filled disc or square in the given colour, then
 * the name's first non-blank character, uppercased and centred in white.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.avatar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/** Letter avatars: the name's first letter in white on the given colour. */
object AvatarGenerator {
    const val CIRCLE = 1

    /** A [size]-pixel square avatar; [shape] [CIRCLE] draws a disc, anything else a square. */
    fun avatarImage(context: Context, size: Int, shape: Int, name: String, color: Int): Drawable {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        // With size 100, the disc has centre (50, 50) and radius 50, so it touches all four edges
        // of the square.
        if (shape == CIRCLE) canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        else canvas.drawRect(0f, 0f, size.toFloat(), size.toFloat(), paint)
        paint.color = Color.WHITE
        paint.textSize = size / 2f
        paint.textAlign = Paint.Align.CENTER
        // A blank name gives an empty string, so only the shape is drawn.
        val letter = name.trim().take(1).uppercase()
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyph box. For example, ascent -46 and descent 12 give a baseline at 50
        // + 17 = 67.
        canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint)
        return BitmapDrawable(context.resources, bitmap)
    }
}
