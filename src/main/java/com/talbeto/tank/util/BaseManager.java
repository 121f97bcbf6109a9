/*
 * An empty package-private base class; SocketManager extends it and inherits nothing from it.
 */
package com.talbeto.tank.util;

class BaseManager {
}
