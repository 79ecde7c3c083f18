/*
 * Paths to bundled Avenir typeface files in five weights, all under the font directory and ending
 * in .ttf.
 */
package com.dranorex.fitness.constant

class Font {
    companion object {
        const val AVENIR_HEAVY      = "font/Avenir-Heavy.ttf"
        const val AVENIR_BLACK      = "font/Avenir-Black.ttf"
        const val AVENIR_BOOK       = "font/Avenir-Book.ttf"
        const val AVENIR_MEDIUM     = "font/Avenir-Medium.ttf"
        const val AVENIR_LIGHT      = "font/Avenir-Light.ttf"
    }
}
