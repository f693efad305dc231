/*
 * Empty default instance that DebugFlags creates when UserDebugFlags cannot be loaded.
 */
package com.fenlerel.debug;

final class DebugFlagsBase {
}
