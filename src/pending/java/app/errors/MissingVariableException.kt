/*
 * Exception for an absent variable, with its name embedded in the message.
 */
package app.errors

class MissingVariableException(
    val variableName: String
) : AppException("Variable '$variableName' is missing.", null)
