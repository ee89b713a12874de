@file:JvmName("q_2")

package com.squareup.moshi

import java.lang.reflect.Type

/**
 * Represents the given type [Type] as a [Class] by returning its raw type.
 *
 * @return A class representing the given type its raw type.
 */
public val Type.rawType: Class<*>
  get() = Types.getRawType(this)
