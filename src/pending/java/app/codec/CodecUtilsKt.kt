package app.codec

import serialization.ActionCallback

import serializers.DefaultKeyCodec
import serializers.KeyValueCodec
import serializers.NullableCodec

/** Wraps this [ActionCallback] so it accepts null values, unless its descriptor is already nullable. */
fun <T> ActionCallback<T>.makeNullable(): ActionCallback<T> = if (!descriptor.isNullable()) NullableCodec(this) else this
/**
 * DefaultKeyCodec.INSTANCE is the key codec and this callback the value codec.
 */
fun ActionCallback<*>.withDefaultSerializer(): KeyValueCodec<*> = KeyValueCodec(DefaultKeyCodec.INSTANCE, this)
