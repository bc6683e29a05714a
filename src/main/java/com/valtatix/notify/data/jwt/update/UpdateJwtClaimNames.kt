package com.valtatix.notify.data.jwt.update

/**
 * JSON names of the update claims; ADD and DEL name the request's lists to add and to remove.
 */
internal const val ISS = "iss"
/**
 * Each value is a wire key. Changing one changes the JSON read and written by every claim that
 * uses it.
 */
internal const val SUB = "sub"
internal const val AUD = "aud"
internal const val IAT = "iat"
internal const val EXP = "exp"
internal const val APP = "app"
internal const val ACT = "act"
internal const val MJV = "mjv"
internal const val SBS = "sbs"
internal const val ADD = "add"
internal const val DEL = "del"
