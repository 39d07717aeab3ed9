/*
 * Checked exception for Java callers that carries only a message string.
 */
package com.torlanix.nineyirouter.exception

class NoRouteFoundException(message: String) : Exception(message)
