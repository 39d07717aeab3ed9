/*
 * Unchecked exception that carries only a message string.
 */
package com.torlanix.nineyirouter.exception

class InitException(message: String) : RuntimeException(message)
