/*
 * Exception type carrying only a caller-supplied message, with no underlying cause.
 */
package app.errors

class MessageException(message: String) : AppException(message, null)
