/*
 * Holds one app-wide constant string that names a package.
 */
package com.dalravik.innnotgood

object Contanst {
    const val ITRO_PACKAGE_NAME = "com.blue.example.itro_host"
}
