/*
 * Empty open base type that ColoredPath, IconObject and TextObject extend, so map objects can be
 * held as one type.
 */
package app.model

open class MapObject()
