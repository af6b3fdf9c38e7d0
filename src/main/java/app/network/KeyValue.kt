/*
 * Holds one header name and its value; only the name may be null.
 */
package app.network

class KeyValue(val key: String?, val value: String)
