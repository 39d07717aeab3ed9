/*
 * Declares an empty final class with no members or behavior.
 */
package com.torlanix.settings.referee;

public final class RefereeEmptyHolder {
}
