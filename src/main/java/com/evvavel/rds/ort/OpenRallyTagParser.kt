package com.evvavel.rds.ort

private const val TAG = "TP-ORT-PARSER"
/**
 * Null means parsed elements are matched without a namespace.
 */
private val ns: String? = null
fun getNamespace(): String? {
    return ns
}
