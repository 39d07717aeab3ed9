/*
 * Unchecked exception that carries only a message string.
 */
package com.torlanix.nineyirouter.exception

class HandlerException(message: String) : RuntimeException(message)
