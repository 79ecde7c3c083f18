package com.dranorex.fitness.utill.tooltip

/** Where the message is placed relative to the anchor view. */
enum class MessagePosition { TOP, BOTTOM, START, END }
